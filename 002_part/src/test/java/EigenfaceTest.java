/*
 * Trains eigenfaces on the first capture of four subjects and checks that each subject's third
 * capture is matched to that subject's first capture.
 */
import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class EigenfaceTest {
	@Test
	public void classifyPutsTheSameSubjectFirst() {
		Eigenface eigenface = new Eigenface();
		// Four training images give three eigenfaces, since the mean is subtracted.
		eigenface.train(new String[] { "face1-1.png", "face2-1.png", "face3-1.png", "face4-1.png" });
		for (int subject = 1; subject <= 4; subject++) {
			NameAndNum[] result = eigenface.classify("face" + subject + "-3.png");
			// Classify returns one entry per training image, sorted by distance with the closest
			// first.
			assertEquals(4, result.length);
			assertEquals("face" + subject + "-1.png", result[0].name);
		}
	}
}
