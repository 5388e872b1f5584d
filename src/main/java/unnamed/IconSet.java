/*
 * Loads two images from the classpath once and hands out freshly scaled square icons on demand, so
 * one set serves buttons of any size.
 */
package unnamed;

import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.IOException;
import java.net.URL;

import javax.imageio.ImageIO;
import javax.swing.ImageIcon;

/**
 * The art of one toolbar button: an image and its rollover image, read from the program's
 * resources. Missing or unreadable art is a blank placeholder image.
 */
public class IconSet {

    private final BufferedImage image;
    private final BufferedImage rolloverImage;

    public IconSet(String imagePath, String rolloverPath) {
        image = load(imagePath);
        rolloverImage = load(rolloverPath);
    }

    /** The image, or the rollover image, scaled to size x size pixels. */
    public ImageIcon getIcon(int size, boolean rollover) {
        // A new ARGB image per call keeps transparency, and bilinear interpolation smooths the
        // resize, for example a 64 pixel source drawn into 32 by 32.
        BufferedImage scaled = new BufferedImage(size, size, BufferedImage.TYPE_INT_ARGB);
        Graphics2D g = scaled.createGraphics();
        g.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR);
        g.drawImage(rollover ? rolloverImage : image, 0, 0, size, size, null);
        g.dispose();
        return new ImageIcon(scaled);
    }

    private static BufferedImage load(String path) {
        // A null path skips the lookup, so a set may lack a rollover image and still get the
        // placeholder.
        URL url = path == null ? null : IconSet.class.getResource(path);
        BufferedImage img = null;
        try {
            if (url != null) {
                img = ImageIO.read(url);
            }
        } catch (IOException ex) {
            // unreadable art counts as missing
        }
        // Because of this 1x1 transparent placeholder, both image fields are always non-null, so
        // getIcon always has an image to draw and missing art scales up to a fully transparent
        // icon.
        return img != null ? img : new BufferedImage(1, 1, BufferedImage.TYPE_INT_ARGB);
    }
}
