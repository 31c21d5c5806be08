/*
 * Builds a Swing applet that loads a fixed list of face images from resources, lets the user pick
 * one probe image and a training list, trains an Eigenface object on that list and shows the first
 * four entries of the classification result with their scores. init loads and scales every probe
 * image, builds the three-column GUI and starts the first run through processImage. processImage
 * locks the selectors and starts a background thread that trains, stores the average, difference
 * and eigenface images in static fields and classifies the probe, while a Swing Timer copies the
 * shared status string into the bottom label. When the thread finishes, it posts a Runnable to the
 * event thread that calls swapintermediateimage and swapMatchImage to refresh the middle and right
 * columns and then re-enables the controls. The radio buttons only switch which stored
 * intermediate images the middle column shows, without retraining.
 */
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Graphics2D;
import java.awt.GridLayout;
import java.awt.Image;
import java.awt.MediaTracker;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.image.BufferedImage;
import java.awt.image.PixelGrabber;
import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;

import javax.swing.AbstractButton;
import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.ImageIcon;
import javax.swing.JApplet;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JSlider;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.Timer;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/** 
 * An applet to perform face recognition.
 * An image is selected from the choice options and compared against a database of training images
 * Closest 4 matches are shown.
 */
public class faceDemo extends JApplet {
	Image edgeImage;
	Image accImage;
	Image outputImage;  //final image
	
	/**
	 * Shared by init and swapMatchImage; every image either of them loads is registered here, so
	 * each waitForAll also waits on all earlier entries.
	 */
	MediaTracker tracker = null;
	PixelGrabber grabber = null;
	int width = 0;
	/**
	 * Set in init from the selected scaled image and used to size every pixel array; processImage
	 * and overlayImage rely on every entry of image having these dimensions, which holds because
	 * each is scaled to 184 by 224.
	 */
	int height = 0;
	
	/** Images that can be matched against the database */
	String fileNames[] = { "face10-3.png", "face15-3.png", "face21-3.png","face26-3.png","face3-3.png","face37-3.png","face6-3.png",
			"face11-3.png","face16-3.png","face2-3.png","face27-3.png","face32-3.png","face38-3.png","face7-3.png",
			"face1-3.png","face17-3.png","face22-3.png","face28-3.png","face33-3.png","face39-3.png","face8-3.png",
			"face12-3.png","face18-3.png","face23-3.png","face29-3.png","face34-3.png","face40-3.png","face9-3.png",
			"face13-3.png","face19-3.png","face24-3.png","face30-3.png","face35-3.png","face4-3.png",
			"face14-3.png","face20-3.png","face25-3.png","face31-3.png","face36-3.png","face5-3.png"
};
	/** Files used in training */
	private String[][] trainingSet;
	
	//timer for updating progress indicator
	Timer timer;

	static final int RADIUS_MIN = 5;
	static final int RADIUS_MAX = 45;
	static final int RADIUS_INIT = 8;

	int radius = RADIUS_INIT;				//initial value
	/**
	 * Index of the selected probe into both fileNames and image; kept in step with imSel by its
	 * listener.
	 */
	int imageNumber = 0;

	/** Current training set being used */
	int trainingSetNumber = 0;
	/** indicates progress in currently running process */
	static int progress = 0;
	
	/** Status string */
	static String status;
	
	/**
	 * Row-major ARGB pixels of the selected probe, replaced on each processImage call; pixel (x,
	 * y) sits at index y * width + x.
	 */
	public int[] orig = null;
	
	
	/**
	 * Parallel to fileNames after the sort in init, so one combo index selects both a name and its
	 * loaded image.
	 */
	Image[] image = new Image[fileNames.length];
	
	JProgressBar progressBar;
	
	//GUI components
	JPanel controlPanel;	//top
	JPanel selectionPanel;	//operation selection
	JPanel imagePanel;		//main center panel
	JPanel progressPanel;	//bottom
	JLabel origLabel;		//input image
	JLabel linesLabel;
	JLabel outputLabel;
	JLabel outputLabel2, outputLabel3, outputLabel4;
	JLabel edgeLabel;		//images in the pipeline
	JLabel comboLabel;
	JLabel radiusLabel;
	JLabel intermediateLabel;
	JLabel middleLabel;	//middle column, changing 
	JLabel processing;
	/** Display of difference images */
	JLabel differenceImages[];
	
	ButtonGroup radiogroup;
	JRadioButton SobelRadio;
	JRadioButton OverlayRadio;
	JRadioButton HystRadio;
	JRadioButton HoughAccRadio;
	JRadioButton AverageRadio;
	JRadioButton DiffRadio;
	JRadioButton EigenRadio;
	
	JScrollPane scrollPane;
	JComboBox imSel;					
	JComboBox trainingSetSel;
	
	JButton nextIm;
	JButton previousIm;
	
	JPanel midPanel;
	JPanel navPanel;
	JPanel middleImPanel;
	
