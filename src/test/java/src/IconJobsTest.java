/*
 * Drives the icon jobs through the shared harness, one fresh window per test: it chooses a ship
 * from a temporary folder, drags or right-clicks icon labels, then compares their locations with
 * the numbers the program is expected to give. Icons not named in a ship's GF text start in a
 * default place below each picture, such as vl(0) at (0, 380), vl(1) at (30, 380) and ti(0) at (0,
 * 167). Several tests lean on those starting places to work out where an icon should land.
 */
package src;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.Point;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;

import org.junit.Test;

/** The Commands menu, the crosshairs button, the grid box, and dragging and right-clicking icons. */
public class IconJobsTest extends UITestCase {

    /**
     * The two hard point lines place vl(0) and ti(0), as the first test's assertions show.
     */
    static final String GF = "[HardPoints]\nVLWeapon1=100,50\nWeapon1=40,30\n";

    @Test
    public void restoreLayoutPutsIconsWhereTheGFSaysAndUnlocksThem() throws Exception {
        choose("Select Ship...", ship(true, GF));
        drag(vl(0), 20, 20);
        rightClick(vl(0), "Lock to Current Position");
        drag(ti(0), 10, 10);
        click("Restore Layout");
        assertEquals(new Point(100, 50), vl(0).getLocation());
        assertEquals(new Point(40, 30), ti(0).getLocation());
        // Starting from (100, 50), a 10-pixel drag landing at (110, 50) shows that the restore
        // also removed the earlier lock.
        drag(vl(0), 10, 0);
        assertEquals(new Point(110, 50), vl(0).getLocation());
    }

    @Test
    public void clearLayoutPutsIconsBelowThePicturesAndUnsetsTheGuide() throws Exception {
        choose("Select Ship...", ship(true, GF));
        rightClick(vl(0), "Set as Column/Row Guide");
        click("Clear Layout");
        assertEquals(new Point(0, 380), vl(0).getLocation());
        assertEquals(new Point(0, 167), ti(0).getLocation());
        // rightClick throws an AssertionError if the item is absent, so this passes only when the
        // icon is no longer the guide.
        rightClick(vl(0), "Set as Column/Row Guide");
    }

    @Test
    public void aResetReleasesTheIconsSnappedToTheGuide() throws Exception {
        rightClick(vl(0), "Set as Column/Row Guide");
        drag(vl(0), 0, -300);
        rightClick(vl(1), "Snap to Guide's Column");
        click("Restore Layout");
        drag(vl(1), 40, -100);
        // vl(1) starts at (30, 380), and 30 + 40 and 380 - 100 give (70, 280), so the restore
        // returned it to its default place and released it from the guide's column.
        assertEquals(new Point(70, 280), vl(1).getLocation());
        rightClick(vl(1), "Remove from Layout");
        assertEquals(new Point(30, 380), vl(1).getLocation());
    }

    @Test
    public void crosshairsGoThroughThePressedIconThenBackToTheGuide() throws Exception {
        JButton button = find(frame, JButton.class, "Crosshairs Off", true);
        run(button::doClick);
        assertEquals("Crosshairs On", button.getText());
        assertTrue(vl().doCrosshairs() && ti().doCrosshairs());
        JLabel horizontal = (JLabel) get(vl(), "xhairH"), vertical = (JLabel) get(vl(), "xhairV");
        // The button stays down so the crosshairs keep following the pressed icon: vl(2) from (60,
        // 380) moved by -200 puts the lines at y 180 and x 60.
        drag(vl(2), 0, -200, false);
        assertEquals(new Point(0, 180), horizontal.getLocation());
        assertEquals(new Point(60, 0), vertical.getLocation());
        drag(ti(8), 0, 0, false);
        assertEquals(new Point(20, 0), ((JLabel) get(ti(), "xhairV")).getLocation());
        rightClick(vl(1), "Set as Column/Row Guide");
        // Once a guide is set, the lines return to the guide when another icon is dragged and
        // released.
        drag(vl(3), 0, -100);
        assertEquals(new Point(0, 335), horizontal.getLocation());
        assertEquals(new Point(30, 0), vertical.getLocation());
        run(button::doClick);
        assertEquals("Crosshairs Off", button.getText());
        assertEquals(500, horizontal.getY());
    }

