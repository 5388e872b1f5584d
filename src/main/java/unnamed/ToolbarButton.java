package unnamed;

import javax.swing.JButton;

/**
 * A button of a toolbar window.
 */
public class ToolbarButton extends JButton {
}
