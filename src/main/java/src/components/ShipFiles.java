package src.components;

import java.io.File;

/**
 * This class finds the ShipFiles relevant to a ShipClass and sets these to
 * File objects.
 * 
 * Image files are found by names ending in ShipClassvl.bmp and ShipClassti.bmp
 * 
 * The GF File is found by a name ending in ShipClass.gf
 * 
 */
public class ShipFiles {
    
    private String shipName;
    private File modFile;
    private File vlImage;
    private File tiImage;
    private GFFileHandler gfFileHandler;
    
    public ShipFiles(String modFilePath) {
        modFile = new File(modFilePath);
        findFiles();
    }
    
    private void findFiles() {
        File shipFolder = new File(modFile.getParent());
        // This is the same name reduction createGFFile uses. For example, "Ship_BRK.mod" gives
        // "ship".
        String shipName = modFile.getName().toLowerCase().replace(".mod", "").replace("_brk", "");
        File[] shipFiles = shipFolder.listFiles();
        for (int index = 0; index < shipFiles.length; index++) {
            File file = shipFiles[index];
            // Matching is on the case-insensitive ending, so any longer name with the same ending
            // also matches. The first match for each kind is kept.
            if (vlImage == null && file.getName().toLowerCase().endsWith(shipName + "vl.bmp"))
                vlImage = file;
            else if (tiImage == null && file.getName().toLowerCase().endsWith(shipName + "ti.bmp"))
                tiImage = file;
            else if (gfFileHandler == null && file.getName().toLowerCase().endsWith(shipName + ".gf"))
                gfFileHandler = new GFFileHandler(file);
        }
        // When no GF File exists, one is created containing only the [HardPoints] header.
        if (gfFileHandler == null) gfFileHandler = new GFFileHandler(GFFileHandler.createGFFile(modFile));
    }
    
    public GFFileHandler getGFFileHandler() {
        return gfFileHandler;
    }
    
    public File getVLImage() {
        return vlImage;
    }
    
    public File getTIImage() {
        return tiImage;
    }
}
