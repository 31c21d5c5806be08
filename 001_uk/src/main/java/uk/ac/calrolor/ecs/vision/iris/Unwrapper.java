package uk.ac.calrolor.ecs.vision.iris;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;

import javax.imageio.ImageIO;

import uk.ac.calrolor.ecs.vision.util.GreyImage;
import uk.ac.calrolor.ecs.vision.util.RandomImageProcessing;

/**
 * Class that turns an iris into an array of ints representing an unwrapped version of the iris. 
 * @see #unwrap
 *
 */
public class Unwrapper {
	static RandomImageProcessing processor;
	static BufferedImage image;
	static GreyImage gimage;


	/**
	 * Initialise the Unwrapper class.
	 */
	public Unwrapper() {
		processor = new RandomImageProcessing();

	}

	/**
	 * Method used in debugging. Loads an image into the Unwrapper class' buffer.
	 */
	public static void loadUnwrappingImage(String fn) {

		try {
			image = RandomImageProcessing.loadImage(fn);
		} catch (IOException e) {
			System.out.println("Error loading image for unwrapping: " + e );
			System.exit(1);
		}

	}
	
	/**
	 * Converts an image to a GreyImage for processing by the Unwrapper class.
	 * @param im Image to be converted.
	 */
	public static void greyImage(BufferedImage im) {
		gimage = RandomImageProcessing.greyscale(im);
	}

	/**
	 * Unwraps the ring between pupil and iris boundary into a rectangular pixel array.
	 * 
	 *
	 * @param gi GreyImage representing the current pupil for unwrapping.
	 * @param pupil Circle surrounding the pupil.
	 * @param iris Circle surrounding the iris.
	 * @param unrollx The x resolution of the unwrapped image (number of circumferential radials)
	 * @param unrolly The y resolution of the unwrapped image (number of radial arcs)
	 * @return An integer array that represents the pixels of the unwrapped iris.
	 */
	public static int[] unwrap(GreyImage gi, Circle pupil, Circle iris, int unrollx, int unrolly) {
		int pcx = pupil.x0,
		pcy = pupil.y0,
		pr = pupil.radius,
		icx = iris.x0,
		icy = iris.y0;

		int ir = iris.radius;
		int rad;

		// Effective outer radius measured from the pupil centre: the iris radius less the distance
		// between the two centres. For centres 3 and 4 apart and iris radius 35 this gives 30.
		rad =	Math.round ( (float) (ir - Math.sqrt ((pcx-icx) * (pcx-icx) + (pcy - icy) * (pcy-icy)) ) );

		int iw = gi.getW();
		int ih = gi.getH();

		// Row-major output: column ww is the angle, row wh the radial step from pupil edge
		// outwards.
		int unwrap[] = new int[unrollx * unrolly];

		// wh is declared in the outer loop, so it has to be reset to 0 after each column.
		for (int ww = 0, wh = 0; ww < unrollx; ww++) {
			for(; wh < unrolly; wh++) {
				// Angle runs from 0 up to but not including 2π; radius runs from pr towards rad,
				// with the outer edge itself never sampled because wh stops at unrolly - 1.
				int irisx =  Math.round ( (float) (
						(float)pcx + Math.sin((float)ww/unrollx * (Math.PI * 2))
								* ( (float)pr + (float)wh/unrolly *  ((float)rad - (float)pr))  ) );
				int irisy = Math.round ( (float) ( 
						(float)pcy + Math.cos((float)ww/unrollx * (Math.PI * 2)) 
								* (   (float)pr + (float)wh/unrolly * ((float)rad - (float)pr)) 	) );

				// Samples falling outside the source image are not clipped, so the rings must lie
				// within the image.
				unwrap[ww + wh*unrollx] = gi.pixels[irisx + irisy*iw];


			}
			wh =0;

		}





		return unwrap;

	}

	/**
	 * Method used in debugging. Writes variation of unwrap() which writes image straight to file.
	 * @param uw INT ARRAY produced byt unwrap method.
	 * @param dfn Name of file to write to.
	 * @param w Image width
	 * @param h Image height
	 */
	public static void drawImageFromArr(int[] uw, String dfn, int w, int h) {
		BufferedImage outImage = new BufferedImage(w,h,BufferedImage.TYPE_INT_RGB);
		Graphics g = outImage.getGraphics();

		for(int ww = 0, wh = 0; ww < outImage.getWidth(); ww++) {
			for (; wh < outImage.getHeight(); wh++) {
				// Values in uw must lie in 0 to 255, as Color rejects anything else.
				g.setColor(new Color(uw[ww + wh*outImage.getWidth()],
						uw[ww + wh*outImage.getWidth()],
						uw[ww + wh*outImage.getWidth()]));
				g.fillRect (ww,wh,1,1); 
			}
			wh = 0;
		}

		try {
			// ImageIO.write returns false when no writer handles the format, which is turned into
			// an exception here.
			if (!ImageIO.write(outImage,"jpeg", new File(dfn)))
				throw new IOException("something went bad");
		} catch (IOException e) {
			e.printStackTrace();
		}



	}

	/**
	 * Returns an image representing the buffer of an integer array. Useful for debugging.
	 * @param uw INT ARRAY produced by unwrap method.
	 * @param w Image width
	 * @param h Image height
	 * @return BufferredImage representing buffer of unwrapped image.
	 */
	public static BufferedImage drawImageFromArr(int[] uw, int w, int h) {
		BufferedImage outImage = new BufferedImage(w,h,BufferedImage.TYPE_INT_RGB);
		Graphics g = outImage.getGraphics();

		for(int ww = 0, wh = 0; ww < outImage.getWidth(); ww++) {
			for (; wh < outImage.getHeight(); wh++) {
				g.setColor(new Color(uw[ww + wh*outImage.getWidth()],
						uw[ww + wh*outImage.getWidth()],
						uw[ww + wh*outImage.getWidth()]));
				g.fillRect (ww,wh,1,1); 
			}
			wh = 0;
		}

		return outImage;
	}

	public static void main (String[] arggs) {
		loadUnwrappingImage("C:\\Documents and Settings\\User\\Desktop" +
		"\\Advanced Vision\\iris recognition\\tis2.bmp");
		greyImage (image);

		// Concentric circles, so rad equals the iris radius of 35.
		Circle testPupil = new Circle(); testPupil.x0 = 78; testPupil.y0 = 68; testPupil.radius = 16; 
		Circle testIris = new Circle(); testIris.x0 = 78; testIris.y0 = 68; testIris.radius = 35;
		
		drawImageFromArr (unwrap(gimage,testPupil,testIris,256,128), "C:\\Documents and Settings\\User\\Desktop" +
		"\\Advanced Vision\\iris recognition\\tisout.jpeg", 256, 128);


	}





}
