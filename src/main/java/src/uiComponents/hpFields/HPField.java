/*
 * Defines the operations the rest of the program uses on a hard point field: the pane and hard
 * points, background and crosshairs, drag grid size, and switching between default and custom
 * layouts or resetting guide and lock settings.
 */
package src.uiComponents.hpFields;

import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JLayeredPane;

import src.components.HardPoint;

public interface HPField {
	
	public int getGridSize();

	public JLayeredPane getPane();

	public HardPoint[] getHPs();

	public JLabel getBGImage();

	public boolean doCrosshairs();

	public void setBGImage(ImageIcon newImage);

	public void toggleCrosshairs();

	public void hideCrosshairs();

	public void setGridSize(int gridSize);

	public void resetSettings();

	public void arrangeDefaultHPLayout();
	
	public void arrangeCustomHPLayout();
	
	public void removeCustomHPSettings();
	
}
