/*
 * A Swing applet base class that drives an iris-processing pipeline and shows its stages in two
 * side-by-side image lists. init loads a native library through LibManager and builds the GUI, or
 * shows an error page if the library fails to load. The Start and Load buttons first stop any
 * running threads, then start a daemon status-ticker thread and a daemon worker that runs the
 * subclass's processImage and then finishedProcessing. Four radio buttons show a stage result from
 * getResult, or, for the compare stage, list analysed irises read from a silo; picking one lists
 * its comparisons against every iris. The thread references are shared between the event thread
 * and the worker and are guarded by threadlock.
 */
import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.Arrays;
import java.util.Collections;
import java.util.Properties;
import java.util.TreeSet;
import java.util.Vector;

import javax.imageio.ImageIO;
import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.DefaultListCellRenderer;
import javax.swing.DefaultListModel;
import javax.swing.ImageIcon;
import javax.swing.JApplet;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JEditorPane;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JSeparator;
import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.border.EtchedBorder;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.filechooser.FileFilter;

import uk.ac.calrolor.ecs.vision.iris.IrisRecognition;
import uk.ac.calrolor.ecs.vision.iris.collections.AnalysedIris;
import uk.ac.calrolor.ecs.vision.iris.collections.AnalysedIrisComparator;
import uk.ac.calrolor.ecs.vision.iris.collections.ComparedIrisPair;
import uk.ac.calrolor.ecs.vision.iris.collections.IrisFarmer;
import uk.ac.calrolor.ecs.vision.util.GreyImage;
import uk.ac.calrolor.ecs.vision.util.RandomImageProcessing;
import uk.ac.calrolor.ecs.vision.util.ScaledPair;

/**
 * An applet for doing image processing, with a UI consisting of buttons to
 * start processing or load an image, and several radio buttons that let you
 * pick the different stages of the image processing.
 *
 * @see #getStages()
 * @see #processImage(BufferedImage)
 * @see #getResult(int)
 * @see #visInit()
 * @see #visDestroy()
 */
public abstract class VisionApplet extends JApplet
{
	/**
	 * Length of the struts that space the start button, the "or" label and the load button in
	 * their column.
	 */
	private static final int FILENAME_PADDING = 4;
	private static final int PROGRESS_WIDTH = 64;

	/**
	 * Pick files from the local disk!
	 *
	 * @serial
	 */
	private JFileChooser imagechooser;
	/**
	 * Where the filename and frame size goes.
	 *
	 * @serial
	 */
	private JLabel displayfilename;
	/**
	 * Selects which stage's result is shown.
	 *
	 * @serial
	 */
	private JComboBox stageselector;
	/**
	 * The progress bar, set to be indeterminate while busy.
	 *
	 * @serial
	 */
	private JProgressBar busyindicator;
	/**
	 * Displays the original picture.
	 *
	 * @serial
	 */
	private JScalingImage originalimage;
	/**
	 * Displays the modified picture.
	 *
	 * @serial
	 */
	private JScalingImage modifiedimage;

	/**
	 * One radio button per stage; their listeners pass the fixed indices 0 to 3 to
	 * doStageSelected(int), and stageDone rewrites their two-line HTML captions.
	 */
	private JRadioButton findIrisButton;

	private JRadioButton unrollButton;

	private JRadioButton codeButton;

	private JRadioButton compareButton;

	/**
	 * The left list shows the source image icon, or the analysed irises in compare mode; the right
	 * list shows one stage result, or the comparison pairs for the iris picked on the left.
	 */
	private JList origlist;
	private JList modlist;

	/**
	 * Every change to the views is made by clearing and refilling these models, not by replacing
	 * the lists.
	 */
	private DefaultListModel origlistModel;
	private DefaultListModel modlistModel;

	/**
	 * irisvec holds the silo as read; iarr is its array copy after shuffling, and its order
	 * matches origlistModel, so an index selected in origlist indexes iarr directly in
	 * doComparator.
	 */
	private Vector<AnalysedIris> irisvec;
	private AnalysedIris[] iarr;

