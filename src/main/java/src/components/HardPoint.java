package src.components;

import java.awt.Point;

import javax.swing.JLabel;

/**
 * An object that contains all the information for a HardPoint including: its
 * name, whether it is a VL or TI HP, and its positions.
 * 
 */
public class HardPoint {
    
    private JLabel lblHP = new JLabel();
    private String strName;
    private boolean isVL;
    private Point defaultPosition;
    private Point customPosition;
    
    /**
     * Creates a default object with a blank name, is not a VL HP, and has no
     * custom position.
     * 
     */
    public HardPoint() {
        strName = "";
        isVL = false;
        defaultPosition = new Point(0, 0);
        // This constructor leaves customPosition null, so callers that set a custom position need
        // the two-argument constructor.
        customPosition = null;
    }
    
    /**
     * Intended use of this object is to initialize the entries for name and
     * isVL.
     * 
     * @param name Hardpoint's name
     * @param isVL true if hardpoint is a VL ship
     */
    public HardPoint(String name, boolean isVL) {
        strName = name;
        this.isVL = isVL;
        defaultPosition = new Point(0, 0);
        customPosition = new Point(0, 0);
    }
    
    public JLabel getLabel() {
        return lblHP;
    }
    
    public String getName() {
        return strName;
    }
    
    public Point getDefaultPosition() {
        return defaultPosition;
    }
    
    /**
     * This returns the same Point each time. Callers change it in place with setLocation.
     */
    public Point getCustomPosition() {
        return customPosition;
    }
    
    public boolean isVL() {
        return isVL;
    }
    
    /**
     * @return a String containing the name of the HP and its label position
     */
    public String toString() {
        // The output uses the label's current location, not customPosition. Its "Name=x,y" form is
        // what GFFileHandler.readHP parses, for example "VLWeapon1=10,20".
        return strName + "=" + lblHP.getX() + "," + lblHP.getY();
    }
}
