import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import java.awt.Component;
import java.awt.Container;
import java.awt.image.BufferedImage;

import javax.swing.AbstractButton;
import javax.swing.SwingUtilities;

import org.junit.After;
import org.junit.Test;

public class IrisAppletTest {
	private IrisApplet applet;

	/** Finds a button by its text anywhere under the container. */
	static AbstractButton button(Container c, String text) {
		for (Component child : c.getComponents()) {
			if (child instanceof AbstractButton && ((AbstractButton) child).getText().trim().startsWith(text))
				return (AbstractButton) child;
			if (child instanceof Container) {
				AbstractButton found = button((Container) child, text);
				if (found != null) return found;
			}
		}
		return null;
	}

	static IrisApplet startProcess() throws Exception {
		IrisApplet applet = (IrisApplet) AppletViewer.open("IrisApplet", 800, 600);
		SwingUtilities.invokeAndWait(() -> button(applet, "Start process").doClick());
		for (int i = 0; i < 600 && applet.getResult(2) == null; i++) Thread.sleep(100);
		return applet;
	}

	@After
	public void close() {
		if (applet != null) SwingUtilities.getWindowAncestor(applet).dispose();
	}

	@Test
	public void startProcessGivesEveryStage() throws Exception {
		applet = startProcess();
		BufferedImage found = applet.getResult(0), unrolled = applet.getResult(1), code = applet.getResult(2);
		assertNotNull(code);
		assertEquals(160, found.getWidth());
		assertEquals(140, found.getHeight());
		// 100x50 scaled to half the applet's width less 20
		assertEquals(380, unrolled.getWidth());
		assertEquals(190, unrolled.getHeight());
		assertEquals(380, code.getWidth());
		assertEquals(190, code.getHeight());
	}
}
