/*
 * Builds a fixed-size Swing window that holds two placement fields (a VLHPField and a TIHPField),
 * a crosshairs button and a grid-size box, and drives them together from a menu bar. Choosing a
 * .mod file builds a ShipFiles, which reads that ship's GF file into both fields' HardPoint arrays
 * through GFFileHandler and loads the two background images. Save Layout writes the current label
 * positions back through the same handler. Crosshairs, grid size and the last ship folder persist
 * in config.ini, which is read once before the widgets are built and written when the window
 * closes. Crosshair and grid changes always go to both fields, so either field's state can stand
 * for both.
 */
package src;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Properties;

import javax.imageio.ImageIO;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLayeredPane;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;

import src.components.GFFileHandler;
import src.components.HardPoint;
import src.components.ShipFiles;
import src.uiComponents.FileTypeFilter;
import src.uiComponents.Utilities;
import src.uiComponents.hpFields.HPField;
import src.uiComponents.hpFields.TIHPField;
import src.uiComponents.hpFields.VLHPField;

/**
 * SFCIII HardPoint Placer.
 * 
 * This application allows you to change the positions of the icons on a HardPoint Image.
 * The VL and TI Images for HP Placement need to be in the exact same folder as the BRK File.
 * The application outputs a GF File to the same folder containing the modFile.
 * 
 */
public class UI {
    
    private JFrame            gui;
    private HPField           vlField;
    private HPField           tiField;
    private ShipFiles         shipFiles;
    private String            strLastShipPath;
    private JComboBox         cbGrid;
    /**
     * The path is relative, so the icon, background and error images resolve against the process's
     * working directory.
     */
    private final static String pathPrefix = "Images/";
    
	public static void main(String[] args) {
	    new UI("SFCIII HardPoint Placer");
	}
	
	public UI(String title) {
	    gui = new JFrame(title);
	    // The order matters: loadConfig calls into both fields, so they must exist first, and
	    // setUpGUI builds the button and combo box from the state that loadConfig has just set.
	    setUpIcon();
	    setUpPlacementFields();
	    loadConfig();
	    setUpGUI();
	    // Copies each label's location at this point into both stored positions of its HardPoint.
	    setHPPositions();
	    gui.setVisible(true);
	}
	
	private void setUpIcon() {
		try {
			// If the read fails, the exception is swallowed and the window keeps the platform's
			// default icon.
			gui.setIconImage(ImageIO.read(new File(pathPrefix + "icon.png")));
		} catch (IOException ioe) {
		}
	}
	
	private void setUpPlacementFields() {
	    vlField = new VLHPField();
	    tiField = new TIHPField();
	}
	
	private void loadConfig() {
        try (FileInputStream in = new FileInputStream("config.ini")) {
	        Properties config = new Properties();
            config.load(in);
            strLastShipPath = config.getProperty("LastPath");
            // Boolean.parseBoolean gives false for a missing key, so the crosshairs are toggled
            // only when the stored value is "true".
            if (Boolean.parseBoolean(config.getProperty("Crosshairs_On")))
                toggleCrosshairs();
            setGridSize(Integer.parseInt(config.getProperty("GridSize")));
        } catch (IOException ioe) {
            // A missing config.ini lands here as a FileNotFoundException, leaving no start folder
            // and a grid size of 1, the "Normal Grid" entry.
            strLastShipPath = null;
            setGridSize(1);
        }
	}
	
	private void saveConfig() {
	    try (FileOutputStream out = new FileOutputStream("config.ini")) {
            Properties config = new Properties();
            // LastPath is left out until a ship has been chosen, because Properties rejects null
            // values.
            if (strLastShipPath != null)
                config.setProperty("LastPath", strLastShipPath);
            // Only vlField is read, since toggleCrosshairs and setGridSize keep both fields in
            // step.
            config.setProperty("Crosshairs_On", Boolean.toString(vlField.doCrosshairs()));
            config.setProperty("GridSize", Integer.toString(vlField.getGridSize()));
            config.store(out, "");
        } catch (IOException ioe) {
        }
	}
	
