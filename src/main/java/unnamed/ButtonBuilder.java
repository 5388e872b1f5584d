/*
 * Static helpers that make ToolbarButtons, from text or from an action and icon, and then place
 * the text against the icon.
 */
package unnamed;

import javax.swing.ImageIcon;
import javax.swing.SwingConstants;

/**
 * Makes toolbar buttons. The style places the text: 0 under the icon, any other value beside it.
 */
class ButtonBuilder {

    static ToolbarButton createTextButton(String text, int style) {
        ToolbarButton btn = new ToolbarButton();
        btn.setText(text);
        placeText(btn, style);
        return btn;
    }

    static ToolbarButton createIconButton(ImageIcon icon, int style, ButtonAction action) {
        ToolbarButton btn = new ToolbarButton();
        btn.setAction(action);
        // Set after the action, which would clear an icon it does not carry.
        btn.setIcon(icon);
        placeText(btn, style);
        return btn;
    }

    private static void placeText(ToolbarButton btn, int style) {
        // Style 0 puts the text centred below the icon; any other style centres it vertically on
        // the trailing side, to the right of the icon in a left-to-right layout.
        btn.setVerticalTextPosition(style == 0 ? SwingConstants.BOTTOM : SwingConstants.CENTER);
        btn.setHorizontalTextPosition(style == 0 ? SwingConstants.CENTER : SwingConstants.TRAILING);
    }
}
