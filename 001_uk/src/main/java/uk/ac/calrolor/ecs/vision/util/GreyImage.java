package uk.ac.calrolor.ecs.vision.util;

import java.awt.image.BufferedImage;

/**
 * A simple class to represent a greyscale image.
 * Depends on its being initialised with a BufferedImage,
 * which is used for its size
 * 
 */
public class GreyImage
{
	/**
	 * Pixel values are stored row-major, so the value at (x, y) is pixels[x + y * getW()]; the
	 * array length must match the image's width times height.
	 */
	public BufferedImage image;
	public int[] pixels;
	public int getW(){return image.getWidth();}
	public int getH(){return image.getHeight();}
}
