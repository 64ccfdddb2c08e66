/*
 * Builds a 141×250 field holding 26 hard points: 24 numbered weapons, then Warp and Impulse. They
 * are laid in rows of seven below a 157-pixel background and a 10-pixel divider. The constructor
 * order matters: the hps array, then images and hard points, then the pane, then setUpPane, which
 * needs all of them. A failure to read the sprite sheet surfaces as UncheckedIOException.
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

public class TIHPField extends AbstractHPField {
	
	public TIHPField() {
		this.hps = new HardPoint[26];
		setUpImages();
		setUpHPs();

		field = new JLayeredPane();
		field.setBounds(609, 0, 141, 250);

		setUpPane();
	}
	
	private void setUpImages() {
		bgImage = new JLabel();
		bgImage.setIcon(Utilities.imageFormatToPNG(PATH_PREFIX + "TIPicBack.bmp"));
		bgImage.setBounds(0, 0, 141, 157);

		divider = new JLabel();
		divider.setIcon(Utilities.imageFormatToPNG(PATH_PREFIX + "TI_Divider.png"));
		divider.setBounds(0, bgImage.getHeight(), bgImage.getWidth(), 10);

		xhairH = new JLabel();
		xhairH.setIcon(new ImageIcon(PATH_PREFIX + "TI_X_Line.png"));
		// The starting spots y 500 and x 200 lie outside the 141×250 pane, so both lines begin
		// hidden.
		xhairH.setBounds(0, 500, 141, 18);

		xhairV = new JLabel();
		xhairV.setIcon(new ImageIcon(PATH_PREFIX + "TI_Y_Line.png"));
		xhairV.setBounds(200, 0, 20, 157);
	}
	
	private void setUpHPs() {
		try {
			BufferedImage hpImages = ImageIO.read(new File(PATH_PREFIX + "HardPoints.png"));
			for(int index = 0; index < 24; index++) {
				// All 24 weapons share one icon and are told apart by their number text.
				setUpHP(index, "Weapon" + (index + 1), hpImages.getSubimage(87, 60, 20, 18));
			}
			setUpHP(24, "Warp", hpImages.getSubimage(107, 60, 20, 18));
			setUpHP(25, "Impulse", hpImages.getSubimage(127, 60, 20, 18));
		} catch (IOException ioe) {
			throw new UncheckedIOException(ioe);
		}
	}
	
	private void setUpHP(int index, String name, BufferedImage image) {
		hps[index] = hpLabel(name, image);
		if(index < 24)
			hps[index].getLabel().setText(Integer.toString(index + 1));
		addHPMouseListeners(hps[index]);

		// seven hard points per row below the divider; Warp and Impulse shift one slot right
		int row = 167 + (18 * (index / 7));
		// This reduces to 20 * (index % 7). Example: index 7 gives row 185, x 0; index 23 gives
		// row 221, x 40. Warp, at index 24, gets row 221 and x 60 + 20 = 80, and Impulse gets x
		// 100.
		int position = (20 * index) - ((120 * (index / 7)) + (20 * (index / 7)));
		if(index >= 24) {
			position += 20;
		}
		hps[index].getLabel().setBounds(position, row, 20, 18);
	}
	
	public void hideCrosshairs() {
		// The crosshairs are parked past the pane's right and bottom edges instead of being made
		// invisible.
		xhairH.setLocation(0, 500);
		xhairV.setLocation(800, 0);
	}
	
	/**
	 * 120 keeps a 20-wide label inside the 141-wide pane, and 221 is the y of the last hard point
	 * row.
	 */
	protected Point checkDragBounds(int x, int y) {
		if(x < 0) {
			x = 0;
		} else if(x > 120) {
			x = 120;
		}

		if(y < 0) {
			y = 0;
		} else if(y > 221) {
			y = 221;
		}
		
		return new Point(x, y);
	}
	
}
