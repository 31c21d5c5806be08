/*
 * Turns an unrolled iris image into a binary code. generateCode rebuilds a 2D array if needed, and
 * applyFilter builds a 17x17 real and imaginary Gabor kernel pair with createKernel. It convolves
 * the image with both through java.awt ConvolveOp. The real response is then thresholded at 127
 * into an IrisCode. rout and iout are instance state written by applyFilter and read by the
 * getters, so a filter run must come before either getter.
 */
package gabor;

import java.awt.image.BufferedImage;
import java.awt.image.BufferedImageOp;
import java.awt.image.ConvolveOp;
import java.awt.image.Kernel;

public class GaborFilter {

	EasyBufferedImage image;
	float[] ikernel;
	float[] rkernel;

	int ksize;

	int[][] rout;
	int[][] iout;

	public static void main(String[] args) {
	}

	public IrisCode generateCode(int[] unrolled1d, int width, int height) {
		int[][] unrolled2d = new int[height][width];
		for (int x = 0; x < width; x++) {
			for (int y = 0; y < height; y++) {
				// Input is row-major, and the y loop flips rows: with width 4 and height 3, index
				// 0 (x 0, y 0) lands in row 2 and index 5 (x 1, y 1) in row 1.
				unrolled2d[height-1-y][x] = unrolled1d[(width)*y+x];
			}
		}

		return generateCode(unrolled2d);
	}

	public IrisCode generateCode(int[][] unrollediris) {
		out("GENERATECODE: Applying Filter...");
		applyFilter(3, 2, unrollediris, 0.2f, 0.05f);
		out("GENERATECODE: ...Getting Result Filter...");
		int[][] realarr = getRealResult();
		out("GENERATECODE: ...Thresholding...");
		boolean[] output = thresholdImageData(realarr);
		out("GENERATECODE: ...Wrapping in IrisCode object...");
		// The code length is width times height, with width taken from the inner array length and
		// height from the outer.
		IrisCode outcode = new IrisCode(output, realarr[0].length, realarr.length);
		out("GENERATECODE: ...DONE - Returning.");
		return outcode;
	}
	
	private void applyFilter(int scale, int orientation, int[][] imagein, float uh, float ul) {
		image = EasyBufferedImage.createImage(imagein);
		int width = image.getWidth();
		int height = image.getHeight();
		// On a too-small image the method returns without writing rout, so generateCode then reads
		// whatever rout held before, which is null on a first run.
		if (height < 3 || width < 3) {
			out("Image should not be smaller than 3x3");
			return;
		}
		createKernel(width, height, scale, orientation, ul, uh);
		out("Building convolution operators...");
		BufferedImageOp realop = new ConvolveOp(new Kernel(ksize, ksize, rkernel));
		BufferedImageOp imaginaryop = new ConvolveOp(new Kernel(ksize, ksize, ikernel));
		out("... starting convolution...");
		// ConvolveOp's default edge handling zero-fills the border where the 17x17 kernel does not
		// fit, an 8-pixel band on each side.
		BufferedImage imaginaryout = imaginaryop.filter(image, null);
		BufferedImage realout = realop.filter(image, null);
		out("...convolution complete");

		EasyBufferedImage realeasy = EasyBufferedImage.createImage(realout);
		EasyBufferedImage imaginaryeasy = EasyBufferedImage.createImage(imaginaryout);

		rout = realeasy.getPixels2D(4);
		iout = imaginaryeasy.getPixels2D(4);
	}

	private int[][] trimArr(int[][] datain) {
		int height = datain[0].length;
		int width = datain.length;

		int xstart = width - 40;
		int xend = width - 20;
		int ystart = 20;
		int yend = height - 20;

		int[][] out = new int[xend - xstart][yend - ystart];
		for (int x = xstart, j = 0; x < xend; x++, j++) {
			for (int y = ystart, k = 0; y < yend; y++, k++) {
				out[j][k] = datain[x][y];
			}
		}

		return out;
	}

	private boolean[] thresholdImageData(int[][] datain) {
		int i = 0;
		int width = datain.length;
		int height = datain[0].length;
		boolean[] out = new boolean[width * height];
		for (int x = 0; x < width; x++) {
			for (int y = 0; y < height; y++) {
				// Above 127 means the upper half of the 0 to 255 range; the bit order follows the
				// outer index, then the inner one.
				if (datain[x][y] > 127) out[i] = true;
				else out[i] = false;
				i++;
			}
		}
		
		return out;
	}

