/*
 * Base window for toolbars. It reads the display settings once in its constructor and keeps the
 * collaborators that subclasses need to build buttons. Subclasses decide how buttons are made. The
 * public variants differ only in scaling and in an explicit size, and each takes an IconSet for
 * the art and a ButtonAction for the click. The getters expose the settings read at construction,
 * so a configuration change takes effect only for a newly created window.
 */
package unnamed;

import java.awt.Font;

import javax.swing.ImageIcon;
import javax.swing.JWindow;

import pl.com.galnolix.keyboard.VirtualKeyboard;

/**
 * A toolbar window that makes its icon buttons. Icon size, button style, font and native look
 * come from section [Screen] of pcpos7.conf.
 */
public abstract class IconButtonBase extends JWindow {

    protected final CardPaymentLog log;
    protected final VirtualKeyboard keyboard;
    protected final ResourceProvider resourceProvider;
    protected final ButtonListener buttonListener;
    /**
     * Passed in by the subclass rather than read from the configuration.
     */
    protected final boolean monochrome;
    private final int iconSize;
    private final int buttonStyle;
    private final Font buttonFont;
    private final boolean nativeLook;

    protected IconButtonBase(ScreenConfig screenConfig, CardPaymentLog cardPaymentLog, VirtualKeyboard keyboard,
            ResourceProvider resourceProvider, ButtonListener buttonListener, boolean monochrome) {
        this.log = cardPaymentLog;
        this.keyboard = keyboard;
        this.resourceProvider = resourceProvider;
        this.buttonListener = buttonListener;
        this.monochrome = monochrome;
        // Each read supplies its own default for a missing key: 32 pixel icons, style 0, and a
        // plain 12 point Arial font.
        iconSize = screenConfig.readInt("Screen", "IconSize", 32);
        buttonStyle = screenConfig.readInt("Screen", "ButtonStyle", 0);
        buttonFont = new Font(screenConfig.readString("Screen", "ButtonFontName", "Arial"), Font.PLAIN,
                screenConfig.readInt("Screen", "ButtonFontSize", 12));
        // Any non-zero NativeLook value, such as 1 or 2, turns the native look on, while 0 or a
        // missing key leaves it off.
        nativeLook = screenConfig.readInt("Screen", "NativeLook", 0) != 0;
    }

    public abstract void makeVisible();

    public abstract ToolbarButton createIconButton(IconSet iconSet, ButtonAction action);

    public abstract ToolbarButton createIconButtonUnscaled(IconSet iconSet, ButtonAction action);

    public abstract ToolbarButton createIconButtonOfSize(IconSet iconSet, ButtonAction action, int size);

    protected abstract ToolbarButton createIconButtonScaled(IconSet iconSet, ButtonAction action, boolean scaled);

    public abstract ToolbarButton createButton(ImageIcon icon, ImageIcon rolloverIcon, ButtonAction action);

    public int getIconSize() {
        return iconSize;
    }

    public int getButtonStyle() {
        return buttonStyle;
    }

    public Font getButtonFont() {
        return buttonFont;
    }

    public boolean isNativeLook() {
        return nativeLook;
    }
}
