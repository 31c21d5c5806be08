package uk.ac.calrolor.ecs.vision.iris;

/**
 * Utility class to represent a rectangle.
 *
 */
public class Rectangle {
	public int x, y, width, height;
	
	/**
	 * Area in pixels, width times height.
	 */
	public int area() {
		return width*height;
	}
}