	static final Color FaceAppletBgColour = Color.LIGHT_GRAY;
	static final Color FaceAppletTextColour = Color.BLACK;

	/** Four most-matched images */
	static NameAndNum[] result;

	static sobel sobelObject;
	static nonMaxSuppression nonMaxSuppressionObject;

	static lineHough lineHoughObject;
	static hystThresh hystThreshObject;
	
	/** PCA object */
	static Eigenface eigenFaceObject;
	
	static String intermediateimage;
	static int lines	 =1;

	//images (some unused)
	static Image LinesImage;
	static Image OverlayImage;
	static Image SobelImage;
	static Image MaxSuppImage;
	static Image HystImage;
	static Image HoughAccImage;
	/** Mean face images */
	static BufferedImage AverageFaceImage;
	/** Difference image */	
	static BufferedImage DifferencesImage;
	/** Array of eigenvector images */
	static BufferedImage EigenfacesArray[];
	/** Array of difference images for training set */
	static BufferedImage DiffImArray[];

	/**
	 * Only sizes the first buffer; readAllBytes replaces it with an array of the file's exact
	 * length, so larger files still load whole.
	 */
	private int MAX_IMAGE = 99999;
	private Toolkit tk = Toolkit.getDefaultToolkit();

	static Class cachedClass;
	
