package uk.ac.calrolor.ecs.vision.iris;

import static org.junit.Assert.assertEquals;

import javax.imageio.ImageIO;

import org.junit.Test;

public class IrisLocatorTest {
	@Test
	public void findsPupilAndLimbusOfBundledEye() throws Exception {
		// iris.bmp has pupil radius 16 and iris radius 48 around (80, 70)
		IrisLocation found = new IrisLocator().findIris(ImageIO.read(IrisLocatorTest.class.getResource("/iris.bmp")));
		assertEquals(80, found.pupil.x0, 2);
		assertEquals(70, found.pupil.y0, 2);
		assertEquals(16, found.pupil.radius, 2);
		assertEquals(80, found.limbus.x0, 3);
		assertEquals(70, found.limbus.y0, 3);
		assertEquals(48, found.limbus.radius, 3);
	}
}