	private void createKernel(int width, int height, int scale, int orientation, float ul, float uh) {
		int side = 8;
		ksize = (2*side) + 1;
		float[][] r2d = new float[ksize][ksize];
		float[][] i2d = new float[ksize][ksize];

		int n = orientation, s = 3;

		out("Generating Filter...");

		// With uh 0.2, ul 0.05 and scale 3, a is 4^(1/2) = 2; scale must exceed 1, or the exponent
		// divides by zero.
		double a = Math.pow((uh / ul), (1.0 / (scale-1)));
		// Since scale equals s here, a^0 is 1 and u0 equals uh, 0.2.
		double u0 = uh / Math.pow(a, scale - s);
		double uvar = ((a - 1) * u0) / ((a + 1) * Math.sqrt(2*Math.log(2)));
		double z = -2 * Math.log(2) * (uvar*uvar) / u0;
		double vvar = Math.tan((Math.PI / (2 * orientation))) * (u0 + z) / Math.sqrt((2 * Math.log(2.0)) - ((z*z) / (uvar*uvar)));
		double xvar = 1 / (2 * Math.PI * uvar);
		double yvar = 1 / (2 * Math.PI * vvar);
		// Orientation 2 gives n 2 and an angle of pi/2, so t1 is about 0 and t2 is 1, rotating the
		// kernel's x axis a quarter turn.
		double t1 = Math.cos((Math.PI / orientation) * (n-1));
		double t2 = Math.sin((Math.PI / orientation) * (n-1));
		for (int x = 0; x < ksize; x++) {
			for (int y = 0; y < ksize; y++) {
				double xd = ((x - side) * t1) + ((y - side) * t2), yd = (-(x - side) * t2) + ((y - side) * t1);
				double g = ((1 / (2 * Math.PI * xvar * yvar)) * Math.pow(a, scale-s)) * Math.exp(-0.5 * ((xd * xd) / (xvar * xvar) + (yd * yd) / (yvar * yvar)));

				// Real and imaginary parts share the Gaussian envelope g and differ only in cosine
				// versus sine of the same carrier.
				r2d[x][y] = (float)(g * Math.cos((2 * Math.PI * u0) * xd));
				i2d[x][y] = (float)(g * Math.sin((2 * Math.PI * u0) * xd));
			}
		}
		
		out("...Converting to 1d Kernel...");	
		float rsum = 0, isum = 0;
		rkernel = new float[ksize * ksize];
		ikernel = new float[ksize * ksize];
		for (int x = 0, i = 0; x < ksize; x++) {
			for (int y = 0; y < ksize; y++) {									
				// Flattened with x as the outer index, so x takes the row role in Kernel's
				// row-major layout.
				rkernel[i] = r2d[x][y];
				rsum += rkernel[i];
				ikernel[i] = i2d[x][y];
				isum += ikernel[i];
				i++;
			}
		} 
		// Normalise the real kernel so its weights sum to one
		for (int i = 0; i  < rkernel.length; i++) {
			rkernel[i] /= rsum;
		}
	}

	private int[][] convolve(int[][] image, float[] kernel, int ksize)
	{        

		double[][] normimage = imageNormalise(image);

		int width = normimage[0].length;
		int height = normimage.length;

		double[][] cimage = new double[width][height];

		for (int x = 0; x < width; x++) {
			for (int y = 0; y < height; y++) {			
				int sum = 0;

				if (x - ksize/2 < 0 || y - ksize/2 < 0 || x + ksize/2 >= width || y + ksize/2 >= height) {
					out("EDGE");
					cimage[x][y] = 0;
					continue;
				}

				int m, l, k;

				m = 0;
				for (k = 0 - ksize/2; k <= ksize/2; k++)
				{
					for (l = 0 - ksize/2; l <= ksize/2; l++)
					{
						sum += normimage[x][y] * kernel[m++];
					}
				}
				cimage[x][y] = sum;
				System.out.println("<" + cimage[x][y] + ">");
			}
		}

		return imageDeNormalise(cimage);
	}        

	private double[][] imageNormalise(int[][] imagein) {
		int width = imagein.length;
		int height = imagein[0].length;

		double[][] imageout = new double[width][height];

		for (int x = 0; x < width; x++) {
			for (int y = 0; y < height; y++) {
				imageout[x][y] = imagein[x][y] / 255.D;
			}
		}

		return imageout;
	}

	/**
	 * Binarizes rather than rescaling: any positive value becomes 255, and zero or negative
	 * becomes 0.
	 */
	private int[][] imageDeNormalise(double[][] arrin) {
		int width = arrin.length;
		int height  = arrin[0].length;

		int[][] imageout = new int[width][height];

		for (int x = 0; x < width; x++) {
			for (int y = 0; y < height; y++) {
				if (arrin[x][y] > 0) {
					imageout[x][y] = 255;
				}
				else {
					imageout[x][y] = 0;
				}
			}
		}

		return imageout;
	}

	private void out(String message) {
		System.out.flush();
		System.out.println(message);
	}



	/**
	 * Returns the rout array itself; it stays null until applyFilter completes.
	 */
	public int[][] getRealResult() {
		return rout;
	}

	public int[][] getImaginaryResult() {
		return iout;
	}
}
