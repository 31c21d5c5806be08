/*
 * Drives the iris applet in a frame hosted by AppletViewer, through its buttons and lists. It
 * checks the sizes of the three stage results, that a second start returns while a processor is
 * blocked, and that comparing ranks each capture's partner second. Components are found by walking
 * the container tree, and clicks run on the event thread through invokeAndWait, so each check sees
 * what the listeners did.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.JList;
import javax.swing.ListModel;
import javax.swing.SwingUtilities;

import org.junit.After;
import org.junit.Test;

import uk.ac.calrolor.ecs.vision.iris.collections.AnalysedIris;
import uk.ac.calrolor.ecs.vision.iris.collections.ComparedIrisPair;

public class IrisAppletTest {
	private IrisApplet applet;

	/** Every component of the type under c, in layout order. */
	static <T extends Component> List<T> all(Container c, Class<T> type) {
		List<T> found = new ArrayList<T>();
		for (Component child : c.getComponents()) {
			if (type.isInstance(child)) found.add(type.cast(child));
			// Recursion is depth first, so a match's own matching children follow it in the list,
			// and the index order used by the tests is the layout order.
			if (child instanceof Container) found.addAll(all((Container) child, type));
		}
		return found;
	}

	/**
	 * Clicks every button whose text contains the given text, not just the first one. Nothing
	 * happens if none matches. Each click runs on the event thread, and the call returns only
	 * after its listeners have run.
	 */
	static void click(Container c, String text) throws Exception {
		for (AbstractButton b : all(c, AbstractButton.class))
			if (b.getText().contains(text)) SwingUtilities.invokeAndWait(b::doClick);
	}

	static String name(AnalysedIris iris) {
		// Gives the last path segment, for example "eye3-1.bmp" from a path ending in
		// "/irises/eye3-1.bmp".
		String path = iris.iris.getPath();
		return path.substring(path.lastIndexOf('/') + 1);
	}

	/** Ends by an unchecked exception when it is interrupted. */
	public static class CrashingApplet extends IrisApplet {
		@Override
		protected void processImage(BufferedImage image) {
			// Blocks the processing step for a minute. If the blocking thread is interrupted, the
			// step ends with an unchecked exception instead of returning.
			try { Thread.sleep(60000); }
			catch (InterruptedException e) { throw new IllegalStateException("interrupted"); }
		}
	}

	@After
	public void close() {
		// Disposing a window does not send windowClosing, so the viewer's stop, destroy and
		// EXIT_ON_CLOSE do not run, and the test JVM keeps going.
		for (Window w : Window.getWindows()) w.dispose();
	}

	@Test
	public void startProcessGivesEveryStage() throws Exception {
		applet = (IrisApplet) AppletViewer.open("IrisApplet", 800, 600);
		click(applet, "Start process");
		// Polls every 100 ms for at most 600 rounds (60 s) until the last stage, index 2, has a
		// result.
		for (int i = 0; i < 600 && applet.getResult(2) == null; i++) Thread.sleep(100);
		BufferedImage found = applet.getResult(0), unrolled = applet.getResult(1), code = applet.getResult(2);
		assertNotNull(code);
		assertEquals(160, found.getWidth());
		assertEquals(140, found.getHeight());
		// 100x50 scaled to half the applet's width less 20
		assertEquals(380, unrolled.getWidth());
		// The height is 380 × 50 / 100 = 190, keeping the 2:1 shape of the unrolled iris.
		assertEquals(190, unrolled.getHeight());
		assertEquals(380, code.getWidth());
		assertEquals(190, code.getHeight());

		// Clicking the eye itself outside the compare stage keeps the stage's result
		click(applet, "Find iris");
		List<JList> lists = all(applet, JList.class);
		SwingUtilities.invokeAndWait(() -> lists.get(0).setSelectedIndex(0));
		// The second list in layout order is the ranked list, and here it must hold one entry.
		assertEquals(1, lists.get(1).getModel().getSize());
	}

	@Test
	public void startWhileAProcessorCrashesDoesNotHang() throws Exception {
		// Class.forName needs the nested class's binary name with '$'. The class must be public
		// and static, with a no-argument constructor, for the viewer to create it.
		VisionApplet crashing = (VisionApplet) AppletViewer.open("IrisAppletTest$CrashingApplet", 800, 600);
		click(crashing, "Start process");
		Thread again = new Thread(() -> {
			try { click(crashing, "Start process"); }
			catch (Exception e) { }
		});
		again.start();
		again.join(10000);
		// A thread still alive after the 10 s join means the second start blocked.
		assertFalse(again.isAlive());
	}

	@Test
	public void compareRanksTheOtherCaptureNext() throws Exception {
		applet = (IrisApplet) AppletViewer.open("IrisApplet", 800, 600);
		click(applet, "Compare irises");
		List<JList> lists = all(applet, JList.class);
		JList<?> irises = lists.get(0);
		ListModel<?> ranked = lists.get(1).getModel();
		assertEquals(12, irises.getModel().getSize());
		for (int i = 0; i < 12; i++) {
			// The loop variable changes on every pass, so the lambda needs this effectively final
			// copy.
			final int select = i;
			SwingUtilities.invokeAndWait(() -> irises.setSelectedIndex(select));
			AnalysedIris selected = (AnalysedIris) irises.getModel().getElementAt(i);
			assertEquals(12, ranked.getSize());
			assertEquals(selected, ((ComparedIrisPair) ranked.getElementAt(0)).oneOfMany);
			// eyeN-1 pairs with eyeN-2 and the other way round
			String other = name(selected).replace("-1.", "-x.").replace("-2.", "-1.").replace("-x.", "-2.");
			assertEquals(other, name(((ComparedIrisPair) ranked.getElementAt(1)).oneOfMany));
		}
	}
}
