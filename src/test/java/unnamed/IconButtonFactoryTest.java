/*
 * Checks IconButtonFactory, which reads a [Screen] section from a config file written to a
 * temporary directory. It builds ToolbarButtons from an IconSet that holds a normal and a pressed
 * image. The first test covers scaling to IconSize or to an explicit size, the flat look with
 * margin and font size taken from the config, and the transparent placeholder for missing art. The
 * second covers a null icon set, which gives an empty button without an action, and NativeLook,
 * which keeps the default look.
 */
package unnamed;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.image.BufferedImage;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.logging.Logger;

import javax.swing.Icon;
import javax.swing.ImageIcon;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import pl.com.galnolix.keyboard.VirtualKeyboard;

/** Buttons of the toolbar window, under the X display. */
class IconButtonFactoryTest {

    @TempDir
    Path dir;

    final IconSet icons = new IconSet("/unnamed/toolbar.png", "/unnamed/toolbar_r.png");
    /**
     * An action with the text Zapisz and no behaviour; a button built from it takes that text.
     */
    final ButtonAction action = new ButtonAction("Zapisz") {
        @Override
        public void actionPerformed(ActionEvent e) {
        }
    };

    private IconButtonFactory factory(String screen) throws Exception {
        // The config holds only the [Screen] section with the given lines.
        Path conf = Files.writeString(dir.resolve("pcpos7.conf"), "[Screen]\n" + screen);
        return new IconButtonFactory(new ScreenConfig(conf.toString()), new CardPaymentLog(Logger.getLogger("ui")),
                new VirtualKeyboard(), null, null, false);
    }

    private static int rgb(Icon icon) {
        // Reads the top-left pixel as ARGB; the cast requires that the icon wraps a BufferedImage.
        return ((BufferedImage) ((ImageIcon) icon).getImage()).getRGB(0, 0);
    }

    @Test
    void makesButtonsOfTheAskedSizesInOwnLook() throws Exception {
        IconButtonFactory f = factory("IconSize=24\nButtonFontSize=15\n");
        ToolbarButton scaled = f.createIconButton(icons, action);
        assertEquals(24, scaled.getIcon().getIconWidth());
        assertEquals(24, scaled.getPressedIcon().getIconHeight());
        // Opaque red in the normal art and opaque blue in the pressed art show that each state
        // keeps its own image after scaling.
        assertEquals(0xffff0000, rgb(scaled.getIcon()));
        assertEquals(0xff0000ff, rgb(scaled.getPressedIcon()));
        assertSame(action, scaled.getAction());
        assertEquals("Zapisz", scaled.getText());
        // The unscaled button keeps the art's own width of 100, and an explicit size of 40
        // overrides IconSize.
        assertEquals(100, f.createIconButtonUnscaled(icons, action).getIcon().getIconWidth());
        assertEquals(40, f.createIconButtonOfSize(icons, action, 40).getIcon().getIconWidth());
        assertTrue(scaled.isBorderPainted());
        // The flat look: border painted, a wider right margin, no filled content area, no focus,
        // and the font size from ButtonFontSize.
        assertEquals(new Insets(1, 1, 1, 5), scaled.getMargin());
        assertFalse(scaled.isContentAreaFilled());
        assertFalse(scaled.isFocusable());
        assertEquals(15, scaled.getFont().getSize());
        // missing art is a blank placeholder of the asked size
        ImageIcon blank = new IconSet("/unnamed/none.png", null).getIcon(16, false);
        assertEquals(16, blank.getIconWidth());
        // A pixel value of 0 is fully transparent, so the placeholder is blank.
        assertEquals(0, rgb(blank));
        f.makeVisible();
        assertTrue(f.isVisible());
        // Disposed so the window does not outlive the test.
        f.dispose();
    }

    @Test
    void makesEmptyTextButtonWithoutIconAndKeepsNativeLook() throws Exception {
        IconButtonFactory f = factory("NativeLook=1\n");
        ToolbarButton empty = f.createIconButton(null, action);
        assertEquals("", empty.getText());
        assertNull(empty.getIcon());
        // A null icon set leaves out the action as well, so the text is empty rather than the
        // action's text.
        assertNull(empty.getAction());
        assertTrue(empty.isContentAreaFilled());
        // NativeLook=1 keeps the filled content area and a margin other than the flat one, but the
        // button still takes no focus.
        assertFalse(new Insets(1, 1, 1, 5).equals(empty.getMargin()));
        assertFalse(empty.isFocusable());
    }
}
