import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.Arrays;
import java.util.Comparator;

import javax.imageio.ImageIO;

import Jama.EigenvalueDecomposition;
import Jama.Matrix;

/**
 * Face recognition by eigenfaces: the principal components of a training set's differences
 * from its mean face, found through the small M x M matrix of those differences.
 */
public class Eigenface {
	private String[] names;
	private int width, height;
	private double[] mean;
	/** Each training image less the mean, [image][pixel] */
	private double[][] diffs;
	/** Unit-length eigenfaces, largest eigenvalue first, [component][pixel] */
	private double[][] eigenfaces;
	/** Each training image projected into face space, [image][component] */
	private double[][] weights;
	/** Set last in train, so it stays null until training has finished */
	private volatile BufferedImage averageImage;

	/** Computes the mean face, the eigenfaces and the weights of each named training image. */
	public void train(String[] names) {
		this.names = names;
		int m = names.length;
		double[][] faces = new double[m][];
		// load sets width and height on each call, so all images must share the first one's size.
		for (int i = 0; i < m; i++) faces[i] = load(names[i]);
		int n = faces[0].length;

		mean = new double[n];
		for (double[] face : faces)
			for (int p = 0; p < n; p++) mean[p] += face[p] / m;
		diffs = new double[m][n];
		for (int i = 0; i < m; i++)
			for (int p = 0; p < n; p++) diffs[i][p] = faces[i][p] - mean[p];

		// The eigenvectors of A^T A (M x M) give those of A A^T through A
		Matrix small = new Matrix(m, m);
		for (int i = 0; i < m; i++)
			for (int j = 0; j < m; j++) small.set(i, j, dot(diffs[i], diffs[j]));
		EigenvalueDecomposition eig = small.eig();
		final double[] values = eig.getRealEigenvalues();
		Matrix vectors = eig.getV();
		Integer[] order = new Integer[m];
		for (int i = 0; i < m; i++) order[i] = i;
		// Indices sorted by descending eigenvalue, so column order[0] of vectors is the largest.
		Arrays.sort(order, Comparator.comparingDouble(i -> -values[i]));

		// Subtracting the mean leaves at most M-1 components
		eigenfaces = new double[m - 1][n];
		for (int k = 0; k < eigenfaces.length; k++) {
			for (int i = 0; i < m; i++)
				for (int p = 0; p < n; p++) eigenfaces[k][p] += vectors.get(i, order[k]) * diffs[i][p];
			double length = Math.sqrt(dot(eigenfaces[k], eigenfaces[k]));
			// Unit length lets project use plain dot products as coordinates.
			for (int p = 0; p < n; p++) eigenfaces[k][p] /= length;
		}
		weights = new double[m][];
		for (int i = 0; i < m; i++) weights[i] = project(diffs[i]);
		// The volatile write makes every field set above visible to a thread that then reads it as
		// non-null.
		averageImage = toImage(mean);
	}

	/** The mean face, or null until training has finished. */
	public BufferedImage getAverageImage() {
		return averageImage;
	}

	public BufferedImage[] getDiffImages() {
		return toImages(diffs);
	}

	public BufferedImage[] getEigenfaces() {
		return toImages(eigenfaces);
	}

	/** One entry per training image, with its distance in face space from the named image, closest first. */
	public NameAndNum[] classify(String name) {
		double[] face = load(name);
		// train must have run first: mean, names and weights are null before.
		for (int p = 0; p < face.length; p++) face[p] -= mean[p];
		double[] w = project(face);
		NameAndNum[] result = new NameAndNum[names.length];
		for (int i = 0; i < names.length; i++) {
			double sum = 0;
			for (int k = 0; k < w.length; k++) sum += (w[k] - weights[i][k]) * (w[k] - weights[i][k]);
			result[i] = new NameAndNum(names[i], Math.sqrt(sum));
		}
		// Ascending, so the closest comes first; the sort is stable, so equal distances keep
		// training order.
		Arrays.sort(result, Comparator.comparingDouble(r -> r.num));
		return result;
	}

	/** Grey levels of a class-path image, row by row. */
	private double[] load(String name) {
		BufferedImage image;
		try {
			image = ImageIO.read(Eigenface.class.getResourceAsStream(name));
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
		width = image.getWidth();
		height = image.getHeight();
		BufferedImage grey = new BufferedImage(width, height, BufferedImage.TYPE_BYTE_GRAY);
		grey.getGraphics().drawImage(image, 0, 0, null);
		return grey.getRaster().getPixels(0, 0, width, height, (double[]) null);
	}

	private double[] project(double[] diff) {
		double[] w = new double[eigenfaces.length];
		for (int k = 0; k < w.length; k++) w[k] = dot(diff, eigenfaces[k]);
		return w;
	}

	private static double dot(double[] a, double[] b) {
		double sum = 0;
		for (int p = 0; p < a.length; p++) sum += a[p] * b[p];
		return sum;
	}

	private BufferedImage[] toImages(double[][] rows) {
		BufferedImage[] images = new BufferedImage[rows.length];
		for (int i = 0; i < rows.length; i++) images[i] = toImage(rows[i]);
		return images;
	}

	/** Stretches the values to 0-255 for display. */
	private BufferedImage toImage(double[] values) {
		double min = Double.MAX_VALUE, max = -Double.MAX_VALUE;
		for (double v : values) {
			min = Math.min(min, v);
			max = Math.max(max, v);
		}
		// Equal values give scale 0 and a black image; min -50 and max 50 give 2.55, so 0 maps to
		// 128.
		double scale = max > min ? 255 / (max - min) : 0;
		BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_BYTE_GRAY);
		for (int p = 0; p < values.length; p++)
			image.getRaster().setSample(p % width, p / width, 0, (int) Math.round((values[p] - min) * scale));
		return image;
	}
}
