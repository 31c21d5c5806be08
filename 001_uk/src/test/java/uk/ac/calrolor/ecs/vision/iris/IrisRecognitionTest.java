/*
 * Compares iris codes made from bundled captures, both through the API and through main's printed
 * score, using the daumb.bmp mask.
 */
package uk.ac.calrolor.ecs.vision.iris;

import static org.junit.Assert.assertTrue;

import gabor.IrisCode;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;

import javax.imageio.ImageIO;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import uk.ac.calrolor.ecs.vision.util.GreyImage;
import uk.ac.calrolor.ecs.vision.util.RandomImageProcessing;

public class IrisRecognitionTest {
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	static String path(String resource) throws Exception {
		// Converting through a URI decodes escapes such as %20, giving a file path that
		// generateCode and main can open.
		return new File(IrisRecognitionTest.class.getResource(resource).toURI()).getPath();
	}

	static IrisCode code(String resource) throws Exception {
		return IrisRecognition.generateCode(path(resource));
	}

	@Test
	public void sameEyeScoresLowerThanAnotherEye() throws Exception {
		GreyImage mask = RandomImageProcessing.greyscale(ImageIO.read(IrisRecognitionTest.class.getResource("/daumb.bmp")));
		IrisCode first = code("/irises/eye3-1.bmp");
		float same = IrisRecognition.compareCode(first, code("/irises/eye3-2.bmp"), mask);
		float other = IrisRecognition.compareCode(first, code("/irises/eye4-1.bmp"), mask);
		// A lower score means a closer match. The message shows both scores if the order is wrong.
		assertTrue(same + " < " + other, same < other);
	}

	@Test
	public void mainScalesAMaskOfAnotherSizeOntoTheCode() throws Exception {
		// the mask at half the code's size
		BufferedImage half = new BufferedImage(50, 25, BufferedImage.TYPE_3BYTE_BGR);
		// Draws the mask scaled to 50 × 25, so main has to fit a mask whose size differs from the
		// code's.
		half.getGraphics().drawImage(ImageIO.read(IrisRecognitionTest.class.getResource("/daumb.bmp")), 0, 0, 50, 25, null);
		File mask = folder.newFile("half.bmp");
		ImageIO.write(half, "bmp", mask);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		PrintStream stdout = System.out;
		// Captures main's output. The finally block restores System.out even if main throws.
		System.setOut(new PrintStream(out));
		try { IrisRecognition.main(new String[] { path("/irises/eye3-1.bmp"), path("/irises/eye3-2.bmp"), mask.getPath() }); }
		finally { System.setOut(stdout); }
		// With (?s), the greedy .* crosses lines and removes everything up to the last "Score: ",
		// leaving only the number.
		String score = out.toString().replaceAll("(?s).*Score: ", "").trim();
		assertTrue(score, Float.parseFloat(score) < 0.1f);
	}
}
