/*
 * Builds a 598×440 field holding 33 hard points: 24 weapons, then three each of bridge, hull and
 * power. Each icon is cut from the sprite sheet by its index. The first 20 go on row 380, just
 * under the 365-pixel background and 15-pixel divider, and the other 13 go on row 410. The sprite
 * sheet is read once per group, and a read failure surfaces as UncheckedIOException.
 */
package src.uiComponents.hpFields;

import java.awt.Point;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;

import javax.imageio.ImageIO;
import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JLayeredPane;

import src.components.HardPoint;
import src.uiComponents.Utilities;

public class VLHPField extends AbstractHPField {
	
	public VLHPField() {
		this.hps = new HardPoint[33];
		setUpImages();
		setUpHPs();

		field = new JLayeredPane();
		field.setBounds(0, 0, 598, 440);

		setUpPane();
	}
	
	private void setUpImages() {
		bgImage = new JLabel();
		bgImage.setIcon(Utilities.imageFormatToPNG(PATH_PREFIX + "VLPicBack.bmp"));
		bgImage.setBounds(0, 0, 598, 365);

		divider = new JLabel();
		divider.setIcon(Utilities.imageFormatToPNG(PATH_PREFIX + "VL_Divider.png"));
		divider.setBounds(0, bgImage.getHeight(), bgImage.getWidth(), 15);

		xhairH = new JLabel();
		xhairH.setIcon(new ImageIcon(PATH_PREFIX + "VL_X_Line.png"));
		xhairH.setBounds(0, 500, 598, 30);

		xhairV = new JLabel();
		xhairV.setIcon(new ImageIcon(PATH_PREFIX + "VL_Y_Line.png"));
		xhairV.setBounds(800, 0, 29, 365);
	}
	
	private void setUpHPs() {
		setUpHPRange(0, 24, "VLWeapon");
		setUpHPRange(24, 27, "VLBridge");
		setUpHPRange(27, 30, "VLHull");
		setUpHPRange(30, 33, "VLPower");
	}
	
	private void setUpHPRange(int min, int max, String name) {
		try {
			BufferedImage hpImages = ImageIO.read(new File(PATH_PREFIX + "HardPoints.png"));
			// index runs over the whole array range, while suffix restarts at 1 for each group,
			// giving names such as VLBridge1.
			for(int index = min, suffix = 1; index < max; index++, suffix++) {
				// icons are laid out fifteen per row in the sprite sheet
				hps[index] = hpLabel(name + suffix, hpImages.getSubimage((29 * index) % 435, 30 * (index / 15), 29, 30));
				addHPMouseListeners(hps[index]);

				int row = computeVLRow(index);
				int position = computeVLPosition(index);
				hps[index].getLabel().setBounds(position, row, 29, 30);
			}
		} catch (IOException ioe) {
			throw new UncheckedIOException(ioe);
		}
	}
	
	private int computeVLRow(int currentIndex) {
		int result;
		if(currentIndex < 20) {
			result = 380;
		} else {
			result = 410;
		}
		
		return result;
	}
	
	/**
	 * The second row leaves one empty slot before each group. Example: index 23 gives 90, bridge
	 * index 24 gives 150, hull index 27 gives 270, and power index 30 gives 390.
	 */
	private int computeVLPosition(int currentIndex) {
		int result;
		
		if(currentIndex < 20) {
			result = 30 * currentIndex;
		} else {
			result = 30 * (currentIndex - 20);
			if(currentIndex >= 30) {
				result += 90;
			} else if(currentIndex >= 27) {
				result += 60;
			} else if(currentIndex >= 24) {
				result += 30;
			}
		}
		
		return result;
	}
	
	/**
	 * The parking spots lie outside the 598×440 pane.
	 */
	public void hideCrosshairs() {
		xhairH.setLocation(0, 500);
		xhairV.setLocation(800, 0);
	}
	
	/**
	 * 410 matches the lower hard point row from computeVLRow, and 570 keeps a 29-wide label within
	 * the 598-wide pane.
	 */
	protected Point checkDragBounds(int x, int y) {
		if(x < 0) {
			x = 0;
		} else if(x > 570) {
			x = 570;
		}

		if(y < 0) {
			y = 0;
		} else if(y > 410) {
			y = 410;
		}
		
		return new Point(x, y);
	}
	
}
