/*
 * Checks circle finding on the bundled eye, and that Gaussian smoothing spreads a single bright
 * point evenly around it.
 */
package uk.ac.calrolor.ecs.vision.iris;

import static org.junit.Assert.assertEquals;

import java.awt.image.BufferedImage;

import javax.imageio.ImageIO;

import org.junit.Test;

import uk.ac.calrolor.ecs.vision.util.GreyImage;
import uk.ac.calrolor.ecs.vision.util.RandomImageProcessing;

public class IrisLocatorTest {
	@Test
	public void findsPupilAndLimbusOfBundledEye() throws Exception {
		// iris.bmp has pupil radius 16 and iris radius 48 around (80, 70)
		IrisLocation found = new IrisLocator().findIris(ImageIO.read(IrisLocatorTest.class.getResource("/iris.bmp")));
		// The pupil is allowed 2 pixels of error and the limbus 3.
		assertEquals(80, found.pupil.x0, 2);
		assertEquals(70, found.pupil.y0, 2);
		assertEquals(16, found.pupil.radius, 2);
		assertEquals(80, found.limbus.x0, 3);
		assertEquals(70, found.limbus.y0, 3);
		assertEquals(48, found.limbus.radius, 3);
	}

	@Test
	public void smoothingKeepsAPointWhereItWas() {
		GreyImage im = new GreyImage();
		im.image = new BufferedImage(11, 11, BufferedImage.TYPE_BYTE_GRAY);
		im.pixels = new int[11 * 11];
		// The pixels are row-major, x + y × width, so index 60 is the centre of the 11 × 11 image.
		im.pixels[5 + 5 * 11] = 10000;
		RandomImageProcessing.gaussianSmooth(im, 5, 1.0);
		// Equal neighbours on opposite sides show the spread is symmetric, so the point has not
		// shifted.
		assertEquals(im.pixels[4 + 5 * 11], im.pixels[6 + 5 * 11]);
		assertEquals(im.pixels[5 + 4 * 11], im.pixels[5 + 6 * 11]);
	}
}
