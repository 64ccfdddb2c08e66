package src.uiComponents;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;

import javax.imageio.ImageIO;
import javax.swing.ImageIcon;

public class Utilities {

	/**
	 * Every call overwrites the same Images/image.png. A read or write failure, or a file in a format
	 * the image reader does not know, returns an empty icon.
	 */
	public static ImageIcon imageFormatToPNG(String pathname) {
		ImageIcon result;
		
		try {
			BufferedImage img = ImageIO.read(new File(pathname));
			if (img == null)
				throw new IOException("unknown image format: " + pathname);
			ImageIO.write(img, "png", new File("Images/image.png"));
			result = new ImageIcon(img);
		} catch (IOException e) {
			result = new ImageIcon();
		}
		
		return result;
	}
	
}
