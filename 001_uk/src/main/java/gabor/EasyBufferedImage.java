package gabor;

import java.awt.image.BufferedImage;
import java.awt.image.WritableRaster;

/**
 * A grey BufferedImage that is built from and read back as arrays of grey levels.
 */
public class EasyBufferedImage extends BufferedImage {

	private EasyBufferedImage(int width, int height) {
		super(width, height, TYPE_BYTE_GRAY);
	}

	/** Builds an image from rows of grey levels, indexed [y][x]. */
	public static EasyBufferedImage createImage(int[][] pixels) {
		// Width comes from row 0, so every row needs at least that many entries, and an empty
		// array throws.
		EasyBufferedImage image = new EasyBufferedImage(pixels[0].length, pixels.length);
		WritableRaster raster = image.getRaster();
		for (int y = 0; y < pixels.length; y++) {
			for (int x = 0; x < pixels[0].length; x++) {
				raster.setSample(x, y, 0, pixels[y][x]);
			}
		}
		return image;
	}

	/** Copies any image into a grey one. */
	public static EasyBufferedImage createImage(BufferedImage source) {
		EasyBufferedImage image = new EasyBufferedImage(source.getWidth(), source.getHeight());
		image.getGraphics().drawImage(source, 0, 0, null);
		return image;
	}

	/** Builds an image from row-major grey levels. */
	public static EasyBufferedImage createImage(int[] pixels, int width, int height) {
		EasyBufferedImage image = new EasyBufferedImage(width, height);
		// The array must hold at least width * height values, row after row.
		image.getRaster().setSamples(0, 0, width, height, 0, pixels);
		return image;
	}

	/** Returns the grey level as [y][x]; band 4 names it, the only band this image holds. */
	public int[][] getPixels2D(int band) {
		// The band argument is never read; band 0 is always returned.
		int[][] out = new int[getHeight()][getWidth()];
		for (int y = 0; y < getHeight(); y++) {
			for (int x = 0; x < getWidth(); x++) {
				out[y][x] = getRaster().getSample(x, y, 0);
			}
		}
		return out;
	}
}
