/*
 * Runs an eye image through three stages and publishes one image per stage: the input with the
 * found pupil circle in green and the limbus circle in red, the iris unwrapped into a 100x50 grid,
 * and the Gabor iris code drawn as an image. processImage stores each result in a map keyed by
 * stage name and then calls stageDone with that index. getResult reads the same map, and both take
 * the map's lock. visInit must run first, because it creates the map.
 */
import gabor.GaborFilter;
import gabor.IrisCode;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.image.BufferedImage;
import java.util.HashMap;

import uk.ac.calrolor.ecs.vision.iris.IrisLocation;
import uk.ac.calrolor.ecs.vision.iris.IrisLocator;
import uk.ac.calrolor.ecs.vision.iris.Unwrapper;
import uk.ac.calrolor.ecs.vision.util.GreyImage;
import uk.ac.calrolor.ecs.vision.util.RandomImageProcessing;

/**
 * 
 * Applet to demonstrate various stages of IRIS processing.
 * 
 * 
 */
public class IrisApplet extends VisionApplet {
	String[] stages = new String[] { "find iris", "unroll iris", "compare iris" };
	HashMap<String, BufferedImage> store;

	@Override
	protected void visInit() {
		store = new HashMap<String, BufferedImage>();
	}

	@Override
	protected void visDestroy() {

	}

	@Override
	protected String[] getStages() {
		return stages;
	}

	@Override
	protected void processImage(BufferedImage image) {
		IrisLocator il = new IrisLocator();
		// take a copy of the image - JAVA is wonky like that!
		Image scaledImage = image.getScaledInstance(image.getWidth(), image.getHeight(),
				Image.SCALE_FAST);
		BufferedImage scanIris = new BufferedImage(image.getWidth(), image.getHeight(), image.getType());
		Graphics g = scanIris.getGraphics();
		g.drawImage(scaledImage, 0, 0, Color.WHITE, null);
		// The iris is located on the copy, and the circles are drawn on a separate ARGB image, so
		// scanIris reaches the greyscale step without the overlay.
		IrisLocation iLocation = il.findIris(scanIris);
		BufferedImage foundIris = new BufferedImage(image.getWidth(), image.getHeight(),
				BufferedImage.TYPE_INT_ARGB);
		g = foundIris.getGraphics();
		g.drawImage(image, 0, 0, Color.WHITE, null);
		g.setColor(Color.GREEN);
		// drawOval takes a bounding box, so its corner is the centre minus the radius: a pupil at
		// (120,90) with radius 30 gives a 60x60 box at (90,60).
		g.drawOval(iLocation.pupil.x0 - iLocation.pupil.radius, iLocation.pupil.y0 - iLocation.pupil.radius,
				iLocation.pupil.radius * 2, iLocation.pupil.radius * 2);

		g.setColor(Color.RED);

		g.drawOval(iLocation.limbus.x0 - iLocation.limbus.radius, iLocation.limbus.y0 - iLocation.limbus.radius,
				iLocation.limbus.radius * 2, iLocation.limbus.radius * 2);

		synchronized (store) {
			store.put(stages[0], foundIris);
		}
		// The image is stored before stageDone is called, so getResult for this stage already
		// returns it.
		stageDone(0);

		/* time for unroll */
		GreyImage grey = RandomImageProcessing.greyscale(scanIris);
		// unroll
		int[] unrolled = Unwrapper.unwrap(grey, iLocation.pupil, iLocation.limbus, 100, 50);
		BufferedImage unwrapped = Unwrapper.drawImageFromArr(unrolled, 100, 50);

		System.out.println("WIDHBBFOFB = " + this.getWidth());

		// The image is scaled to fit half the applet width and height minus 20 pixels each, so an
		// 800x600 applet gives a 380x280 box.
		unwrapped = RandomImageProcessing.scale(unwrapped, this.getWidth() / 2 - 20, this.getHeight() / 2 - 20).image;
		synchronized (store) {
			store.put(stages[1], unwrapped);
		}
		stageDone(1);

		/* time to gabor... */

		GaborFilter gf = new GaborFilter();
		// This uses the raw unrolled array, not the scaled display image, and passes the same
		// 100x50 size that was given to unwrap.
		IrisCode code = gf.generateCode(unrolled, 100, 50);
		BufferedImage gaborZebra = code.toBufferedImage();

		gaborZebra = RandomImageProcessing.scale(gaborZebra, this.getWidth() / 2 - 20, this.getHeight() / 2 - 20).image;
		synchronized (store) {
			store.put(stages[2], gaborZebra);
		}
		stageDone(2);

	}

	@Override
	protected BufferedImage getResult(int stage) {
		BufferedImage image;
		synchronized (store) {
			image = store.get(stages[stage]);
		}
		return image;
	}
}
