/*
 * Swing component that paints its image shrunk to fit inside its insets, keeping the aspect ratio
 * and centring it. It never enlarges the image, and setImage triggers a repaint.
 */
import java.awt.Graphics;
import java.awt.Insets;
import java.awt.image.BufferedImage;

import javax.swing.JComponent;

class JScalingImage extends JComponent {
	private BufferedImage img = null;

	public JScalingImage() { // empty constructor
	}

	public void setImage(BufferedImage img) {
		this.img = img;
		this.repaint();
	}

	public BufferedImage getImage() {
		return this.img;
	}

	@Override
	protected void paintComponent(Graphics g) {
		super.paintComponent(g);
		if (this.img == null)
			return;
		Insets i = this.getInsets();
		int jw = this.getWidth() - i.left - i.right;
		int jh = this.getHeight() - i.top - i.bottom;
		double w = this.img.getWidth(), h = this.img.getHeight();
		// Each check rescales both sides: a 400x200 image in a 200x200 area becomes 200x100, drawn
		// at offset (0,50).
		if (w > jw) {
			h *= jw / w;
			w = jw;
		}
		if (h > jh) {
			w *= jh / h;
			h = jh;
		}
		int x = (int) ((jw - w) / 2);
		int y = (int) ((jh - h) / 2);
		g.drawImage(img, i.left + x, i.top + y, (int) w, (int) h, null);
	}
}
