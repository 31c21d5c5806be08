/*
 * Renders each AnalysedIris list entry as a new white panel holding a 75x75 thumbnail of its iris,
 * captioned with the last '/'-separated part of the iris's string form. Selected cells get a black
 * line border; focus and index are ignored.
 */
import java.awt.Color;
import java.awt.Component;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.ListCellRenderer;

import uk.ac.calrolor.ecs.vision.iris.collections.AnalysedIris;

public class AnalysedIrisRenderer implements ListCellRenderer {
	@Override
	public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected,
			boolean cellHasFocus) {
		AnalysedIris analysed = (AnalysedIris) value;
		JPanel panel = new JPanel();
		panel.setBackground(Color.WHITE);
		JLabel label = new JLabel();
		ImageIcon icon = new ImageIcon(VisionApplet.loadImage(analysed.iris, 75, 75));
		String[] parts = analysed.iris.toString().split("/");
		// The extra non-breaking-space line makes the caption two lines tall, like the caption in
		// ComparedIrisRenderer.
		String name = "<html>" + parts[parts.length - 1] + "<br> &nbsp; </html>";
		label.setVerticalTextPosition(JLabel.BOTTOM);
		label.setHorizontalTextPosition(JLabel.CENTER);
		label.setIcon(icon);
		label.setText(name);
		if (isSelected) {
			label.setBorder(BorderFactory.createLineBorder(Color.BLACK));
		}
		panel.add(label);
		return panel;
	}
}