	private void setUpGUI() {
	    gui.setJMenuBar(menuBar());
        // The window cannot be resized because the button and combo box are placed at absolute
        // bounds inside this 755 by 493 area.
        gui.setSize(new Dimension(755, 493));
        gui.setResizable(false);
        gui.getContentPane().add(mainPanel());
        setClosingEvents();
	}
	
	private JMenuBar menuBar() {
	    JMenuBar result = new JMenuBar();
	    result.add(fileMenu());
	    result.add(editMenu());
	    // Keep this order: getShip enables getMenu(1).getItem(0), which is the Edit menu's Copy
	    // item only while Edit stays second.
	    result.add(commandMenu());
	    result.add(helpMenu());
	    return result;
	}
	
	private JMenu fileMenu() {
	    JMenu result = new JMenu("File");
	    JMenuItem miGetShip = new JMenuItem("Select Ship...");
	    miGetShip.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                shipFiles = getShip();
            }
	    });
	    JMenuItem miSave = new JMenuItem("Save Layout");
	    miSave.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                // Save does nothing until a ship has been chosen. The background heights let
                // writeHPs leave out any label whose Y is not above the image, so with a height of
                // 300 a label at Y 310 is not written.
                if (shipFiles != null)
                    try {
                        shipFiles.getGFFileHandler().writeGFFile(vlField.getHPs(),
                                                                 tiField.getHPs(),
                                                                 vlField.getBGImage().getHeight(),
                                                                 tiField.getBGImage().getHeight());
                    } catch (FileNotFoundException fnfe) {
                        JOptionPane.showMessageDialog(gui, "The layout was not saved:\n" + fnfe.getMessage(),
                                                      "Save Layout", JOptionPane.ERROR_MESSAGE);
                    }
            }
	    });
	    result.add(miGetShip);
	    result.add(miSave);
	    return result;
	}
	
	private JMenu editMenu() {
        JMenu result = new JMenu("Edit");
        JMenuItem miCopy = new JMenuItem("Copy Layout From...");
        miCopy.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                getShipLayout();
            }
        });
        // Copy stays disabled until getShip enables it, because getShipLayout opens its chooser in
        // strLastShipPath.
        miCopy.setEnabled(false);
        result.add(miCopy);
        return result;
	}
	
	private JMenu commandMenu() {
        JMenu result = new JMenu("Commands");
        JMenuItem miRestore = new JMenuItem("Restore Layout");
        miRestore.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                // Restore moves labels back to the custom positions read from the GF file, and
                // Clear moves them to their default positions. Both then reset each field's
                // settings.
                arrangeCustomHPLayout();
                resetGuidedSettings();
            }
        });
        JMenuItem miReset = new JMenuItem("Clear Layout");
        miReset.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                arrangeDefaultHPLayout();
                resetGuidedSettings();
            }
        });
        result.add(miRestore);
        result.add(miReset);
        return result;
	}
	
	private void resetGuidedSettings() {
        vlField.resetSettings();
        tiField.resetSettings();
	}
	
	private JMenu helpMenu() {
        JMenu result = new JMenu("Help");
        JMenuItem miHelp = new JMenuItem("Help...");
        miHelp.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                try {
                    // The help file is opened through the Windows command interpreter, and any
                    // IOException from starting it is ignored.
                    String[] cmds = {"cmd", "/C", "HPPlacerHelp.chm"};
                    Runtime.getRuntime().exec(cmds);
                } catch (IOException ioe) {
                }
            }
        });
        JMenuItem miAbout = new JMenuItem("About...");
        miAbout.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                JOptionPane.showMessageDialog(gui,
                                              " SFCIII HardPoint Placer by Example Author\n author@mail.example\n\n Version 1.9.5 BETA\n 12 May 2009",
                                              "About", JOptionPane.INFORMATION_MESSAGE);
            }
        });
        result.add(miHelp);
        result.add(miAbout);
        return result;
	}
	
	private void setHPPositions() {
        setHPPositionsAux(vlField.getHPs());
        setHPPositionsAux(tiField.getHPs());
	}
	
	private void setHPPositionsAux(HardPoint[] hps) {
        for (HardPoint hp : hps) {
            // Label locations for both placement fields are the default HP positions.
            Point locale = hp.getLabel().getLocation();
            // Both positions start at the label's location, so a later Clear Layout returns labels
            // here.
            hp.getDefaultPosition().setLocation(locale);
            hp.getCustomPosition().setLocation(locale);
        }
	}
	
	/**
	 * Saves the config and exits the application when the GUI is closed.
	 *
	 */
	private void setClosingEvents() {
        gui.addWindowListener(new WindowAdapter() {
            @Override
            public void windowClosing(WindowEvent e) {
                // The config is saved before dispose so both fields can still be read, and dispose
                // then fires windowClosed, which ends the process.
                saveConfig();
                e.getWindow().dispose();
            }
            
            @Override
            public void windowClosed(WindowEvent e) {
                System.exit(0);
            }
        });
	}

	private JLayeredPane mainPanel() {
		JLayeredPane result = new JLayeredPane() {
			protected void paintComponent(Graphics g) {
				// The image is loaded again on every repaint and drawn at the pane's origin before
				// the default painting.
				ImageIcon icon = new ImageIcon(pathPrefix + "Placer_Background3.png");
				g.drawImage(icon.getImage(), 0, 0, null);
				super.paintComponent(g);
			}
		};
		result.setOpaque(false);
		
		result.add(vlField.getPane(), 2);
		result.add(tiField.getPane(), 2);
	
		result.add(xHairsButton(), 2);
		result.add(gridSizeCBox(), 2);
	
		return result;
	}
	
	private JButton xHairsButton() {
		JButton result;
		// The initial text reflects the crosshair state that loadConfig restored.
		if (vlField.doCrosshairs())
			result = new JButton("Crosshairs On");
		else
			result = new JButton("Crosshairs Off");
		result.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// The label shows the state after the click: turning crosshairs off from on sets
				// "Crosshairs Off", and the reverse sets "Crosshairs On".
				if (vlField.doCrosshairs()) {
					toggleCrosshairs();
					((JButton)e.getSource()).setText("Crosshairs Off");
				}
				else {
					((JButton)e.getSource()).setText("Crosshairs On");
					toggleCrosshairs();
				}
			}
		});
		result.setBackground(new Color(170, 170, 170));
		result.setBounds(625, 315, 120, 30);
		return result;
	}
	
	private JComboBox gridSizeCBox() {
	    JComboBox result = new JComboBox();
	    result.addItem("Normal Grid");
	    result.addItem("5 Pixel Grid");
	    result.addItem("10 Pixel Grid");
	    result.addItem("15 Pixel Grid");
	    result.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                @SuppressWarnings("unchecked")
                JComboBox cb = (JComboBox)e.getSource();
                int index = cb.getSelectedIndex();
                // Maps index to grid size as 0→1, 1→5, 2→10 and 3→15.
                if (index == 0) setGridSize(index + 1);
                else setGridSize(index * 5);
            }
	    });
	    // Reverses that mapping with integer division: 1/5=0, 5/5=1, 10/5=2 and 15/5=3.
	    result.setSelectedIndex(vlField.getGridSize() / 5);
	    result.setBounds(625, 355, 120, 30);
	    return result;
	}
	
    /**
     * This method searches for files ending in shipnamevl.bmp, shipnameti.bmp,
     * and shipname.gf in the same folder as the BRK_File and sets these to
     * <code>File</code> objects.
     * 
     * @return the selected ship's files
     */
	private ShipFiles getShip() {
	    // Cancelling returns the ship already chosen, or null before one is, so Save then does
	    // nothing until a ship is chosen.
	    ShipFiles result = shipFiles;
	    JFileChooser chooser = new JFileChooser();
	    chooser.setFileFilter(new FileTypeFilter(".mod", ".mod SFCIII Model File"));
	    if (strLastShipPath != null)
	        chooser.setCurrentDirectory(new File(strLastShipPath));
	    if (chooser.showOpenDialog(gui) == JFileChooser.APPROVE_OPTION) {
	        // ShipFiles finds the images and GF file beside the .mod file and creates a GF file
	        // when none is found.
	        result = new ShipFiles(chooser.getSelectedFile().getAbsolutePath());
	        // This also records the chosen file's folder as strLastShipPath, which saveConfig
	        // stores.
	        readAndArrangeLayout(chooser, result.getGFFileHandler());
	        // A missing image leaves a null File, which setImage replaces with the error image.
	        setImage(vlField, result.getVLImage(), "VL");
	        setImage(tiField, result.getTIImage(), "TI");
	        gui.getJMenuBar().getMenu(1).getItem(0).setEnabled(true);
	        // enable the Edit|Copy menu here
	        resetGuidedSettings();
	    }
	    return result;
	}
	
	/**
	 * Replace this ship's layout with the layout from a user selected GF File.
	 *
	 */
	private void getShipLayout() {
        JFileChooser chooser = new JFileChooser();
        chooser.setFileFilter(new FileTypeFilter(".gf", ".gf SFCIII HardPoints File"));
        // strLastShipPath is set here because this item is enabled only after getShip has recorded
        // a folder.
        chooser.setCurrentDirectory(new File(strLastShipPath));
        if (chooser.showOpenDialog(gui) == JFileChooser.APPROVE_OPTION) {
            // The chosen file's positions go into the current ship's HardPoints. Save still writes
            // through the current ship's own handler, so the copy reaches that ship's GF file only
            // on Save.
            GFFileHandler handler = new GFFileHandler(chooser.getSelectedFile());
            readAndArrangeLayout(chooser, handler);
            resetGuidedSettings();
        }
	}

	private void readAndArrangeLayout(JFileChooser chooser, GFFileHandler handler) {
        strLastShipPath = chooser.getSelectedFile().getParent();
        // Custom positions are cleared before reading, so HardPoints not named in the file keep no
        // stale values. An unreadable file is ignored and leaves them cleared.
        removeCustomHPSettings();
        handler.readGFFile(vlField.getHPs(), tiField.getHPs());
        arrangeCustomHPLayout();
	}
	
	/**
	 * Sets the field's background image, falling back to the error image when
	 * no image file was found.
	 * 
	 */
	private void setImage(HPField field, File newImage, String prefix) {
	    try {
	        // A null newImage throws here, and the catch loads Images/<prefix>_Error.bmp instead,
	        // for example Images/VL_Error.bmp.
	        field.setBGImage(Utilities.imageFormatToPNG(newImage.getAbsolutePath()));
	    } catch (NullPointerException ne) {
	        field.setBGImage(Utilities.imageFormatToPNG(pathPrefix + prefix + "_Error.bmp"));
	    }
	}
	
	/**
	 * Removes all custom positions for the HPs. Must be done before reading GF
	 * File.
	 * 
	 */
	private void removeCustomHPSettings() {
	    vlField.removeCustomHPSettings();
	    tiField.removeCustomHPSettings();
	}
	
	/**
	 * Resets all HP locations to their default position.
	 * 
	 */
	private void arrangeDefaultHPLayout() {
        vlField.arrangeDefaultHPLayout();
        tiField.arrangeDefaultHPLayout();
	}
	
	/**
	 * Resets all HP locations, where possible, to their custom position.
	 * 
	 */
	private void arrangeCustomHPLayout() {
        vlField.arrangeCustomHPLayout();
        tiField.arrangeCustomHPLayout();
	}
	
	private void hideCrosshairs() {
	    vlField.hideCrosshairs();
	    tiField.hideCrosshairs();
	}
	
	private void toggleCrosshairs() {
        // Both fields flip together, so they stay matched as long as they started matched.
        tiField.toggleCrosshairs();
        vlField.toggleCrosshairs();
	}
	
	private void setGridSize(int newGridSize) {
        vlField.setGridSize(newGridSize);
        // saveConfig persists only vlField's grid size, which this keeps equal to tiField's.
        tiField.setGridSize(newGridSize);
	}
}
