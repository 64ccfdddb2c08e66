/*
 * Gives each GUI test a new program window and ways to drive it from the test thread: run and call
 * do their work on the Swing event thread and wait for it, get reads private fields by reflection,
 * and find and showing search the component trees of the open windows. Menu, chooser, right-click
 * and drag helpers build on those by dispatching synthetic mouse events straight to an icon label.
 * Before each test the settings file is deleted and the UI is built, and after each test every
 * window is disposed. ship and picture write a ship's files into a temporary folder.
 */
package src;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Window;
import java.awt.event.MouseEvent;
import java.awt.event.WindowListener;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;

import javax.imageio.ImageIO;
import javax.swing.AbstractButton;
import javax.swing.ImageIcon;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.SwingUtilities;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.rules.TemporaryFolder;

import src.uiComponents.hpFields.HPField;

/**
 * Starts the program's window under a display and drives it as a person would: menus, file
 * choosers, right-click menus and mouse drags on the icons.
 */
public abstract class UITestCase {

    /**
     * The ship pictures are filled with this colour, so pixel can tell them apart from the error
     * pictures.
     */
    protected static final Color SHIP_COLOUR = new Color(10, 200, 30);

    /**
     * JUnit gives each test a new temporary folder and deletes it afterwards, so ship folders
     * never collide.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    protected UI ui;
    protected JFrame frame;

    @Before
    public void start() throws Exception {
        // The close tests write this file and a start reads it back, so each test starts from it
        // missing, giving the default settings.
        new File("config.ini").delete();
        startAgain();
    }

    protected void startAgain() throws Exception {
        // The UI is built on the event thread, and the constructor's result comes back through
        // call.
        ui = call(() -> new UI("SFCIII HardPoint Placer"));
        frame = (JFrame) get(ui, "gui");
    }

    /** Closing the frame would end the JVM, so its listeners go first. */
    @After
    public void stop() throws Exception {
        run(() -> {
            for (Window window : Window.getWindows()) {
                for (WindowListener listener : window.getWindowListeners())
                    window.removeWindowListener(listener);
                window.dispose();
            }
        });
        new File("config.ini").delete();
    }

    /**
     * Exceptions thrown by job are caught by the FutureTask rather than by invokeAndWait, and
     * task.get rethrows them wrapped in an ExecutionException.
     */
    protected static <T> T call(Callable<T> job) throws Exception {
        FutureTask<T> task = new FutureTask<T>(job);
        SwingUtilities.invokeAndWait(task);
        return task.get();
    }

    protected static void run(Runnable job) throws Exception {
        SwingUtilities.invokeAndWait(job);
    }

    protected static Object get(Object owner, String name) throws Exception {
        // The search walks from the object's own class up through its superclasses, so private
        // fields declared in a parent class are found too.
        for (Class<?> type = owner.getClass(); ; type = type.getSuperclass()) {
            try {
                Field field = type.getDeclaredField(name);
                field.setAccessible(true);
                return field.get(owner);
            } catch (NoSuchFieldException e) {
                // Only at the top of the chain, whose superclass is null, is the missing-field
                // exception passed on to the test.
                if (type.getSuperclass() == null) throw e;
            }
        }
    }

    protected HPField vl() throws Exception {
        return (HPField) get(ui, "vlField");
    }

    protected HPField ti() throws Exception {
        return (HPField) get(ui, "tiField");
    }

    /**
     * Gives the label of the hard point at that index, which is the component the tests drag and
     * right-click.
     */
    protected JLabel vl(int index) throws Exception {
        return vl().getHPs()[index].getLabel();
    }

    protected JLabel ti(int index) throws Exception {
        return ti().getHPs()[index].getLabel();
    }

    /** The first component under root of that type and text, looking into menus' items too. */
    protected static <T extends Component> T find(Component root, Class<T> type, String text, boolean mustShow) {
        // A null text matches any component of the type, while a non-null text can only match an
        // AbstractButton with exactly that text.
        if (type.isInstance(root) && (!mustShow || root.isShowing())
                && (text == null || root instanceof AbstractButton && text.equals(((AbstractButton) root).getText())))
            return type.cast(root);
        // A JMenu keeps its items in its popup menu, so getMenuComponents is used to reach items
        // that getComponents would not list.
        Component[] children = root instanceof JMenu ? ((JMenu) root).getMenuComponents()
                : root instanceof java.awt.Container ? ((java.awt.Container) root).getComponents() : new Component[0];
        for (Component child : children) {
            T found = find(child, type, text, mustShow);
            if (found != null) return found;
        }
        return null;
    }

    protected static <T extends Component> T showing(Class<T> type, String text) throws Exception {
        // Polls every open window up to 100 times, 50 ms apart, so about five seconds, because a
        // dialog opened by invokeLater appears some time later.
        for (int tries = 0; tries < 100; tries++, Thread.sleep(50))
            for (Window window : Window.getWindows()) {
                T found = find(window, type, text, true);
                if (found != null) return found;
            }
        throw new AssertionError("nothing showing: " + type.getSimpleName() + " " + text);
    }

