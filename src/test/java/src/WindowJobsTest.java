/*
 * Checks the window-level jobs against the program: the state at start, choosing ships with and
 * without their files, saving and copying GF layouts, the About and Help items, and the settings
 * written on close and read on the next start. Each test reads GF files from disk and compares
 * their text, or reads the program's private fields and components through the UITestCase helpers.
 * Dialogs that block are opened with invokeLater and found with showing, so the test thread can
 * inspect and close them.
 */
package src;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.Point;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.io.File;
import java.io.FileInputStream;
import java.nio.file.Files;
import java.util.Properties;

import javax.imageio.ImageIO;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JOptionPane;
import javax.swing.JWindow;
import javax.swing.SwingUtilities;
import javax.swing.filechooser.FileFilter;

import org.junit.Test;

import src.components.HardPoint;

/** Start, the File and Edit menus, Help, About and Close. */
public class WindowJobsTest extends UITestCase {

    /**
     * Besides the hard points this holds a Glows section, which a save must keep as it is.
     */
    static final String GF = "[Glows]\nGlow1=1,2\n[HardPoints]\nVLWeapon1=100,50\nVLPower3=5,6\nWarp=30,40\n";

    @Test
    public void startShowsBothFieldsWithDefaultSettings() throws Exception {
        assertEquals("SFCIII HardPoint Placer", frame.getTitle());
        assertTrue(frame.isShowing());
        String menus = "";
        // Each menu title is followed by a space, so the expected text ends in one too.
        for (int index = 0; index < frame.getJMenuBar().getMenuCount(); index++)
            menus += frame.getJMenuBar().getMenu(index).getText() + " ";
        assertEquals("File Edit Commands Help ", menus);
        HardPoint[] vl = vl().getHPs(), ti = ti().getHPs();
        assertEquals(33, vl.length);
        assertEquals("VLWeapon24 VLBridge1 VLHull3 VLPower3",
                vl[23].getName() + " " + vl[24].getName() + " " + vl[29].getName() + " " + vl[32].getName());
        assertEquals(new Point(0, 380), vl[0].getLabel().getLocation());
        assertEquals(new Point(390, 410), vl[30].getLabel().getLocation());
        assertEquals(26, ti.length);
        // The first index is a label's text and the other two are hard point names.
        assertEquals("24 Warp Impulse", ti[23].getLabel().getText() + " " + ti[24].getName() + " " + ti[25].getName());
        assertEquals(29, vl[0].getLabel().getIcon().getIconWidth());
        assertEquals(20, ti[25].getLabel().getIcon().getIconWidth());
        assertTrue(find(frame, JButton.class, "Crosshairs Off", true) != null);
        assertEquals("Normal Grid", find(frame, JComboBox.class, null, true).getSelectedItem());
        assertEquals(1, vl().getGridSize());
        // Copying a layout stays disabled until a ship is chosen.
        assertFalse(menuItem("Copy Layout From...").isEnabled());
    }

    @Test
    public void selectShipShowsItsPicturesAndLayout() throws Exception {
        FileFilter filter = choose("Select Ship...", ship(true, GF)).getFileFilter();
        // The chooser's filter accepts folders and a _BRK.MOD name in upper case, matching the
        // case-insensitive FileTypeFilter, and rejects other files.
        assertTrue(filter.accept(tmp.getRoot()) && filter.accept(new File("Other_BRK.MOD")));
        assertFalse(filter.accept(new File("ship.gf")));
        assertEquals(new Point(100, 50), vl(0).getLocation());
        assertEquals(new Point(5, 6), vl(32).getLocation());
        assertEquals(new Point(30, 40), ti(24).getLocation());
        // ti(1) has no line in the GF, so it stays at its default place below the picture.
        assertEquals(new Point(20, 167), ti(1).getLocation());
        assertEquals(SHIP_COLOUR.getRGB(), pixel(vl()));
        assertEquals(SHIP_COLOUR.getRGB(), pixel(ti()));
        assertTrue(menuItem("Copy Layout From...").isEnabled());
    }

    @Test
    public void selectShipWithoutPicturesOrGFShowsErrorPicturesAndMakesTheGF() throws Exception {
        File mod = ship(false, null);
        choose("Select Ship...", mod);
        // A missing GF is created holding only the hard points header.
        assertEquals("[HardPoints]\n", Files.readString(new File(mod.getParent(), "ship.gf").toPath()));
        // Without ship pictures, the error pictures are read from the Images folder of the working
        // directory.
        assertEquals(ImageIO.read(new File("Images/VL_Error.bmp")).getRGB(0, 0), pixel(vl()));
        assertEquals(ImageIO.read(new File("Images/TI_Error.bmp")).getRGB(0, 0), pixel(ti()));

        File unknown = ship(false, null);
        Files.writeString(new File(unknown.getParent(), "shipvl.bmp").toPath(), "not a picture");
        choose("Select Ship...", unknown);
        // An ImageIcon whose image failed to load reports a width of -1, so an unreadable BMP
        // leaves the field with an empty picture.
        assertEquals(-1, vl().getBGImage().getIcon().getIconWidth());
    }

