package uk.ac.calrolor.ecs.vision.iris;

import gabor.GaborFilter;
import gabor.IrisCode;

import java.awt.geom.AffineTransform;
import java.awt.image.AffineTransformOp;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;

import javax.imageio.ImageIO;

import uk.ac.calrolor.ecs.vision.util.GreyImage;
import uk.ac.calrolor.ecs.vision.util.RandomImageProcessing;

/**
 * Class that encapsulates the functionality of the iris recognition system.
 */
public class IrisRecognition 
{
	/**
	 * When run, generates iris codes for two iris images and compares them using a mask image.
	 * @param args
	 * @throws IOException
	 */
	public static void main(String[] args) throws IOException
	{
		// args[0] and args[1] are iris images and args[2] is the mask image; all three must be
		// given.
		IrisCode code1 = generateCode(args[0]);
		System.out.println("Code1: " + code1);
		
		IrisCode code2 = generateCode(args[1]);
		System.out.println("Code2: " + code2);

		GreyImage gmb = null;
		try
		{
			gmb = scaleMask(RandomImageProcessing.loadImage(args[2]), code1);

		}
		catch (IOException e)
		{
			System.out.println("Error loading Query Image: " + e);
			throw e;
		}

		// The mask is scaled onto the code grid, as the applet does.
		float score = HammingDistance.calcHammingDistanceICode(code1, gmb.pixels, code2);
		System.out.println("Score: " + score);
	}

	/**
	 * Generates an iris code from an image.
	 * @param irisimage
	 * @return
	 * @throws IOException
	 */
	public static IrisCode generateCode(String irisimage) throws IOException
	{
		// Find circles
		IrisLocator locator = new IrisLocator();
		IrisLocation iris = locator.findIris(irisimage);

		// unwrap

		BufferedImage image = ImageIO.read(new File(irisimage));
		GreyImage gim = RandomImageProcessing.greyscale(image);
		// The 100 by 50 unwrap size must match the size passed to generateCode below, or the code
		// is built from a wrongly shaped array.
		int[] unrolled = Unwrapper.unwrap(gim, iris.pupil, iris.limbus, 100, 50);



		// Get bitcode

		GaborFilter gabor1 = new GaborFilter();
		return gabor1.generateCode(unrolled, 100, 50);
	}
	
	/**
	 * Scales a mask image to the same size as the unwrapped iris image.
	 * @param mask
	 * @param code
	 * @return
	 */
	public static GreyImage scaleMask(BufferedImage mask, IrisCode code)
	{
		// Scale factors map the mask onto the code grid, e.g. a 200 by 100 mask onto a 100 by 50
		// code gives 0.5 on both axes.
		float scalex = (float)code.width / mask.getWidth();
		float scaley = (float)code.height / mask.getHeight();

		AffineTransform tx = AffineTransform.getScaleInstance(scalex,scaley);
		// Nearest neighbour keeps the mask values distinct instead of blending edges into
		// intermediate greys.
		AffineTransformOp op = new AffineTransformOp(tx,
				AffineTransformOp.TYPE_NEAREST_NEIGHBOR);

		BufferedImage scaledMask = op.filter(mask,null);
		GreyImage ret = RandomImageProcessing.greyscale(scaledMask);
		ret.image = RandomImageProcessing.toBufferedImage(ret);
		// Thresholding at 200 turns the greyscale mask into two levels; the image is rebuilt
		// afterwards so it matches the thresholded pixels.
		RandomImageProcessing.threshold(ret, 200, false);
		ret.image = RandomImageProcessing.toBufferedImage(ret);
		return ret;
	}
	
	/**
	 * Compares two iris codes with a mask image, which implies noise.
	 * @param code1
	 * @param code2
	 * @param gmb
	 * @return
	 */
	public static float compareCode(IrisCode code1, IrisCode code2, GreyImage gmb)
	{
		return HammingDistance.calcHammingDistanceICode(code1, gmb.pixels, code2);
	}
}