    protected JMenuItem menuItem(String text) {
        // Items of closed menus are not showing, so mustShow is false here.
        JMenuItem result = find(frame.getJMenuBar(), JMenuItem.class, text, false);
        if (result == null) throw new AssertionError("no menu item " + text);
        return result;
    }

    protected void click(String text) throws Exception {
        run(() -> menuItem(text).doClick());
    }

    /** Clicks a menu item that opens a file chooser, then chooses the file, or cancels for null. */
    protected JFileChooser choose(String text, File file) throws Exception {
        // invokeLater rather than run leaves this thread free to find and answer the chooser while
        // the click's handler is still waiting on it.
        SwingUtilities.invokeLater(() -> menuItem(text).doClick());
        JFileChooser chooser = showing(JFileChooser.class, null);
        run(() -> {
            if (file == null) {
                chooser.cancelSelection();
            } else {
                chooser.setSelectedFile(file);
                chooser.approveSelection();
            }
        });
        // An empty job queued after the answer returns only once the events queued before it have
        // been processed, so the work that follows approval is finished before the test goes on.
        run(() -> {});
        return chooser;
    }

    /** Right-clicks the icon and clicks an item of the menu that shows. */
    protected void rightClick(JLabel label, String text) throws Exception {
        run(() -> {
            // Which of press or release is the popup trigger differs by platform, so both are
            // sent.
            mouse(label, MouseEvent.MOUSE_PRESSED, MouseEvent.BUTTON3, 5, 5);
            mouse(label, MouseEvent.MOUSE_RELEASED, MouseEvent.BUTTON3, 5, 5);
        });
        JPopupMenu pop = showing(JPopupMenu.class, null);
        JMenuItem item = find(pop, JMenuItem.class, text, false);
        // The popup is hidden before the item is clicked, and a missing item is only reported
        // after the popup has been hidden.
        run(() -> pop.setVisible(false));
        if (item == null) throw new AssertionError("no menu item " + text);
        run(item::doClick);
    }

    /** Left-drags the icon by dx, dy; the button is left down when release is false. */
    protected static void drag(JLabel label, int dx, int dy, boolean release) throws Exception {
        run(() -> {
            // A move comes before the press, as it would with a real pointer; every event uses
            // label coordinates, starting at (5, 5) inside the icon.
            mouse(label, MouseEvent.MOUSE_MOVED, MouseEvent.NOBUTTON, 5, 5);
            mouse(label, MouseEvent.MOUSE_PRESSED, MouseEvent.BUTTON1, 5, 5);
            mouse(label, MouseEvent.MOUSE_DRAGGED, MouseEvent.BUTTON1, 5 + dx, 5 + dy);
            if (release) mouse(label, MouseEvent.MOUSE_RELEASED, MouseEvent.BUTTON1, 5 + dx, 5 + dy);
        });
    }

    protected static void drag(JLabel label, int dx, int dy) throws Exception {
        drag(label, dx, dy, true);
    }

    private static void mouse(JLabel label, int id, int button, int x, int y) {
        // The modifier mask has the down bit of whichever button is used, so handlers that test
        // modifiers see the button as held.
        int mask = button == MouseEvent.BUTTON1 ? MouseEvent.BUTTON1_DOWN_MASK
                : button == MouseEvent.BUTTON3 ? MouseEvent.BUTTON3_DOWN_MASK : 0;
        label.dispatchEvent(new MouseEvent(label, id, System.currentTimeMillis(), mask, x, y, 1, false, button));
    }

    /** A folder with Ship_BRK.mod, the two ship pictures when asked, and ship.gf when gf is not null. */
    protected File ship(boolean pictures, String gf) throws IOException {
        // The empty .mod file is the file chosen in the chooser, and the rest sit beside it in its
        // folder.
        File folder = tmp.newFolder();
        File mod = new File(folder, "Ship_BRK.mod");
        mod.createNewFile();
        if (pictures) {
            picture(new File(folder, "shipvl.bmp"), 598, 365);
            picture(new File(folder, "shipti.bmp"), 141, 157);
        }
        if (gf != null) Files.writeString(new File(folder, "ship.gf").toPath(), gf);
        return mod;
    }

    private static void picture(File file, int width, int height) throws IOException {
        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        Graphics g = image.getGraphics();
        g.setColor(SHIP_COLOUR);
        g.fillRect(0, 0, width, height);
        ImageIO.write(image, "bmp", file);
    }

    /** The colour at the top left of the picture a field shows. */
    protected static int pixel(HPField field) {
        // Assumes the field's background icon wraps a BufferedImage; the casts throw otherwise.
        return ((BufferedImage) ((ImageIcon) field.getBGImage().getIcon()).getImage()).getRGB(0, 0);
    }
}
