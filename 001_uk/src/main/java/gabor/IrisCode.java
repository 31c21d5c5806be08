/*
 * Holds a binary iris code with its grid size, and converts it to and from a "width,height,bits"
 * string and to a grayscale image.
 */
package gabor;

import java.awt.image.BufferedImage;

public class IrisCode {	
	public int width;
	public int height;
	public boolean[] code;
	
	public IrisCode(boolean[] codein, int widthin, int heightin) {
		code = codein;
		width = widthin;
		height = heightin;
	}
	
	public IrisCode(String strin) {
		// Expects at least three comma-separated fields; any bit character other than '0' reads as
		// true, so toString output round-trips.
		String[] sep = strin.split(",");
		width = Integer.parseInt(sep[0]);
		height = Integer.parseInt(sep[1]);
		code = new boolean[sep[2].length()];
		for (int i = 0; i < sep[2].length(); i++) {
			if (sep[2].charAt(i) == '0') {
				code[i] = false;
			}
			else {
				code[i] = true;
			}
		}
	}
	
	public IrisCode () {
	}

	@Override
	public String toString() {
		String strout = "";
		strout += width + "," + height + ",";
		for (int i = 0; i < code.length; i++) {
			if (code[i]) {
				strout = strout.concat("1");
			}
			else {
				strout = strout.concat("0");
			}
		}
		
		return strout;
	}

	public BufferedImage toBufferedImage() {
		// Each bit becomes 255 when true and 0 when false before width and height go to the image
		// builder.
		int[] ints = new int[code.length];
		for (int i = 0; i < code.length; i++) {
			if (code[i]) {
				ints[i] = 255;
			}
			else {
				ints[i] = 0;
			}
		}
		return EasyBufferedImage.createImage(ints, width, height);
	}
}
