package src.components;

import java.awt.Point;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.NoSuchElementException;
import java.util.Scanner;

/**
 * Handles operations to and from a GF File.
 * 
 */
public class GFFileHandler {
    
    private File gfFile;
    private String strGlows;
    private final static String HP_STARTER = "[HardPoints]";
    
    public GFFileHandler(File gfFile) {
        this.gfFile = gfFile;
        strGlows = "";
    }
    
    public File getGFFile() {
        return gfFile.getAbsoluteFile();
    }
    
    /**
     * Calling this again on the same handler appends the non-HP lines to strGlows a second time.
     * If the file is missing, nothing is read and strGlows stays empty.
     */
    public void readGFFile(HardPoint[] hpVLList, HardPoint[] hpTIList) {
        // read the HPs' custom positions into the HardPoint lists; other lines are kept as glows
        try {
            Scanner scan = new Scanner(gfFile);
            // Each token is one line. Lines of at most one character, such as an empty line or a
            // lone "\r", are skipped by skipBlanks.
            scan.useDelimiter("\n");
            String gfToken = skipBlanks(scan);
            // The empty string only marks the end of the file, because skipBlanks never returns a
            // real line that short.
            while (!gfToken.equals("")) {
                if (gfToken.contains(HP_STARTER)) gfToken = readHPs(scan, hpVLList, hpTIList);
                else {
                    strGlows += gfToken + "\n";
                    gfToken = skipBlanks(scan);
                }
            }
            scan.close();
        } catch(FileNotFoundException e) {
        }
    }
    
    private String skipBlanks(Scanner scan) {
        String result;
        try {
            result = scan.next();
            while (result.length() <= 1) result = scan.next();
        } catch (NoSuchElementException nsee) {
            result = "";
        }
        return result;
    }
    
    /**
     * Intended to be passed a Scanner which already has received the "[HardPoints]" token.
     * 
     * @param scan current Scanner reading a GF File
     * 
     *  @return the first token after the HPs, or an empty String at the end of the file
     */
    private String readHPs(Scanner scan, HardPoint[] hpVLList, HardPoint[] hpTIList) {
        String gfToken = skipBlanks(scan);
        gfToken = skipStarter(gfToken, scan);
        // A token containing "[" starts another section. It is handed back so the caller keeps it
        // as a glow line or reads another [HardPoints] block.
        while (!gfToken.equals("") && !gfToken.contains("[")) {
            readHP(gfToken, hpVLList, hpTIList);
            if (scan.hasNext()) {
                gfToken = skipBlanks(scan);
                gfToken = skipStarter(gfToken, scan);
            }
            else gfToken = "";
        }
        return gfToken;
    }
    
    private String skipStarter(String next, Scanner scan) {
        while (next.contains(HP_STARTER)) next = skipBlanks(scan);
        return next;
    }
    
    /**
     * Assumes this is a valid HP format: HPName=x,y set into the HP of the same name, for either (vl/ti).
     * 
     * @param hp valid HP format
     * 
     */
    private void readHP(String hp, HardPoint[] hpVLList, HardPoint[] hpTIList) {
        // For example, "VLWeapon3=120,45" becomes "VLWeapon3 120 45", which gives the name
        // VLWeapon3 and the Point (120,45).
        Scanner item = new Scanner(hp.replace("=", " ").replace(",", " "));
        String hpName = item.next();
        Point locale = new Point(item.nextInt(), item.nextInt());
        // Any name that does not start with "VL" is treated as a TI HP.
        setCustomHPPosition(hpName, locale, hpName.startsWith("VL"), hpVLList, hpTIList);
        item.close();
    }
    
    private void setCustomHPPosition(String hpName, Point locale, boolean isVL, HardPoint[] hpVLList, HardPoint[] hpTIList) {
        if (isVL) setVLHPCustomPosition(hpName, locale, hpVLList);
        else setTIHPCustomPosition(hpName, locale, hpTIList);
    }
    
    private void setVLHPCustomPosition(String hpName, Point locale, HardPoint[] hpVLList) {
        hpName = hpName.replace("VL", "");
        // The VL list mapping is: Weapon n goes to n-1, Bridge n to n+23, Hull n to n+26, Power n
        // to n+29. So Weapon1 is 0, Bridge1 is 24, Hull1 is 27 and Power1 is 30. An unrecognised
        // name stays at 0, and a number outside the list throws.
        int index = 0;
        // Weapon
        if (hpName.startsWith("Weapon"))
            index = Integer.parseInt(hpName.replace("Weapon", "")) - 1;
        // Bridge
        else if (hpName.startsWith("Bridge"))
            index = Integer.parseInt(hpName.replace("Bridge", "")) + 23;
        // Hull
        else if (hpName.startsWith("Hull"))
            index = Integer.parseInt(hpName.replace("Hull", "")) + 26;
        // Power
        else if (hpName.startsWith("Power"))
            index = Integer.parseInt(hpName.replace("Power", "")) + 29;
        hpVLList[index].getCustomPosition().setLocation(locale);
    }
    
    private void setTIHPCustomPosition(String hpName, Point locale, HardPoint[] hpTIList) {
        // Weapon n goes to n-1. Warp and Impulse have fixed slots at 24 and 25. Any other name
        // stays at 0.
        int index = 0;
        // Weapon
        if (hpName.startsWith("Weapon"))
            index = Integer.parseInt(hpName.replace("Weapon", "")) - 1;
        // Warp Engine
        else if (hpName.startsWith("Warp")) index = 24;
        // Impulse Engine
        else if (hpName.startsWith("Impulse")) index = 25;
        hpTIList[index].getCustomPosition().setLocation(locale);
    }
    
    /**
     * Writes a default GF File in the Model File's directory.
     * 
     * @param modFile model file for which this GF file to create
     * 
     * @return a File object located on the hard drive that can be written to/read from
     */
    public static File createGFFile(File modFile) {
        // For example, "Ship_BRK.mod" becomes "ship.gf" in the same folder.
        File result = new File(modFile.getParent() + "/" +
                               modFile.getName().toLowerCase().replace(".mod", ".gf").replace("_brk", ""));
        try {
            result.createNewFile();
            PrintWriter pw = new PrintWriter(result);
            pw.println(HP_STARTER);
            pw.close();
        } catch (IOException ioe) {}
        // The File is returned even if creating or writing it failed.
        return result;
    }
    
    /**
     * @throws FileNotFoundException when the GF File cannot be opened for writing
     */
    public void writeGFFile(HardPoint[] hpVLList, HardPoint[] hpTIList, int vlHeight, int tiHeight)
            throws FileNotFoundException {
        PrintWriter print = new PrintWriter(gfFile);
        // The whole file is overwritten. Non-HP lines come first, then the section header,
        // then the VL HPs, then the TI HPs.
        String contents = strGlows + HP_STARTER;
        contents += writeHPs(hpVLList, vlHeight);
        contents += writeHPs(hpTIList, tiHeight);
        print.println(contents);
        print.close();
    }
    
    private String writeHPs(HardPoint[] hps, int maxHeight) {
        String result = "";
        for (int index = 0; index < hps.length; index++)
            if (hps[index].getLabel().getY() < maxHeight)
                result += "\n" + hps[index].toString();
        return result;
    }
}
