package uk.ac.calrolor.ecs.vision.iris;

import static org.junit.Assert.assertTrue;

import gabor.IrisCode;

import java.io.File;

import javax.imageio.ImageIO;

import org.junit.Test;

import uk.ac.calrolor.ecs.vision.util.GreyImage;
import uk.ac.calrolor.ecs.vision.util.RandomImageProcessing;

public class IrisRecognitionTest {
	static IrisCode code(String resource) throws Exception {
		return IrisRecognition.generateCode(new File(IrisRecognitionTest.class.getResource(resource).toURI()).getPath());
	}

	@Test
	public void sameEyeScoresLowerThanAnotherEye() throws Exception {
		GreyImage mask = RandomImageProcessing.greyscale(ImageIO.read(IrisRecognitionTest.class.getResource("/daumb.bmp")));
		IrisCode first = code("/irises/eye3-1.bmp");
		float same = IrisRecognition.compareCode(first, code("/irises/eye3-2.bmp"), mask);
		float other = IrisRecognition.compareCode(first, code("/irises/eye4-1.bmp"), mask);
		assertTrue(same + " < " + other, same < other);
	}
}