	/**
	 * Icon of the current source image, put back into the left list whenever a stage 0 to 2 button
	 * is chosen.
	 */
	private ImageIcon origico = null;

	/**
	 * busythread only ticks the status text; workthread runs processImage. Both are replaced on
	 * every start and set back to null by murderThreads and stopBusy.
	 */
	private Thread busythread, workthread;
	/** Lock guarding the thread references. */
	private Object threadlock;

	// **************************************************
	// INITIALIZE AND DESTROY VIRTUAL (OVERRIDEABLE) METHODS
	// **************************************************
	/**
	 * Called when the applet is shutting down.
	 *
	 * @see #destroy()
	 */
	protected void visDestroy()
	{
	}
	/**
	 * Called when the applet is starting up.
	 *
	 * @see #init()
	 */
	protected void visInit()
	{
	}

	// **************************************************
	// ABSTRACT METHODS
	// **************************************************
	/**
	 * Called to return the names of the stages the image processor (in
	 * {@link #processImage(BufferedImage)}) produces.
	 *
	 * @return An array of the stages your image processor produces, in the order
	 *         it produces them.
	 */
	protected abstract String[] getStages();
	/**
	 * Process an image. Exit this function immediately (or throw something)
	 * if {@link Thread#isInterrupted()} returns true. This method is performed
	 * on a background thread, so you need to watch out for interruptions.
	 *
	 * <p>Called from an anonymous worker thread started by
	 * {@link #doStartButton()} or {@link #doLoadButton()}.
	 *
	 * @param input An image buffer that contains the input image to your filter.
	 * @see #doStartButton()
	 * @see #getResult(int)
	 */
	protected abstract void processImage(BufferedImage input);
	/**
	 * Return a certain stage of the result from the image processor
	 * {@link #processImage(BufferedImage)}.
	 *
	 * @param stageid One of the stage indices.
	 * @return A picture of part of the routine your image processor has worked
	 *         through.
	 */
	protected abstract BufferedImage getResult(int stageid);



	// **************************************************
	// APPLET ENTRY POINTS
	// **************************************************
	/**
	 * Initialize the applet, setting up the GUI and loading the FFT library.
	 *
	 * @see #destroy()
	 */
	public final void init()
	{
		// Holds the library load failure text; when non-null the whole GUI is replaced by an error
		// page.
		String broken = null;

		// Load the FFT library, <em>then</em> build our GUI.
		try { LibManager.loadDLL(getCodeBase()); }
		catch (Exception e) { broken = e.toString(); }

		// Created before anything else because murderThreads and stopBusy synchronize on it, and
		// destroy can call them even when the GUI was never built.
		threadlock = new Object();

		// The file chooser is created lazily on the first Load click.
		imagechooser = null;
		if (broken == null) buildGUI();
		else
		{
			// The error page shows the exception's toString so the cause of the load failure is
			// visible in the applet area.
			JEditorPane ta = new JEditorPane("text/html",
					"<p color=\"red\"><strong>Couldn't load FFT library!</strong></p>\n" +
					"<p><tt>" + broken + "</tt></p>");
			ta.setEditable(false);
			getContentPane().add(ta);
		}

		// Exceptions from the subclass hook are swallowed so init still reaches the properties
		// step.
		try	{ visInit(); }
		catch (Exception e) { }

		// Keys from the iris.properties resource are merged into the system properties;
		// doStageSelected(3) reads irisrecognition.fv.silo and irisrecognition.fv.base from there.
		// If the resource is absent the stream is null and nothing is loaded.
		Properties p = System.getProperties();
		try (InputStream strm = VisionApplet.class.getResourceAsStream("iris.properties"))
		{ if (strm != null) p.load(strm); }
		catch (IOException e) { broken = e.getMessage(); }
	}
	/**
	 * Destroy this applet, stopping its threads and releasing the library.
	 *
	 * @see #init()
	 */
	public final void destroy()
	{
		// The worker is interrupted and joined before the subclass cleanup and the library
		// release, so processImage is no longer running when they happen.
		murderThreads();
		visDestroy();
		LibManager.cleanUp();
	}
	/** Kill the (daemon) threads used for this program. */
	private void murderThreads()
	{
		showStatus("Clearing processing threads---work thread...");
		boolean stab = false;
		// The reference is only checked under the lock; interrupt and join happen outside it
		// because the worker's finishedProcessing calls stopBusy, which needs the same lock, so
		// joining while holding it would block both threads.
		synchronized (threadlock) { if (workthread != null) stab = true; }
		if (stab)
		{
			workthread.interrupt();
			try { workthread.join(); }
			catch (InterruptedException e) { }
		}
		// The reference is cleared only when a worker existed; the worker's own finishedProcessing
		// has already stopped the busy thread by then.
		synchronized (threadlock) { if (stab) workthread = null; }

		showStatus("Clearing processing threads---busy thread...");
		// Covers the case with no worker, and otherwise finds the busy thread already gone.
		stopBusy();
	}



