/*
 * Stand-in for the browser's applet host, which does not run on this JDK: it hosts one applet in
 * a frame and does the host's part (stub, status line, life cycle), nothing more.
 */
import java.applet.Applet;
import java.applet.AppletContext;
import java.applet.AppletStub;
import java.applet.AudioClip;
import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Image;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.InputStream;
import java.net.URL;
import java.util.Collections;
import java.util.Enumeration;
import java.util.Iterator;

import javax.swing.JFrame;
import javax.swing.JLabel;

public class AppletViewer implements AppletStub, AppletContext {
	private final Applet applet;
	private final URL base;
	private final JLabel status = new JLabel(" ");

	private AppletViewer(Applet applet) {
		this.applet = applet;
		base = applet.getClass().getProtectionDomain().getCodeSource().getLocation();
	}

	/** Usage: AppletViewer &lt;applet class&gt; &lt;width&gt; &lt;height&gt; */
	public static void main(String[] args) throws Exception {
		open(args[0], Integer.parseInt(args[1]), Integer.parseInt(args[2]));
	}

	/** Creates the applet, starts it in a frame and returns it. */
	public static Applet open(String className, int width, int height) throws Exception {
		final Applet applet = (Applet) Class.forName(className).getDeclaredConstructor().newInstance();
		AppletViewer viewer = new AppletViewer(applet);
		applet.setStub(viewer);
		applet.setSize(width, height);
		applet.setPreferredSize(new Dimension(width, height));
		JFrame frame = new JFrame(className);
		frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
		frame.addWindowListener(new WindowAdapter() {
			@Override
			public void windowClosing(WindowEvent e) {
				applet.stop();
				applet.destroy();
			}
		});
		frame.add(applet, BorderLayout.CENTER);
		frame.add(viewer.status, BorderLayout.SOUTH);
		applet.init();
		applet.start();
		frame.pack();
		frame.setVisible(true);
		return applet;
	}

	// AppletStub
	public boolean isActive() { return true; }
	public URL getDocumentBase() { return base; }
	public URL getCodeBase() { return base; }
	/**
	 * Always null here, where a browser host returns the page's applet parameters.
	 */
	public String getParameter(String name) { return null; }
	public AppletContext getAppletContext() { return this; }
	public void appletResize(int width, int height) { applet.setSize(width, height); }

	// AppletContext: only the status line is used; the rest has nothing to do here
	public void showStatus(String message) {
		status.setText(message);
	}
	public AudioClip getAudioClip(URL url) { return null; }
	public Image getImage(URL url) { return null; }
	public Applet getApplet(String name) { return null; }
	public Enumeration<Applet> getApplets() { return Collections.enumeration(Collections.singleton(applet)); }
	public void showDocument(URL url) { }
	public void showDocument(URL url, String target) { }
	public void setStream(String key, InputStream stream) { }
	public InputStream getStream(String key) { return null; }
	public Iterator<String> getStreamKeys() { return Collections.emptyIterator(); }
}
