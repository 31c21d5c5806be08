/*
 * Checks that silo files list every iris with its code. Farming a directory writes feature files
 * and a silo that read back to the same codes. Feature-file naming comes from two system
 * properties, cleared after each test so they cannot leak into the next one.
 */
package uk.ac.calrolor.ecs.vision.iris.collections;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;
import java.util.Vector;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class IrisFarmerTest {
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@After
	public void clearProperties() {
		System.clearProperty("irisrecognition.fv.directoryname");
		System.clearProperty("irisrecognition.fv.end");
	}

	/** Codes by image name. */
	static Map<String, String> codes(Vector<AnalysedIris> irises) {
		// Keyed by file name, so comparing two maps ignores list order. Two irises with the same
		// name would leave only the last one.
		Map<String, String> codes = new HashMap<String, String>();
		for (AnalysedIris i : irises) codes.put(new File(i.iris.getPath()).getName(), i.code.toString());
		return codes;
	}

	@Test
	public void readSiloGivesEveryShippedIris() throws Exception {
		// The second URL is the base that the silo's image entries are resolved against.
		Vector<AnalysedIris> irises = IrisFarmer.readSilo(IrisFarmerTest.class.getResource("/irises/silo.out"),
				IrisFarmerTest.class.getResource("/irises"));
		assertEquals(12, irises.size());
		for (AnalysedIris i : irises) {
			assertTrue(i.iris.getPath().matches(".*/irises/eye[1-6]-[12]\\.bmp"));
			assertEquals(100 * 50, i.code.code.length);
			// Opening the stream proves that each resolved URL points at an existing image.
			i.iris.openStream().close();
		}
	}

	@Test
	public void farmedSiloReadsBackTheSameCodes() throws Exception {
		File dir = folder.newFolder("eyes");
		for (String eye : new String[] { "eye1-1.bmp", "eye2-1.bmp" }) {
			try (InputStream in = IrisFarmerTest.class.getResourceAsStream("/irises/" + eye)) {
				Files.copy(in, new File(dir, eye).toPath());
			}
		}
		// With these values, the feature file for eye1-1.bmp is fv/eye1-1.bmp.fv under the eye
		// directory.
		System.setProperty("irisrecognition.fv.directoryname", "fv");
		System.setProperty("irisrecognition.fv.end", ".fv");
		String silo = dir + "/silo.out";
		Vector<AnalysedIris> farmed = IrisFarmer.farmDirectory(dir.getPath(), silo, true);
		assertTrue(new File(dir, "fv/eye1-1.bmp.fv").isFile());
		Vector<AnalysedIris> read = IrisFarmer.readSilo(new File(silo).toURI().toURL(), new URL("file:" + dir));
		assertEquals(2, read.size());
		assertEquals(codes(farmed), codes(read));
	}

	@Test(expected = IOException.class)
	public void missingPropertyIsAnIOException() throws Exception {
		// Only the file ending is set, so the missing directory-name property must surface as an
		// IOException.
		System.setProperty("irisrecognition.fv.end", ".fv");
		IrisFarmer.farmDirectory(folder.getRoot().getPath(), null, true);
	}
}