	// **************************************************
	// OTHER STUFF
	// **************************************************
	/**
	 * Hook up the LAF and that big mess of components down there, then finally
	 * add it all to this Component.
	 */
	private void buildGUI()
	{
		// Attempt to get a decent look and feel.
		try
		{
			// Use the system look and feel.
			String laf = UIManager.getSystemLookAndFeelClassName();
			// Prefer GTK over Motif.
			if (laf.equals("com.sun.java.swing.plaf.motif.MotifLookAndFeel"))
				laf = "com.sun.java.swing.plaf.gtk.GTKLookAndFeel";
			// On failure the default look and feel stays and only the status message differs.
			UIManager.setLookAndFeel(laf);
			showStatus("Congratulations, Java thinks " +
					"it has de-uglified Swing for you.");
		}
		catch (Exception e)
		{
			showStatus("Hunh, can't set non-ugly look and feel. Oh well.");
		}

		// The CENTER area holds the two image lists side by side; SOUTH holds the control strip
		// with the buttons.
		Container c = getContentPane();
		c.setLayout(new BorderLayout());
		JPanel ppanel;
		c.add(ppanel = new JPanel(), BorderLayout.CENTER);
		ppanel.setLayout(new BoxLayout(ppanel, BoxLayout.X_AXIS));

		origlistModel = new DefaultListModel();
		origlist = new JList(origlistModel);
		// Reacts only to the final selection event, and only when the selected item is an
		// AnalysedIris, which happens just in compare mode; the right list is cleared and refilled
		// with comparisons for that index.
		origlist.addListSelectionListener(new ListSelectionListener()
		{
			public void	valueChanged(ListSelectionEvent e)
			{	if (!e.getValueIsAdjusting())
					if (origlist.getSelectedValue() instanceof AnalysedIris)
					{
						modlistModel.clear();
						doComparator(origlist.getSelectedIndex());
					}
			}

		});
		origlist.setSelectionMode(ListSelectionModel.SINGLE_INTERVAL_SELECTION);
		// HORIZONTAL_WRAP together with a visible row count of -1 lays the items out in rows that
		// fill the available width.
		origlist.setLayoutOrientation(JList.HORIZONTAL_WRAP);
		JScrollPane origlistScroller = new JScrollPane(origlist);
		origlistScroller.setBorder(BorderFactory.createEtchedBorder());
		// Both scrollers get the same large preferred size so the X-axis BoxLayout splits the
		// width evenly between them.
		origlistScroller.setPreferredSize(new Dimension(1000, 1000));
		origlist.setVisibleRowCount(-1);
		ppanel.add(origlistScroller);


		modlistModel = new DefaultListModel();
		modlist = new JList(modlistModel);
		modlist.setSelectionMode(ListSelectionModel.SINGLE_INTERVAL_SELECTION);
		modlist.setLayoutOrientation(JList.HORIZONTAL_WRAP);

		JScrollPane modlistScroller = new JScrollPane(modlist);
		modlistScroller.setBorder(BorderFactory.createEtchedBorder());
		modlist.setVisibleRowCount(-1);
		modlistScroller.setPreferredSize(new Dimension(1000, 1000));
		ppanel.add(modlistScroller);

		JPanel cpanel;
		c.add(cpanel = new JPanel(), BorderLayout.SOUTH);
		cpanel.setLayout(new BoxLayout(cpanel, BoxLayout.X_AXIS));
		cpanel.add(Box.createHorizontalStrut(5));

		JPanel loadstartpanel;
		// BoxLayout ignores the BorderLayout constraint given here, so the sub-panels sit left to
		// right in the order they are added.
		cpanel.add(loadstartpanel = new JPanel(), BorderLayout.CENTER);
		loadstartpanel.setLayout(new BoxLayout(loadstartpanel, BoxLayout.Y_AXIS));

		JButton start = new JButton("Start process");
		start.setAlignmentX(Component.CENTER_ALIGNMENT);
		start.setAlignmentY(Component.CENTER_ALIGNMENT);
		loadstartpanel.add(start);
		start.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e) { doStartButton(); }
		});

		loadstartpanel.add(Box.createVerticalStrut(FILENAME_PADDING));

		JLabel or = new JLabel("or");
		or.setAlignmentX(Component.CENTER_ALIGNMENT);
		or.setAlignmentY(Component.CENTER_ALIGNMENT);
		loadstartpanel.add(or);

		loadstartpanel.add(Box.createVerticalStrut(FILENAME_PADDING));
		JButton load = new JButton("  Load image  ");
		load.setAlignmentX(Component.CENTER_ALIGNMENT);
		load.setAlignmentY(Component.CENTER_ALIGNMENT);
		loadstartpanel.add(load);
		load.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e) { doLoadButton(); }
		});

		// LEAVING A GAP
		cpanel.add(Box.createHorizontalStrut(5));

		JPanel buttonpanel;
		cpanel.add(buttonpanel = new JPanel(), BorderLayout.EAST);
		buttonpanel.setBorder(BorderFactory.createEtchedBorder(EtchedBorder.LOWERED));
		buttonpanel.setLayout(new BoxLayout(buttonpanel, BoxLayout.X_AXIS));
		// The captions are HTML so the stage name and its state sit on two centred lines;
		// stageDone replaces them in the same format.
		findIrisButton = new JRadioButton(
				"<html><center>Find iris" + "<br>(Stopped)</center></html>",

				createImageIcon("findiris1.png"));
		unrollButton = new JRadioButton(
				"<html><center>Unroll iris" + "<br>(Stopped)</center></html>",
				createImageIcon("unroll1.png"));

		codeButton = new JRadioButton("<html><center>Iris code" + "<br>(Stopped)</center></html>",
				createImageIcon("code1.png"));
		compareButton = new JRadioButton(
				"<html><center>Compare irises" + "<br>(Stopped)</center></html>",
				createImageIcon("compare1.png"));

		// Text goes below the icon, and the second icon is shown while the button is selected.
		findIrisButton.setVerticalTextPosition(SwingConstants.BOTTOM);
		findIrisButton.setHorizontalTextPosition(SwingConstants.CENTER);
		findIrisButton.setSelectedIcon(createImageIcon("findiris2.png"));
		findIrisButton.setFocusPainted(true);

		unrollButton.setVerticalTextPosition(SwingConstants.BOTTOM);
		unrollButton.setHorizontalTextPosition(SwingConstants.CENTER);
		unrollButton.setSelectedIcon(createImageIcon("unroll2.png"));
		unrollButton.setFocusPainted(true);

		codeButton.setVerticalTextPosition(SwingConstants.BOTTOM);
		codeButton.setHorizontalTextPosition(SwingConstants.CENTER);
		codeButton.setSelectedIcon(createImageIcon("code2.png"));
		codeButton.setFocusPainted(true);

		compareButton.setVerticalTextPosition(SwingConstants.BOTTOM);
		compareButton.setHorizontalTextPosition(SwingConstants.CENTER);
		compareButton.setSelectedIcon(createImageIcon("compare2.png"));
		compareButton.setFocusPainted(true);

		// The fixed indices are the stage numbers passed on to getResult, except 3, which switches
		// both lists to comparison mode.
		findIrisButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) { doStageSelected(0); }});
		unrollButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) { doStageSelected(1); }});
		codeButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) { doStageSelected(2); }});
		compareButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) { doStageSelected(3); }});

 		// The group keeps exactly one stage button selected at a time.
 		ButtonGroup group = new ButtonGroup();
		group.add(findIrisButton);
		group.add(unrollButton);
		group.add(codeButton);
		group.add(compareButton);

		JLabel arrow = new JLabel();
		arrow.setIcon(createImageIcon("arrow.gif"));
		JLabel arrow2 = new JLabel();
		arrow2.setIcon(createImageIcon("arrow.gif"));

		buttonpanel.add(findIrisButton);
		loadstartpanel.add(Box.createHorizontalStrut(FILENAME_PADDING));
		buttonpanel.add(arrow);
		loadstartpanel.add(Box.createHorizontalStrut(FILENAME_PADDING));
		buttonpanel.add(unrollButton);
		loadstartpanel.add(Box.createHorizontalStrut(FILENAME_PADDING));
		buttonpanel.add(arrow2);
		loadstartpanel.add(Box.createHorizontalStrut(FILENAME_PADDING));
		buttonpanel.add(codeButton);
		loadstartpanel.add(Box.createHorizontalStrut(FILENAME_PADDING));
		buttonpanel.add(new JSeparator(SwingConstants.VERTICAL));
		loadstartpanel.add(Box.createHorizontalStrut(FILENAME_PADDING));
		buttonpanel.add(compareButton);

		// At startup the left list shows the bundled iris.bmp, the same image the Start button
		// processes.
		origico = new ImageIcon(loadImage(VisionApplet.class.getResource("iris.bmp")));

		origlistModel.addElement(origico);

		// doStartButton, doLoadButton and stopBusy switch this bar between indeterminate and idle.
		busyindicator = new JProgressBar();
	}
    /**
     * Looks the path up as a resource relative to this class; if no resource is found, the
     * ImageIcon(String) constructor treats the path as a file name instead. Both the path and the
     * resolved URL are printed to standard output.
     */
    protected static ImageIcon createImageIcon(String path)
    {
    	System.out.println(path);
        java.net.URL imgURL = VisionApplet.class.getResource(path);
        System.out.println("imgURL = " + imgURL);
        if (imgURL != null) return new ImageIcon(imgURL);
        else
        {
           return new ImageIcon(path);
        }
    }
	/**
	 * Processes the bundled iris.bmp. Old threads are stopped first because an old worker's
	 * finishedProcessing would otherwise run stopBusy and interrupt the new busy thread, clearing
	 * its reference.
	 */
	private void doStartButton()
	{
		showStatus("Clearing processing threads...");
		murderThreads();
		busyindicator.setIndeterminate(true);
		busyindicator.setString("Busy...");
		// The anonymous Runnable needs the applet itself to call showStatus.
		final VisionApplet thisapplet = this;
		busythread = new Thread(new Runnable()
			{
				private String dots;
				public void run()
				{
					dots = "";
					try
					{
						// Cycles the status through "Working", "Working.", "Working.." and
						// "Working...", one second each; the fourth dot makes the length 4, which
						// resets it to "". The loop ends only when an interrupt arrives during
						// sleep.
						for (;;)
						{
							thisapplet.showStatus("Working" + dots);
							Thread.sleep(1000);
							dots += ".";
							if (dots.length() > 3) dots = "";
						}
					}
					catch (InterruptedException e) { }
				}
			}, "Busy indicator");
		// Both threads are daemons so they never keep the JVM alive on their own.
		busythread.setDaemon(true);
		workthread = new Thread(new Runnable()
			{
				public void run()
				{
					try
					{
						processImage(loadImage(VisionApplet.class.getResource("iris.bmp")));
					}
					// Interruption ends processing by an exception, which is
					// not reported.
					catch (Throwable e)
					{	if (e instanceof InterruptedException) ;
						else
						{
							e.printStackTrace();
							// Shown from the event thread, which may be joining this worker.
							SwingUtilities.invokeLater(new Runnable() { public void run() {
							JOptionPane.showMessageDialog(null,
									"Image processor crashed: (" + e.toString() + ").",
									"Processing failed", JOptionPane.ERROR_MESSAGE);
							}});
						}
					}
					// Reached after success and after any reported or silent failure, so the
					// ticker is always stopped when the worker ends.
					finishedProcessing();
				}
			}, "Image processor");
		workthread.setDaemon(true);

		// Marks Find iris as executing, the next two stages as waiting and Compare as stopped
		// before the threads start.
		stageDone(-1);
		// setSelected does not fire the action listener, so this only marks the first stage as
		// current.
		findIrisButton.setSelected(true);

		showStatus("Starting processing threads...");
		// The ticker starts before the worker, so a worker that finishes at once still finds a
		// busy thread to stop.
		busythread.start(); workthread.start();
		showStatus("Threads started");
	}

	/**
	 * Builds a mask by scaling daumb.bmp against the selected iris's code, then pairs that iris
	 * with every iris in iarr, itself included. The TreeSet orders the pairs with
	 * AnalysedIrisComparator and drops any pair that compares equal to one already present. Any
	 * exception is printed; since the list is only filled after the set is complete, an early
	 * failure leaves the right list empty.
	 */
	private void doComparator(int select)
	{
		try
		{
			GreyImage gi = IrisRecognition.scaleMask(loadImage(VisionApplet.class.getResource("daumb.bmp")),
					iarr[select].code);

			AnalysedIrisComparator aic = new AnalysedIrisComparator();
			TreeSet<ComparedIrisPair> ts = new TreeSet<ComparedIrisPair>(aic);
			for (AnalysedIris i : iarr)
			{
				ComparedIrisPair p = new ComparedIrisPair(iarr[select], i, gi);
				ts.add(p);
			}

			for (ComparedIrisPair i : ts) modlistModel.addElement(i);

		}catch(Exception e){e.printStackTrace();}
	}

	private void doLoadButton()
	{
		if (imagechooser == null) imagechooser = new JFileChooser();
		// The filter accepts every file, so unsupported formats are caught only by loadImage's
		// dialog.
		imagechooser.setFileFilter(new FileFilter()
		{
			public boolean accept(File f) { return true; }
			public String getDescription() { return "All your files"; }
		});

		int ret = imagechooser.showOpenDialog(this);
		if (ret == JFileChooser.APPROVE_OPTION)
		{
			File f = imagechooser.getSelectedFile();
			final BufferedImage img = loadImage(f);
			// When the image can't be read, loadImage has already shown a dialog and the current
			// views and threads are left as they were.
			if (img != null)
			{
				final VisionApplet thisapplet = this;
				origlistModel.clear();
				modlistModel.clear();
				findIrisButton.setSelected(true);
				// Plain renderers undo the iris renderers that compare mode installs, so the image
				// icons draw normally.
				origlist.setCellRenderer(new DefaultListCellRenderer());
				modlist.setCellRenderer(new DefaultListCellRenderer());
				origico = new ImageIcon(loadImage(f));
				origlistModel.addElement(origico);

				showStatus("Clearing processing threads...");
				// Same ordering as in doStartButton: the old threads are stopped before the new
				// references are assigned.
				murderThreads();
				busyindicator.setIndeterminate(true);
				busyindicator.setString("Busy...");
				busythread = new Thread(new Runnable()
					{
						private String dots;
						public void run()
						{
							dots = "";
							try
							{
								for (;;)
								{
									thisapplet.showStatus("Working" + dots);
									Thread.sleep(1000);
									dots += ".";
									if (dots.length() > 3) dots = "";
								}
							}
							catch (InterruptedException e) { }
						}
					}, "Busy indicator");
				busythread.setDaemon(true);
				workthread = new Thread(new Runnable()
					{
						public void run()
						{
							try
							{
								// img is final so the worker can capture the image that was read
								// on the event thread.
								processImage(img);
							}
							// Interruption ends processing by an exception, which is
							// not reported.
							catch (Throwable e)
							{	if (e instanceof InterruptedException) ;
								else
								{
									e.printStackTrace();
									SwingUtilities.invokeLater(new Runnable() { public void run() {
									JOptionPane.showMessageDialog(null,
											"Image processor crashed: (" + e.toString() + ").",
											"Processing failed", JOptionPane.ERROR_MESSAGE);
									}});
								}
							}
							finishedProcessing();
						}
					}, "Image processor");
				workthread.setDaemon(true);

				stageDone(-1);

				showStatus("Starting processing threads...");
				busythread.start(); workthread.start();
				showStatus("Threads started");

			}
		}
	}

	/**
	 * Shows the result for the stage picked in stageselector in modifiedimage, but only once
	 * originalimage holds a picture.
	 */
	private void doStageSelected()
	{
		if (originalimage.getImage() != null)
			modifiedimage.setImage(getResult(stageselector.getSelectedIndex()));
	}


	/**
	 * Stage 3 replaces both lists with silo irises and comparison renderers; any other stage shows
	 * the source icon on the left and that stage's getResult on the right.
	 */
	private void doStageSelected(int stage)
	{	if (origlistModel.getSize() != 0 || origlistModel.getSize() == 0)
		{
			if (stage == 3)
			{
				origlistModel.clear();
				modlistModel.clear();
				origlist.setCellRenderer(new AnalysedIrisRenderer());
				modlist.setCellRenderer(new ComparedIrisRenderer());
				try
				{
					String strsilo = System.getProperty("irisrecognition.fv.silo");

					// Returning here leaves both lists empty, but with the iris renderers already
					// installed.
					if(strsilo == null || strsilo.length() == 0) return;

					// Both property values are resolved as resources relative to this class, not
					// as file paths.
					URL silo = VisionApplet.class.getResource(strsilo);


					String strbase = System.getProperty("irisrecognition.fv.base");

					if(strbase == null || strbase.length() == 0) return;

					System.out.println("Base: " + strbase);
					System.out.println("Silo: " + strsilo);

					URL base = VisionApplet.class.getResource(strbase);

					System.out.println("Base URL: " + base);
					System.out.println("Silo URL: " + silo);

					irisvec = IrisFarmer.readSilo(silo, base);

					iarr = new AnalysedIris[irisvec.size()];
					// toArray fills the pre-sized array in place and returns it.
					iarr = irisvec.toArray(iarr);

					// Show the irises in random order.
					Collections.shuffle(Arrays.asList(iarr));
					for (AnalysedIris i : iarr) origlistModel.addElement(i);

				} catch (IOException ex) { ex.printStackTrace(); }

			}
			else // stage != 3
			{
				modlistModel.clear();
				origlistModel.clear();
				origlist.setCellRenderer(new DefaultListCellRenderer());
				modlist.setCellRenderer(new DefaultListCellRenderer());
				origlistModel.addElement(origico);
				// getResult's image is wrapped in an icon so the plain renderer can draw it in the
				// list.
				modlistModel.addElement(new ImageIcon(getResult(stage)));
			}

		}
	}

	/**
	 * Uses the same check-then-act-outside-the-lock pattern as murderThreads; join returns once
	 * the ticker's sleep is interrupted and its loop exits.
	 */
	private void stopBusy()
	{
		boolean stab = false;
		synchronized (threadlock) { if (busythread != null) stab = true; }
		if (stab)
		{
			busythread.interrupt();
			try { busythread.join(); }
			catch (InterruptedException e) { }
		}
		synchronized (threadlock) { if (stab) busythread = null; }

		// Puts the bar back to its idle state with no busy text.
		busyindicator.setIndeterminate(false);
		busyindicator.setString(null);

	}
	/**
	 * Call when your processing algorithm finishes. Know that this method is
	 * called on a background thread.
	 */
	protected void finishedProcessing()
	{
		// Runs on the worker thread at the end of both processing paths.
		stopBusy();
		showStatus("Finished processing image");
	}
	/** Reads an image file, reporting failures in a dialog. */
	private BufferedImage loadImage(File imgfile)
	{
		try
		{
			BufferedImage img = ImageIO.read(imgfile);
			if (img == null)
				JOptionPane.showMessageDialog(null,
						"Unsupported image format.",
						"Load failed", JOptionPane.WARNING_MESSAGE);
			return img;
		}
		catch (IOException e)
		{
			JOptionPane.showMessageDialog(null,
					"Can't load that: " + e.toString() + ".",
					"Load failed", JOptionPane.ERROR_MESSAGE);
			return null;
		}

	}
	/**
	 * Reads the image and scales it to w by h with RandomImageProcessing.scale, keeping only the
	 * image from the returned ScaledPair; the null check applies to that scaled image.
	 */
	public static BufferedImage loadImage(URL imgfile, int w, int h)
	{
		try
		{
			BufferedImage img = ImageIO.read(imgfile);
			ScaledPair sp = RandomImageProcessing.scale(img, w, h );
			img = sp.image;
			if (img == null)
				JOptionPane.showMessageDialog(null,
						"Unsupported image format.",
						"Load failed", JOptionPane.WARNING_MESSAGE);
			return img;
		}
		catch (IOException e)
		{
			JOptionPane.showMessageDialog(null,
					"Can't load that: " + e.toString() + ".",
					"Load failed", JOptionPane.ERROR_MESSAGE);
			return null;
		}

	}
	/**
	 * Same handling as the File overload, used for class-path resources such as iris.bmp and
	 * daumb.bmp.
	 */
	private BufferedImage loadImage(URL imgfile)
	{
		try
		{
			BufferedImage img = ImageIO.read(imgfile);
			if (img == null)
				JOptionPane.showMessageDialog(null,
						"Unsupported image format.",
						"Load failed", JOptionPane.WARNING_MESSAGE);
			return img;
		}
		catch (IOException e)
		{
			JOptionPane.showMessageDialog(null,
					"Can't load that: " + e.toString() + ".",
					"Load failed", JOptionPane.ERROR_MESSAGE);
			return null;
		}

	}
	/**
	 * Maps the last finished stage to the four captions: -1 means processing is starting; 0 to 2
	 * mark every stage up to that one Done and the next one Executing; 3 marks only Compare Done;
	 * any other value sets all four to Stopped. For example, stage 1 gives Find iris Done, Unroll
	 * iris Done, Iris code Executing and Compare Stopped.
	 */
	public void stageDone(int stage)
	{
		String findiris =  "<html><center>Find iris" + "<br>";
		String unroll =  "<html><center>Unroll iris" + "<br>";
		String iriscode =  "<html><center>Iris code" + "<br>";
		String compare =  "<html><center>Compare irises" + "<br>";


		if (stage == -1)
		{
			findiris += "(Executing)</center></html>";
			unroll += "(Waiting)</center></html>";
			iriscode += "(Waiting)</center></html>";
			compare += "(Stopped)</center></html>";
		}
		else if (stage == 0)
		{
			findiris += "(Done)</center></html>";
			unroll += "(Executing)</center></html>";
			iriscode += "(Waiting)</center></html>";
			compare += "(Stopped)</center></html>";
		}
		else if (stage == 1)
		{
			findiris += "(Done)</center></html>";
			unroll += "(Done)</center></html>";
			iriscode += "(Executing)</center></html>";
			compare += "(Stopped)</center></html>";
		}
		else if (stage == 2)
		{
			findiris += "(Done)</center></html>";
			unroll += "(Done)</center></html>";
			iriscode += "(Done)</center></html>";
			compare += "(Stopped)</center></html>";
		}
		else if (stage == 3)
		{
			findiris += "(Stopped)</center></html>";
			unroll += "(Stopped)</center></html>";
			iriscode += "(Stopped)</center></html>";
			compare += "(Done)</center></html>";
		}
		else
		{
			findiris += "(Stopped)</center></html>";
			unroll += "(Stopped)</center></html>";
			iriscode += "(Stopped)</center></html>";
			compare += "(Stopped)</center></html>";
		}

		findIrisButton.setText(findiris);
		unrollButton.setText(unroll);
		codeButton.setText(iriscode);
		compareButton.setText(compare);

	}


}