	/** For applet mode: initialise, create GUI components */
	@Override
	public void init() {
		setSize(960, 450);
		//sort file names
		Arrays.sort(fileNames);
		tracker = new MediaTracker(this);
		// Each file is read whole into its own buffer.
		for(int i =0;i<fileNames.length;i++){
			// The name is resolved relative to the Eigenface class's package, so the PNGs must sit
			// beside that class on the classpath.
			InputStream res = Eigenface.class.getResourceAsStream(fileNames[i]);
			BufferedInputStream imgStream = res == null ? null : new BufferedInputStream(res);
				int count = 0;
				if (imgStream == null) {
					System.out.println("Image not found: "+fileNames[i]);
					// A missing file ends init here, before any GUI component is built and before
					// processImage runs.
					return;
				} 
				byte buf[] = new byte[MAX_IMAGE];
				try{
					// read in the image file
					buf = imgStream.readAllBytes();
					count = buf.length;
				}
				catch(IOException ieo){
					System.err.println("Can't read stream from file "+ fileNames[i]);
				}
				try{
					//close it
					imgStream.close();
				}
				catch(IOException ieo){
					System.err.println("Can't close file " + fileNames[i]);		
				}
				if (count <= 0) {
					System.err.println("Empty file "+ fileNames[i]);
					}
			    
				image[i] = tk.createImage(buf);
				//add to mediatracker
				tracker.addImage(image[i], 0);
				// Waiting per file makes sure the raw image has decoded before getScaledInstance
				// is called on it.
				try {
					tracker.waitForAll();
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				//scale the images to 184x224
				image[i] =image[i].getScaledInstance(184, 224, Image.SCALE_SMOOTH);
			    // The scaled copy is registered under ID i and loaded by the wait after the loop;
			    // the raw image also stays registered under ID 0.
			    tracker.addImage(image[i],i);
		}
		//wait for loading
		try {
			// After this wait the scaled images can report their size, which init reads further
			// down.
			tracker.waitForAll();
		} catch (InterruptedException e1) {
			System.out.println("error: "+e1);
		}
		Container cont = getContentPane();
		cont.removeAll();
		cont.setBackground(Color.black);
		cont.setLayout(new BorderLayout());
			
		//top panel top label
		controlPanel = new JPanel();
		// Two rows of three cells: the first row takes the three heading labels, the second the
		// training selector panel and then the radio button panel, leaving the last cell empty.
		controlPanel.setLayout(new GridLayout(2,3,0,0));
		controlPanel.setBackground(FaceAppletBgColour);
		controlPanel.setForeground(FaceAppletTextColour);

		//image panel, main display
		imagePanel = new JPanel();
		imagePanel.setBackground(FaceAppletBgColour);
		imagePanel.setLayout(new BorderLayout());

		//bottom panel, contains status label
		progressPanel =  new JPanel();
		progressPanel.setBackground(FaceAppletBgColour);
		progressPanel.setLayout(new GridLayout(2, 1));

		//---creation of buttons, selections etc---
		selectionPanel = new JPanel();
		selectionPanel.setBackground(FaceAppletBgColour);

		comboLabel = new JLabel("Set of Images for Training");
		comboLabel.setHorizontalAlignment(SwingConstants.CENTER);
		comboLabel.setForeground(FaceAppletTextColour);
		controlPanel.add(comboLabel);
		
		intermediateLabel = new JLabel("Intermediate Stages");
		intermediateLabel.setHorizontalAlignment(SwingConstants.CENTER);
		intermediateLabel.setForeground(FaceAppletTextColour);
		controlPanel.add(intermediateLabel);
		
		linesLabel = new JLabel("Matches with Trained Database");
		linesLabel.setHorizontalAlignment(SwingConstants.CENTER);
		linesLabel.setForeground(FaceAppletTextColour);
		controlPanel.add(linesLabel);
		
		processing = new JLabel("Processing...");
		processing.setHorizontalAlignment(JLabel.LEFT);
		progressPanel.add(processing);
		
		// imageNumber is still 0 here, so these read the first sorted image, which is 184 by 224
		// once its scaling has loaded.
		width	=(image[imageNumber].getWidth(null));
		height	=(image[imageNumber].getHeight(null));

		// With two options, getSelectedIndex returns only 0 or 1, so only trainingSet[0] and
		// trainingSet[1] are ever handed to train.
		String trainingOptions[]={"a few images", "most images"};
		trainingSetSel = new JComboBox(trainingOptions);
		// The first three lists name only files ending in "-1.png", apart from the "-3.png"
		// probes; the last list mixes many numbered variants, including some of the probe files
		// themselves.
		trainingSet = new String[4][];
		
		trainingSet[0] = new String[]{"face1-1.png","face2-1.png","face3-1.png","face4-1.png"};
		trainingSet[1] = new String[]{"face10-1.png", "face15-1.png", "face21-1.png",
				"face26-1.png","face3-1.png","face37-1.png","face6-1.png",
				"face11-1.png","face16-1.png","face2-1.png","face27-1.png",
				"face32-1.png","face38-1.png","face22-1.png","face28-1.png","face33-1.png","face39-1.png","face8-1.png",
				"face12-1.png","face18-1.png","face23-1.png","face29-1.png","face34-1.png","face40-1.png"};
		trainingSet[2] = new String[]{"face10-1.png", "face15-1.png", "face21-1.png",
				"face26-1.png","face3-1.png","face37-1.png","face6-1.png",
				"face11-1.png","face16-1.png","face2-1.png","face27-1.png",
				"face32-1.png","face38-1.png","face7-1.png",
				"face1-1.png","face17-1.png","face22-1.png","face28-1.png","face33-1.png","face39-1.png","face8-1.png",
				"face12-1.png","face18-1.png","face23-1.png","face29-1.png","face34-1.png","face40-1.png","face9-1.png",
				"face13-1.png","face19-1.png","face24-1.png","face30-1.png","face35-1.png","face4-1.png",
				"face14-1.png","face20-1.png","face25-1.png","face31-1.png","face36-1.png","face5-1.png"};
		trainingSet[3] = new String[]{"face10-10.png", "face14-7.png", "face19-3.png", "face23-9.png", "face28-5.png", "face33-10.png", "face37-7.png", "face5-3.png", 
				"face10-1.png", "face14-8.png", "face19-4.png", "face2-3.png", "face28-6.png", "face33-1.png", "face37-8.png", "face5-4.png", 
				"face10-2.png", "face14-9.png", "face19-5.png", "face24-10.png", "face28-7.png", "face33-2.png", "face37-9.png", "face5-5.png", 
				"face10-3.png", "face1-4.png", "face19-6.png", "face24-1.png", "face28-8.png", "face33-3.png", "face3-7.png", "face5-6.png", 
				"face10-4.png", "face15-10.png", "face19-7.png", "face24-2.png", "face28-9.png", "face33-4.png", "face38-10.png", "face5-7.png", 
				"face10-5.png", "face15-1.png", "face19-8.png", "face24-3.png", "face2-8.png", "face33-5.png", "face38-1.png", "face5-8.png", 
				"face10-6.png", "face15-2.png", "face19-9.png", "face24-4.png", "face29-10.png", "face33-6.png", "face38-2.png", "face5-9.png", 
				"face10-7.png", "face15-3.png", "face1-9.png", "face24-5.png", "face29-1.png", "face33-7.png", "face38-3.png", 
				"face10-8.png", "face15-4.png", "face24-6.png", "face29-2.png", "face33-8.png", "face38-4.png", 
				"face6-10.png", "face10-9.png", "face15-5.png", "face20-10.png", "face24-7.png", "face29-3.png", "face33-9.png", "face38-5.png", 
				"face6-1.png", "face1-10.png", "face15-6.png", "face20-1.png", "face24-8.png", "face29-4.png", "face3-3.png", "face38-6.png", 
				"face6-2.png", "face11-10.png", "face15-7.png", "face20-2.png", "face24-9.png", "face29-5.png", "face34-10.png", "face38-7.png", 
				"face6-3.png", "face11-1.png", "face15-8.png", "face20-3.png", "face2-4.png", "face29-6.png", "face34-1.png", "face38-8.png", 
				"face6-4.png", "face11-2.png", "face15-9.png", "face20-4.png", "face25-10.png", "face29-7.png", "face34-2.png", "face38-9.png", 
				"face6-5.png", "face11-3.png", "face1-5.png", "face20-5.png", "face25-1.png", "face29-8.png", "face34-3.png", "face3-8.png", 
				"face6-6.png", "face11-4.png", "face16-10.png", "face20-6.png", "face25-2.png", "face29-9.png", "face34-4.png", "face39-10.png", 
				"face6-7.png", "face11-5.png", "face16-1.png", "face20-7.png", "face25-3.png", "face2-9.png", "face34-5.png", "face39-1.png", 
				"face6-8.png", "face11-6.png", "face16-2.png", "face20-8.png", "face25-4.png", "face34-6.png", "face39-2.png", 
				"face6-9.png", "face11-7.png", "face16-3.png", "face20-9.png", "face25-5.png", "face30-10.png", "face34-7.png", "face39-3.png", 
				"face7-10.png", "face11-8.png", "face16-4.png", "face2-10.png", "face25-6.png", "face30-1.png", "face34-8.png", "face39-4.png", 
				"face7-1.png", "face11-9.png", "face16-5.png", "face21-10.png", "face25-7.png", "face30-2.png", "face34-9.png", "face39-5.png", 
				"face7-2.png", "face1-1.png", "face16-6.png", "face21-1.png", "face25-8.png", "face30-3.png", "face3-4.png", "face39-6.png", 
				"face7-3.png", "face12-10.png", "face16-7.png", "face21-2.png", "face25-9.png", "face30-4.png", "face35-10.png", "face39-7.png", 
				"face7-4.png", "face12-1.png", "face16-8.png", "face21-3.png", "face2-5.png", "face30-5.png", "face35-1.png", "face39-8.png", 
				"face7-5.png", "face12-2.png", "face16-9.png", "face21-4.png", "face26-10.png", "face30-6.png", "face35-2.png", "face39-9.png", 
				"face7-6.png", "face12-3.png", "face1-6.png", "face21-5.png", "face26-1.png", "face30-7.png", "face35-3.png", "face3-9.png", 
				"face7-7.png", "face12-4.png", "face17-10.png", "face21-6.png", "face26-2.png", "face30-8.png", "face35-4.png", 
				"face7-8.png", "face12-5.png", "face17-1.png", "face21-7.png", "face26-3.png", "face30-9.png", "face35-5.png", "face40-10.png", 
				"face7-9.png", "face12-6.png", "face17-2.png", "face21-8.png", "face26-4.png", "face3-10.png", "face35-6.png", "face40-1.png", 
				"face8-10.png", "face12-7.png", "face17-3.png", "face21-9.png", "face26-5.png", "face31-10.png", "face35-7.png", "face40-2.png", 
				"face8-1.png", "face12-8.png", "face17-4.png", "face2-1.png", "face26-6.png", "face31-1.png", "face35-8.png", "face40-3.png", 
				"face8-2.png", "face12-9.png", "face17-5.png", "face22-10.png", "face26-7.png", "face31-2.png", "face35-9.png", "face40-4.png", 
				"face8-3.png", "face1-2.png", "face17-6.png", "face22-1.png", "face26-8.png", "face31-3.png", "face3-5.png", "face40-5.png", 
				"face8-4.png", "face13-10.png", "face17-7.png", "face22-2.png", "face26-9.png", "face31-4.png", "face36-10.png", "face40-6.png", 
				"face8-5.png", "face13-1.png", "face17-8.png", "face22-3.png", "face2-6.png", "face31-5.png", "face36-1.png", "face40-7.png", 
				"face8-6.png", "face13-2.png", "face17-9.png", "face22-4.png", "face27-10.png", "face31-6.png", "face36-2.png", "face40-8.png", 
				"face8-7.png", "face13-3.png", "face1-7.png", "face22-5.png", "face27-1.png", "face31-7.png", "face36-3.png", "face40-9.png", 
				"face8-8.png", "face13-4.png", "face18-10.png", "face22-6.png", "face27-2.png", "face31-8.png", "face36-4.png", "face4-10.png", 
				"face8-9.png", "face13-5.png", "face18-1.png", "face22-7.png", "face27-3.png", "face31-9.png", "face36-5.png", "face4-1.png", 
				"face9-10.png", "face13-6.png", "face18-2.png", "face22-8.png", "face27-4.png", "face3-1.png", "face36-6.png", "face4-2.png", 
				"face9-1.png", "face13-7.png", "face18-3.png", "face22-9.png", "face27-5.png", "face32-10.png", "face36-7.png", "face4-3.png", 
				"face9-2.png", "face13-8.png", "face18-4.png", "face2-2.png", "face27-6.png", "face32-1.png", "face36-8.png", "face4-4.png", 
				"face9-3.png", "face13-9.png", "face18-5.png", "face23-10.png", "face27-7.png", "face32-2.png", "face36-9.png", "face4-5.png",  
				"face9-4.png", "face1-3.png", "face18-6.png", "face23-1.png", "face27-8.png", "face32-3.png", "face3-6.png", "face4-6.png", 
				"face9-5.png", "face14-10.png", "face18-7.png", "face23-2.png", "face27-9.png", "face32-4.png", "face37-10.png", "face4-7.png", 
				"face9-6.png", "face14-1.png", "face18-8.png", "face23-3.png", "face2-7.png", "face32-5.png", "face37-1.png", "face4-8.png", 
				"face9-7.png", "face14-2.png", "face18-9.png", "face23-4.png", "face28-10.png", "face32-6.png", "face37-2.png", "face4-9.png", 
				"face9-8.png", "face14-3.png", "face1-8.png", "face23-5.png", "face28-1.png", "face32-7.png", "face37-3.png", 
				"face9-9.png", "face14-4.png", "face19-10.png", "face23-6.png", "face28-2.png", "face32-8.png", "face37-4.png", 
				"face5-10.png", "face14-5.png", "face19-1.png", "face23-7.png", "face28-3.png", "face32-9.png", "face37-5.png", 
				"face5-1.png", "face14-6.png", "face19-2.png", "face23-8.png", "face28-4.png", "face3-2.png", "face37-6.png", "face5-2.png"};
	
		//sort training sets
		Arrays.sort(trainingSet[0]);
		// Each list is sorted in place, so train receives its names in lexicographic order
		// whatever order they are written in above.
		Arrays.sort(trainingSet[1]);
		Arrays.sort(trainingSet[2]);
		Arrays.sort(trainingSet[3]);
		

		
		// Read once for the first run; the listener below keeps it current afterwards.
		trainingSetNumber = trainingSetSel.getSelectedIndex();
		
		trainingSetSel.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e)
			{
				// Picking another list retrains from scratch, since processImage creates a new
				// Eigenface on every call.
				trainingSetNumber=trainingSetSel.getSelectedIndex();
				
				//update images and process
				processImage();
			}
		}
		);
		//panel for the selection boxes
		JPanel trainingSetPanel = new JPanel(new FlowLayout());
		trainingSetPanel.add(trainingSetSel);
		trainingSetPanel.setBackground(FaceAppletBgColour);
		controlPanel.add(trainingSetPanel);

		// Built from the sorted fileNames, so the selected index is also the index into image.
		imSel = new JComboBox(fileNames);
		imageNumber = imSel.getSelectedIndex();
 		
		imSel.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e)
			{
				imageNumber=imSel.getSelectedIndex();
				// The left icon changes at once; the middle and right columns change only when the
				// background run posts its final update.
				origLabel.setIcon(new ImageIcon(image[imageNumber]));
				processImage();
			}
		}
		);

		// Fires every 50 ms and copies the status string set by the worker thread into the label.
		// It is started in processImage and stopped when the worker posts its final update.
		timer = new Timer(50, new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				//update status
				processing.setText("Processing "+status);
			}
		});
		
		// The icon follows the combo's current selection, which is index 0 at this point.
		origLabel = new JLabel("Match this image against DB", new ImageIcon(image[imSel.getSelectedIndex()]), 0);
		origLabel.setVerticalTextPosition(AbstractButton.BOTTOM);
		origLabel.setHorizontalTextPosition(AbstractButton.CENTER);
		origLabel.setForeground(FaceAppletTextColour);
		JPanel origImPanel = new JPanel(new FlowLayout());
		origImPanel.setPreferredSize(new Dimension(320, 120));
		origImPanel.setBackground(FaceAppletBgColour);
		origImPanel.setAlignmentY(BOTTOM_ALIGNMENT);
		origImPanel.add(origLabel);
		origImPanel.add(imSel);
		imagePanel.add(origImPanel, BorderLayout.WEST);
		origLabel.setHorizontalAlignment(SwingConstants.CENTER);
		origLabel.setPreferredSize(new Dimension(250, 300));

		//create middleImPanel to hold middle column
		middleImPanel = new JPanel(new FlowLayout());
		middleImPanel.setPreferredSize(new Dimension(320, 120));
		middleImPanel.setBackground(FaceAppletBgColour);
		// Shows the probe image at first; swapintermediateimage later puts the average face on
		// this label.
		edgeLabel = new JLabel(" ", new ImageIcon(image[imageNumber]), SwingConstants.CENTER);
		edgeLabel.setVerticalTextPosition(AbstractButton.TOP);
		edgeLabel.setHorizontalTextPosition(AbstractButton.CENTER);
		 
		middleLabel = new JLabel(" ", new ImageIcon(image[imageNumber]), SwingConstants.CENTER);
		middleImPanel.add(edgeLabel);
		edgeLabel.setHorizontalAlignment(SwingConstants.CENTER);
		
		// Sized by the last training list, the longest of the four, because the Diff and Eigen
		// views index these labels by the number of difference or eigenface images, which must not
		// exceed this length.
		differenceImages = new JLabel[trainingSet[trainingSet.length-1].length];
		for(int d = 0;d<trainingSet[trainingSet.length-1].length;d++){
			differenceImages[d]=new JLabel(" ");
			differenceImages[d].setVerticalTextPosition(AbstractButton.TOP);
			differenceImages[d].setHorizontalTextPosition(AbstractButton.CENTER);
			middleImPanel.add(differenceImages[d]);
		}
		
		middleImPanel.setSize(200,200);
		middleImPanel.setPreferredSize(new Dimension(200, 200));
		//Create a scrollpane for the image
		scrollPane = new JScrollPane(middleImPanel);
		scrollPane.setBackground(Color.DARK_GRAY);
		scrollPane.setSize(300,200);
		scrollPane.setBorder(BorderFactory.createEmptyBorder());
		scrollPane.setPreferredSize(new Dimension(300, 200));
		scrollPane.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED);
		scrollPane.setBackground(FaceAppletBgColour);
		JPanel scrollPanePanel = new JPanel(new FlowLayout());
		scrollPanePanel.add(scrollPane);
		imagePanel.add(scrollPane, BorderLayout.CENTER);
		System.out.println(scrollPane.getComponentCount()+" scrollpane contents");
		
		//----output image panel
		JPanel resultPanel=new JPanel(new FlowLayout());
		resultPanel.setPreferredSize(new Dimension(250, 300));
		outputLabel = new JLabel(" ", SwingConstants.CENTER);
		outputLabel.setVerticalTextPosition(AbstractButton.BOTTOM);
		outputLabel.setHorizontalTextPosition(AbstractButton.CENTER);
		outputLabel.setForeground(FaceAppletTextColour);
		outputLabel.setHorizontalAlignment(SwingConstants.CENTER);
		outputLabel2 = new JLabel(" ", SwingConstants.CENTER);
		outputLabel2.setVerticalTextPosition(AbstractButton.BOTTOM);
		outputLabel2.setHorizontalTextPosition(AbstractButton.CENTER);
		outputLabel2.setForeground(FaceAppletTextColour);
		outputLabel2.setHorizontalAlignment(SwingConstants.CENTER);
		outputLabel3 = new JLabel(" ", SwingConstants.CENTER);
		outputLabel3.setVerticalTextPosition(AbstractButton.BOTTOM);
		outputLabel3.setHorizontalTextPosition(AbstractButton.CENTER);
		outputLabel3.setForeground(FaceAppletTextColour);
		outputLabel3.setHorizontalAlignment(SwingConstants.CENTER);
		outputLabel4 = new JLabel(" ", SwingConstants.CENTER);
		outputLabel4.setVerticalTextPosition(AbstractButton.BOTTOM);
		outputLabel4.setHorizontalTextPosition(AbstractButton.CENTER);
		outputLabel4.setForeground(FaceAppletTextColour);
		outputLabel4.setHorizontalAlignment(SwingConstants.CENTER);
		
		resultPanel.add(outputLabel);
		resultPanel.add(outputLabel2);
		resultPanel.add(outputLabel3);
		resultPanel.add(outputLabel4);
		resultPanel.setBackground(FaceAppletBgColour);
		imagePanel.add(resultPanel, BorderLayout.EAST);

		//radioButton for Average Face Image
		AverageRadio = new JRadioButton("Average");
		// The action commands, not the button texts, are what swapintermediateimage tests, so
		// "Diff" maps to "Differences" and "Eigen" to "Eigenfaces".
		AverageRadio.setActionCommand("Average");
		AverageRadio.setBackground(FaceAppletBgColour);
		//radioButton for  Differences Image
		DiffRadio = new JRadioButton("Diff");
		DiffRadio.setActionCommand("Differences");
		DiffRadio.setBackground(FaceAppletBgColour);
		
		EigenRadio = new JRadioButton("Eigen");
		EigenRadio.setActionCommand("Eigenfaces");
		EigenRadio.setBackground(FaceAppletBgColour);
		AverageRadio.setSelected(true);

		AverageRadio.setForeground(FaceAppletTextColour);
		DiffRadio.setForeground(FaceAppletTextColour);
		EigenRadio.setForeground(FaceAppletTextColour);

		// Matches the preselected Average button, so the first finished run shows the average
		// face.
		intermediateimage = "Average";

		// The group lets only one of the three buttons be selected at a time.
		radiogroup= new ButtonGroup();
		radiogroup.add(AverageRadio);
		radiogroup.add(DiffRadio);
		radiogroup.add(EigenRadio);

		AverageRadio.addActionListener(new radiolistener());
		DiffRadio.addActionListener(new radiolistener());
		EigenRadio.addActionListener(new radiolistener());

		selectionPanel.add(AverageRadio);
		selectionPanel.add(DiffRadio);
		selectionPanel.add(EigenRadio);
		
		//add to the control panel
		controlPanel.add(selectionPanel);

		//add panels to the frame
		cont.add(controlPanel,BorderLayout.NORTH);
		cont.add(imagePanel,BorderLayout.CENTER);
		cont.add(progressPanel, BorderLayout.SOUTH);

		// The first training run starts before init returns; its images appear only when the
		// worker's posted update runs.
		processImage();
		AverageFaceImage = eigenFaceObject.getAverageImage();
	
	}//end init()

	/**
	 * Records the chosen view from the button's action command and redraws the middle column from
	 * the images the last run stored, without retraining.
	 */
	class radiolistener implements ActionListener
	{
		public void actionPerformed(ActionEvent e)
		{
			intermediateimage=e.getActionCommand();
			swapintermediateimage();
		}

	}//end radiolistener

	class buttonlistener implements ActionListener
	{
		public void actionPerformed(ActionEvent e)
		{
		}

	}//end buttonlistener

	class linesListener implements ChangeListener
	{
		public void stateChanged(ChangeEvent e)
		{
			JSlider source = (JSlider)e.getSource();
			// Acts only once the slider is released, so one drag triggers a single retraining
			// instead of one per intermediate value.
			if(!source.getValueIsAdjusting()){
				System.out.println("lines="+source.getValue());
				lines=source.getValue();
				processImage();
			}
		}
	}//end linesListener
	/**
	 * Each branch posts its label changes with invokeLater, so the call is the same from a
	 * listener or from the worker's final update; the Diff and Eigen branches read DiffImArray and
	 * EigenfacesArray, which the worker sets during a run.
	 */
	private void swapintermediateimage()
	{
		if(intermediateimage=="Average"){
			//show the average image
			SwingUtilities.invokeLater(new Runnable() {
				public void run() {
					//hide the diffImages
					for(int d = 0;d<differenceImages.length;d++){
						differenceImages[d].setVisible(false);
					}
					//show the average
					edgeLabel.setVisible(true);
					// AverageFaceImage is the 184 by 224 RGB copy made in processImage, so it
					// shows at the probe's size.
					edgeLabel.setIcon(new ImageIcon(AverageFaceImage));
				}
			});
		}
		if(intermediateimage=="Differences")
		{
			//show the difference images images
			SwingUtilities.invokeLater(new Runnable() {
				public void run() {
					//hide the average image
					edgeLabel.setVisible(false);
					// Shows as many labels as there are difference images and hides those past that
					// count.
					for(int d = 0;d<DiffImArray.length;d++){
						// Thumbnails are 46 by 56, a quarter of 184 by 224 in each direction, so
						// many fit side by side in the scrolling column.
						differenceImages[d].setIcon(new ImageIcon(DiffImArray[d].getScaledInstance(46,56, Image.SCALE_SMOOTH)));
						differenceImages[d].setVisible(true);
					}
					// Hides labels left from a longer earlier result: if the last run returned 4
					// difference images, labels 4 onward are hidden.
					for(int d = DiffImArray.length;d<differenceImages.length;d++)
						differenceImages[d].setVisible(false);
				}
			});
		}
		if(intermediateimage=="Eigenfaces")
		{
			SwingUtilities.invokeLater(new Runnable() {
				public void run() {
					edgeLabel.setVisible(false);
					for(int d = 0;d<EigenfacesArray.length;d++){
						differenceImages[d].setIcon(new ImageIcon(EigenfacesArray[d].getScaledInstance(46,56, Image.SCALE_SMOOTH)));
						differenceImages[d].setVisible(true);
					}
					for(int d = EigenfacesArray.length;d<differenceImages.length;d++)
						differenceImages[d].setVisible(false);
				}
			});
		}

	}

	/** Show the new set of matched images */
	private void swapMatchImage()
	{
		// The file reads and MediaTracker waits below run on the event thread; result must hold at
		// least four entries, each read by its name and num.
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				// Reloads the four matched files from resources on every update, reading each whole
				// as init does.
				Image images[]=new Image[4];
				for(int i = 0;i<4;i++){
					InputStream res = Eigenface.class.getResourceAsStream(result[i].name);
					BufferedInputStream imgStream = res == null ? null : new BufferedInputStream(res);
				int count = 0;
				// A file that is not found leaves images[i] null and skips the loading steps for
				// it.
				if (imgStream != null) {
				byte buf[] = new byte[MAX_IMAGE];
				try{
					// read in the image file
					buf = imgStream.readAllBytes();
					count = buf.length;
				}
				catch(IOException ieo){
					System.err.println("Can't read stream from file "+ result[i].name);
				}
				try{
					//close it
					imgStream.close();
				}
				catch(IOException ieo){
					System.err.println("Can't close file " + result[i].name);		
				}	
				if (count <= 0) {
					System.err.println("Empty file "+ result[i].name);
				}

				//get image from buffer and add to mediatracker
				images[i] = tk.createImage(buf);
				// Uses the tracker from init, so this wait also covers every image registered
				// there, all of which are already loaded.
				tracker.addImage(images[i], 0);
				try {
					tracker.waitForAll();
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				
			}}
			outputLabel.setIcon(new ImageIcon(images[0]));
			// The score is rounded with Math.rint, which sends halves to the even neighbour: 2.5
			// shows as 2 and 3.5 as 4, before the int cast.
			outputLabel.setText("1) "+(int)Math.rint(result[0].num));
			outputLabel2.setIcon(new ImageIcon(images[1]));
			outputLabel2.setText("2) "+(int)Math.rint(result[1].num));
			outputLabel3.setIcon(new ImageIcon(images[2]));
			outputLabel3.setText("3) "+(int)Math.rint(result[2].num));
			outputLabel4.setIcon(new ImageIcon(images[3]));
			outputLabel4.setText("4) "+(int)Math.rint(result[3].num));
			}
		});
	}//end swapMatchImage

	/** Superimpose selected image on image with lines drawn */
	private int[] overlayImage (int [] input)
	{
		/** image to hold pixels of input image (original image) */
		int[] myImage = new int[width * height];

		// Grabs the current probe's pixels into myImage, so the method returns a new array and
		// leaves orig and input untouched.
		PixelGrabber grabber =new PixelGrabber(image[imageNumber], 0, 0, width, height, myImage , 0, width);
		//grab pixels
		try {
			grabber.grabPixels();
		}
		catch(InterruptedException e2) {
			System.out.println("error: "+e2);
		}
		// input must hold at least width * height values in the same row-major layout as myImage.
		for(int x = 0; x < width; x++)
			//for every pixel:
			for(int y = 0; y < height; y++)
			{
				//if input is positive at this coordinate:
				if((input[y * width + x]&0xFF)>0)
				{
					// 0xFFFF0000 is opaque red in ARGB.
					myImage[y * width + x] = 0xFFFF0000;
				}
			}
		return myImage;
	}//end overlayImage

	/** Train on the selected set and find the four best matches for the selected image */
	private void processImage()
	{


		// A fresh width * height array on each call, filled from the probe chosen by imageNumber.
		orig = new int[width * height];
		PixelGrabber grabber =new PixelGrabber(image[imageNumber], 0, 0, width, height, orig , 0, width);
		//grab pixels
		try {
			grabber.grabPixels();
		}
		catch(InterruptedException e2) {
			System.out.println("error: "+e2);
		}

		// The controls are locked here, and only the Runnable posted by the worker unlocks them,
		// so a second run cannot be started from the GUI while one is going.
		processing.setText("Processing...");

		// The image and training-set selectors and the radio buttons stay disabled until the
		// worker posts its final update, so a second run cannot start from the GUI while one is
		// going.
		imSel.setEnabled(false);
		trainingSetSel.setEnabled(false);
		AverageRadio.setEnabled(false);
		DiffRadio.setEnabled(false);
		EigenRadio.setEnabled(false);

		//instantiate Eigenface object
		eigenFaceObject = new Eigenface();
		//perform train in the background
		timer.start();
		new Thread()
		{
			@Override
			public void run()
			{
				// status is static, written here and read by the timer on the event thread; each
				// assignment names the step about to run.
				status="Average Face";
				//perform PCA
				eigenFaceObject.train(trainingSet[trainingSetNumber]);
				// The average is rescaled to 184 by 224 and copied into an RGB BufferedImage, so
				// the Average view shows it at the probe's size.
				AverageFaceImage = createBufferedImage(eigenFaceObject.getAverageImage().
						getScaledInstance(184, 224, Image.SCALE_SMOOTH), BufferedImage.TYPE_INT_RGB);
				status = "Differences Image";
				DiffImArray=eigenFaceObject.getDiffImages();
				status = "Eigenface Image";
				EigenfacesArray=eigenFaceObject.getEigenfaces();
				status = "Classify";
				//perform classify, then update GUI
				try {
					// classify receives the selected file name, not the pixels in orig; if it
					// throws, result keeps the previous run's value, or null on the first run.
					result=eigenFaceObject.classify(imSel.getSelectedItem().toString());
				} catch (Exception ex) {
					ex.printStackTrace();
				}
				// All Swing changes and the unlocking of the controls go to the event thread in
				// this one Runnable.
				SwingUtilities.invokeLater(new Runnable() {
					public void run() {
						// Both calls post their own Runnables, which run after this one ends, so
						// the controls are unlocked before the middle and right columns redraw.
						swapintermediateimage();
						swapMatchImage();
						status = "Done";
						// Stopping the timer before setting the text keeps it from replacing
						// "Done" with "Processing Done".
						timer.stop();
						processing.setText("Done");
						imSel.setEnabled(true);
						trainingSetSel.setEnabled(true);
						AverageRadio.setEnabled(true);
						DiffRadio.setEnabled(true);
						EigenRadio.setEnabled(true);
						// the run left no control with the focus; give it back so the next click is not spent on it
						imSel.requestFocusInWindow();
					}
				});
			}
		}.start();

	}//end processImage

	// This method returns a buffered image with the contents of an image
	public static BufferedImage createBufferedImage(Image image, int imageType) {
		// image's size must already be known: getWidth(null) and getHeight(null) give -1 for an
		// image still loading, and the BufferedImage constructor rejects that size.
		BufferedImage bi = new BufferedImage(image.getWidth(null), image.getHeight(null), imageType);
		Graphics2D g2 = bi.createGraphics();
		// Draws the source at the origin, so the result has the same size as the source and the
		// requested pixel type.
		g2.drawImage(image, null, null);
		return bi;
	}


}//end file
