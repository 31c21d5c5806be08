/*
 * Runs the face demo applet and waits for its worker after each change: at start, after switching
 * the training set, and after picking another image. Each time, it checks the status text, the
 * four ranked labels and the best match.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import javax.swing.JLabel;
import javax.swing.SwingUtilities;

import org.junit.Test;

public class faceDemoTest {
	/** Waits for the worker to re-enable the image selector, then for the labels it queued. */
	static void awaitDone(faceDemo applet) throws Exception {
		// Polls every 100 ms for up to 60 s, because the image selector is disabled while the
		// worker runs.
		for (int i = 0; i < 600 && !applet.imSel.isEnabled(); i++) Thread.sleep(100);
		// Each empty invokeAndWait returns only after the events queued before it have been
		// handled.
		SwingUtilities.invokeAndWait(() -> { });
		SwingUtilities.invokeAndWait(() -> { });
		assertTrue(applet.processing.getText().endsWith("Done"));
		int rank = 1;
		for (JLabel match : new JLabel[] { applet.outputLabel, applet.outputLabel2, applet.outputLabel3, applet.outputLabel4 }) {
			// The four labels are numbered "1) " to "4) " in rank order.
			assertTrue(match.getText().startsWith(rank++ + ") "));
			assertNotNull(match.getIcon());
		}
	}

	@Test
	public void matchesAgainAfterTheTrainingSetOrImageChanges() throws Exception {
		faceDemo applet = (faceDemo) AppletViewer.open("faceDemo", 960, 450);
		try {
			awaitDone(applet);
			assertEquals("face1-1.png", faceDemo.result[0].name);

			SwingUtilities.invokeAndWait(() -> {
				applet.trainingSetSel.setSelectedIndex(1);
				// no other set can be chosen while this one trains
				assertFalse(applet.trainingSetSel.isEnabled());
			});
			awaitDone(applet);
			assertEquals(24, faceDemo.result.length);

			SwingUtilities.invokeAndWait(() -> applet.imSel.setSelectedItem("face10-3.png"));
			awaitDone(applet);
			assertEquals("face10-1.png", faceDemo.result[0].name);
		} finally {
			// There is no @After here, so the frame is disposed in finally even when an assertion
			// fails.
			SwingUtilities.getWindowAncestor(applet).dispose();
		}
	}
}
