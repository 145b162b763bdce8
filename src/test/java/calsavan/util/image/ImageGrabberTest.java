/*
 * Checks that ImageGrabber turns an image into a 0/1 mask, one int per pixel row by row, and
 * reports its size. It covers a BufferedImage handed over directly and a Toolkit image, whose
 * pixels and size are known only after loading.
 */
package calsavan.util.image;

import static org.junit.Assert.*;

import java.awt.Toolkit;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;

import javax.imageio.ImageIO;

import org.junit.Test;

public class ImageGrabberTest
{
    @Test
    public void maskIsZeroForBlackWhateverItsAlphaAndOneElsewhere() throws Exception
    {
        // Only RGB 000000 gives 0: transparent black is still 0, while 0xFF010101 and fully
        // transparent white give 1.
        int[] argb = { 0xFF000000, 0xFFFFFFFF, 0x00000000, 0x80FF0000, 0xFF010101, 0x00FFFFFF };
        BufferedImage img = new BufferedImage(3, 2, BufferedImage.TYPE_INT_ARGB);
        img.setRGB(0, 0, 3, 2, argb, 0, 3);
        ImageGrabber g = new ImageGrabber(img);
        assertArrayEquals(new int[] { 0, 1, 0, 1, 1, 1 }, g.loadImage());
        assertEquals(3, g.getWidth());
        assertEquals(2, g.getHeight());
    }

    @Test
    public void imageOfUnknownSizeIsLoadedFirstAndBrokenDataIsRefused() throws Exception
    {
        BufferedImage img = new BufferedImage(2, 1, BufferedImage.TYPE_INT_RGB);
        img.setRGB(1, 0, 0xFFFFFF);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(img, "png", png);
        Toolkit tk = Toolkit.getDefaultToolkit();
        // Toolkit decodes the PNG bytes asynchronously, so loadImage must wait for the pixels
        // before reading them.
        assertArrayEquals(new int[] { 0, 1 }, new ImageGrabber(tk.createImage(png.toByteArray())).loadImage());

        try {
            // Three bytes are no image format, so loading must throw rather than return a mask.
            new ImageGrabber(tk.createImage(new byte[] { 1, 2, 3 })).loadImage();
            fail("loaded broken image data");
        } catch (Exception expected) {
        }
    }
}
