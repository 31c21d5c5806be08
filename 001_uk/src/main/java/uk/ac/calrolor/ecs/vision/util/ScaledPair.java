package uk.ac.calrolor.ecs.vision.util;

import java.awt.image.BufferedImage;

/**
 * Represents the scaling of an image. Contains the scaled image, plus the amount that it has actually been scaled by
 *
 */
public class ScaledPair
{
	public BufferedImage image;
	/**
	 * The factor applied to both axes; dividing a coordinate in the scaled image by it maps back
	 * to the original size.
	 */
	public float scale;
}
