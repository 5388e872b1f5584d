/*
 * Creates toolbar buttons from icon sets. The icon size is the factory's configured size, a fixed
 * 100, or a size given by the caller. Every creation path ends in createButton. That method falls
 * back to an empty text button when no icon is available and styles the button differently
 * depending on isNativeLook.
 */
package unnamed;

import java.awt.Insets;

import javax.swing.ImageIcon;

import pl.com.galnolix.keyboard.VirtualKeyboard;

public class IconButtonFactory extends IconButtonBase {

    IconButtonFactory(ScreenConfig screenConfig, CardPaymentLog cardPaymentLog, VirtualKeyboard keyboard, ResourceProvider resourceProvider,
            ButtonListener buttonListener, boolean monochrome) {
        super(screenConfig, cardPaymentLog, keyboard, resourceProvider, buttonListener, monochrome);
    }

    @Override
    public void makeVisible() {
        setVisible(true);
    }

    @Override
    public ToolbarButton createIconButton(IconSet iconSet, ButtonAction action) {
        return createIconButtonScaled(iconSet, action, true);
    }

    @Override
    public ToolbarButton createIconButtonUnscaled(IconSet iconSet, ButtonAction action) {
        return createIconButtonScaled(iconSet, action, false);
    }

    @Override
    public ToolbarButton createIconButtonOfSize(IconSet iconSet, ButtonAction action, int size) {
        ImageIcon icon = null;
        ImageIcon rolloverIcon = null;

        if (iconSet != null) {
            icon = iconSet.getIcon(size, false);
            rolloverIcon = iconSet.getIcon(size, true);
        }

        return createButton(icon, rolloverIcon, action);
    }

    @Override
    protected ToolbarButton createIconButtonScaled(IconSet iconSet, ButtonAction action, boolean scaled) {
        // Unscaled requests use 100 as the icon size, while scaled ones use getIconSize.
        int size = 100;
        if (scaled) {
            size = this.getIconSize();
        }

        ImageIcon icon = null;
        ImageIcon rolloverIcon = null;

        // A null icon set leaves both icons null, which makes createButton build a text button
        // with an empty label.
        if (iconSet != null) {
            icon = iconSet.getIcon(size, false);
            rolloverIcon = iconSet.getIcon(size, true);
        }

        return createButton(icon, rolloverIcon, action);
    }

    @Override
    public ToolbarButton createButton(ImageIcon icon, ImageIcon rolloverIcon, ButtonAction action) {
        ToolbarButton btn;
        if (icon == null) {
            btn = ButtonBuilder.createTextButton("", getButtonStyle());
        } else {
            btn = ButtonBuilder.createIconButton(icon, this.getButtonStyle(), action);
        }

        // Outside the native look the button gets a painted border, a margin with 5 on the right
        // and 1 on the other sides, and no filled content area.
        if (this.isNativeLook()) {
        } else {
            btn.setBorderPainted(true);
            btn.setMargin(new Insets(1, 1, 1, 5));
        }

        // The second icon from the set is shown while the button is pressed. Without it the button
        // keeps its default pressed icon.
        if (rolloverIcon != null) {
            btn.setPressedIcon(rolloverIcon);
        }

        if (this.isNativeLook()) {
        } else {
            btn.setContentAreaFilled(false);
        }

        btn.setFont(this.getButtonFont());
        // Not focusable, so clicking it leaves keyboard focus where it was.
        btn.setFocusable(false);
        return btn;

    }

}
