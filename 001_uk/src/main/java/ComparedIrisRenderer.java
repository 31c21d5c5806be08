/*
 * Renders each ComparedIrisPair as a white panel with a 75x75 thumbnail of the pair's oneOfMany
 * iris and a centred two-line caption: the name, then the pair's score.
 */
import java.awt.Color;
import java.awt.Component;

import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.ListCellRenderer;

import uk.ac.calrolor.ecs.vision.iris.collections.ComparedIrisPair;

public class ComparedIrisRenderer implements ListCellRenderer {
	@Override
	public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected,
			boolean cellHasFocus) {
		ComparedIrisPair pair = (ComparedIrisPair) value;
		JPanel panel = new JPanel();
		panel.setBackground(Color.WHITE);
		JLabel label = new JLabel();
		ImageIcon icon = new ImageIcon(VisionApplet.loadImage(pair.oneOfMany.iris, 75, 75));
		// For a string form such as a/b/eye1.bmp the last element is eye1.bmp; with no '/' the
		// whole string is kept.
		String[] parts = pair.oneOfMany.iris.toString().split("/");
		String name = "<html><center>" + parts[parts.length - 1] + "<br>";
		name += pair.score + "</center></html>";
		label.setVerticalTextPosition(JLabel.BOTTOM);
		label.setHorizontalTextPosition(JLabel.CENTER);
		label.setIcon(icon);
		label.setText(name);
		panel.add(label);
		return panel;
	}
}