    @Test
    public void theGridRoundsDragsDown() throws Exception {
        run(() -> find(frame, JComboBox.class, null, true).setSelectedItem("10 Pixel Grid"));
        assertEquals(10, ti().getGridSize());
        drag(vl(1), 17, -23);
        // Starting at (30, 380) and moving by (17, -23) gives (47, 357), which the 10-pixel grid
        // rounds down to (40, 350).
        assertEquals(new Point(40, 350), vl(1).getLocation());
    }

    @Test
    public void dragFollowsThePointerInsideItsField() throws Exception {
        drag(vl(1), 100, -200);
        assertEquals(new Point(130, 180), vl(1).getLocation());
        drag(vl(1), 1000, 1000);
        // (1030, 1380) is beyond the field, so the icon stops at the largest position the field
        // allows.
        assertEquals(new Point(570, 410), vl(1).getLocation());
        drag(ti(1), -50, -500);
        assertEquals(new Point(0, 0), ti(1).getLocation());
        drag(ti(1), 500, 500);
        // The TI field is smaller, so the same kind of overshoot stops at (120, 221).
        assertEquals(new Point(120, 221), ti(1).getLocation());
    }

    @Test
    public void snappedIconsKeepToTheGuidesColumnOrRowUntilUnsnapped() throws Exception {
        rightClick(vl(0), "Set as Column/Row Guide");
        drag(vl(0), 100, -300);
        rightClick(vl(1), "Snap to Guide's Column");
        rightClick(vl(2), "Snap to Guide's Row");
        // The guide is at (100, 80) after its drag, so the column snap takes x 100 and the row
        // snap takes y 80.
        assertEquals(new Point(100, 380), vl(1).getLocation());
        assertEquals(new Point(60, 80), vl(2).getLocation());
        drag(vl(1), 40, -100);
        // The drag asks for x 140, but the snapped icon keeps the guide's column and only its y
        // changes.
        assertEquals(new Point(100, 280), vl(1).getLocation());
        drag(vl(0), 50, 20);
        // Moving the guide by (50, 20) carries the column follower to x 150 and the row follower
        // to y 100.
        assertEquals(new Point(150, 280), vl(1).getLocation());
        assertEquals(new Point(60, 100), vl(2).getLocation());
        rightClick(vl(1), "Unsnap from Guide's Column");
        rightClick(vl(0), "Unset Guide to Normal HP");
        drag(vl(0), 50, 0);
        drag(vl(2), 0, 50);
        assertEquals(new Point(150, 280), vl(1).getLocation());
        assertEquals(new Point(60, 150), vl(2).getLocation());
    }

    @Test
    public void oneIconGoesToItsLayoutPlaceOrBelowThePicture() throws Exception {
        choose("Select Ship...", ship(true, GF));
        drag(ti(0), 30, 30);
        rightClick(ti(0), "Restore to Current Layout");
        assertEquals(new Point(40, 30), ti(0).getLocation());
        rightClick(ti(0), "Remove from Layout");
        assertEquals(new Point(0, 167), ti(0).getLocation());
    }

    @Test
    public void aLockedIconNeitherDragsNorFollowsItsGuideUntilUnlocked() throws Exception {
        rightClick(vl(0), "Set as Column/Row Guide");
        rightClick(vl(1), "Snap to Guide's Row");
        rightClick(vl(1), "Lock to Current Position");
        drag(vl(1), 50, -50);
        drag(vl(0), 0, -100);
        // The guide now sits at y 280, but the locked icon kept y 380 and ignored its own drag.
        assertEquals(new Point(30, 380), vl(1).getLocation());
        rightClick(vl(1), "Unlock to move freely");
        drag(vl(0), 0, 10);
        // After unlocking, the guide's move to y 290 pulls the row follower with it again.
        assertEquals(new Point(30, 290), vl(1).getLocation());
        drag(vl(1), 50, 0);
        assertEquals(new Point(80, 290), vl(1).getLocation());
    }
}