    @Test
    public void saveBeforeAShipAndCancelChangeNothing() throws Exception {
        click("Save Layout");
        choose("Select Ship...", null);
        assertFalse(menuItem("Copy Layout From...").isEnabled());
        assertEquals(new Point(0, 380), vl(0).getLocation());
    }

    @Test
    public void saveWritesOtherLinesThenTheIconsOnThePictures() throws Exception {
        File mod = ship(true, GF);
        choose("Select Ship...", mod);
        drag(vl(1), 30, -300);
        // Cancelling a second Select Ship keeps the current ship, so the save below still writes
        // to its GF.
        choose("Select Ship...", null);
        click("Save Layout");
        // vl(1) moved from (30, 380) by (30, -300) is written as 60,80 after VLWeapon1. ti(1),
        // still at y 167 below the 157-high TI picture, gets no line.
        assertEquals("[Glows]\nGlow1=1,2\n[HardPoints]\nVLWeapon1=100,50\nVLWeapon2=60,80\nVLPower3=5,6\nWarp=30,40\n",
                Files.readString(new File(mod.getParent(), "ship.gf").toPath()));

        File gf = new File(mod.getParent(), "ship.gf");
        gf.delete();
        // A folder in place of ship.gf makes the write fail, which should give an error dialog.
        gf.mkdir();
        // invokeLater, because the message dialog blocks its caller until it is closed.
        SwingUtilities.invokeLater(() -> menuItem("Save Layout").doClick());
        JOptionPane pane = showing(JOptionPane.class, null);
        assertEquals(JOptionPane.ERROR_MESSAGE, pane.getMessageType());
        run(() -> SwingUtilities.getWindowAncestor(pane).dispose());
    }

    @Test
    public void copyLayoutFromTakesTheChosenGF() throws Exception {
        choose("Select Ship...", ship(true, GF));
        File other = new File(tmp.newFolder(), "other.gf");
        Files.writeString(other.toPath(), "[HardPoints]\nVLBridge2=200,100\nImpulse=10,20\n");
        assertTrue(choose("Copy Layout From...", other).getFileFilter().accept(new File("X.GF")));
        assertEquals(new Point(200, 100), vl(25).getLocation());
        assertEquals(new Point(10, 20), ti(25).getLocation());
        // vl(0) is not in the copied file and goes back to its default place, so a copy replaces
        // the whole layout rather than merging it.
        assertEquals(new Point(0, 380), vl(0).getLocation());
    }

    @Test
    public void aboutShowsNameAuthorVersionAndDate() throws Exception {
        SwingUtilities.invokeLater(() -> menuItem("About...").doClick());
        JOptionPane pane = showing(JOptionPane.class, null);
        String message = pane.getMessage().toString();
        assertTrue(message, message.contains("SFCIII HardPoint Placer by ") && message.contains("Version 1.9.5")
                && message.contains("12 May 2009"));
        run(() -> SwingUtilities.getWindowAncestor(pane).dispose());
    }

    @Test
    public void helpRunsTheCommandShellOnTheHelpFile() throws Exception {
        File log = new File("target/cmd.log");
        log.delete();
        click("Help...");
        // The help is opened by another process, so the log is polled for up to about five
        // seconds.
        for (int tries = 0; !log.exists() && tries < 100; tries++) Thread.sleep(50);
        assertEquals(System.getProperty("user.dir") + " /C HPPlacerHelp.chm", Files.readString(log.toPath()).trim());
        assertTrue(new File("HPPlacerHelp.chm").isFile());
    }

    @Test
    public void closeWritesTheSettingsThatTheNextStartReads() throws Exception {
        File mod = ship(true, GF);
        choose("Select Ship...", mod);
        run(() -> {
            find(frame, JButton.class, "Crosshairs Off", true).doClick();
            find(frame, JComboBox.class, null, true).setSelectedItem("10 Pixel Grid");
            // Calling the listeners directly runs the close handling without really closing the
            // frame, which would end the JVM.
            for (WindowListener listener : frame.getWindowListeners())
                listener.windowClosing(new WindowEvent(new JWindow(), WindowEvent.WINDOW_CLOSING));
        });
        Properties config = new Properties();
        try (FileInputStream in = new FileInputStream("config.ini")) {
            config.load(in);
        }
        assertEquals(mod.getParent(), config.getProperty("LastPath"));
        assertEquals("true", config.getProperty("Crosshairs_On"));
        assertEquals("10", config.getProperty("GridSize"));

        // startAgain builds a new UI without deleting config.ini, so it must pick up the three
        // saved settings.
        startAgain();
        assertEquals(mod.getParent(), get(ui, "strLastShipPath"));
        assertTrue(vl().doCrosshairs() && ti().doCrosshairs());
        assertEquals(10, ti().getGridSize());
        assertTrue(find(frame, JButton.class, "Crosshairs On", true) != null);
        assertEquals("10 Pixel Grid", find(frame, JComboBox.class, null, true).getSelectedItem());
    }
}
