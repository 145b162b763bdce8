/*
 * Turns an image into a flat, row-major int array that is 0 where the pixel's RGB is black and 1
 * elsewhere. loadImage sets the width and height fields, so call it before print, getWidth or
 * getHeight.
 */
package calsavan.util.image;

import java.awt.Image;
import java.awt.image.PixelGrabber;

/**
 * Grabs the pixels of an image as a mask: 0 where the RGB value is black,
 * 1 everywhere else.
 */
public class ImageGrabber {

  Image m_image;

  int[] m_pixels;
  int m_width;
  int m_height;

  public ImageGrabber(Image im) {
    m_image = im;
  }

  public int[] loadImage() throws Exception {
    m_height = m_image.getHeight(null);
    // A height of -1 means the image is still loading, and only then does it block on ForceLoader.
    if ((m_height == -1) && !ForceLoader.forceLoad(m_image)) {
      throw new Exception("Media tracker could not load image");
    }

    // Re-check the size, because the forced load can return without the size being known.
    if ((m_image.getHeight(null) == -1) || (m_image.getWidth(null) == -1)) {
      throw new Exception("Image could not be loaded");
    }

    m_height = m_image.getHeight(null);
    m_width = m_image.getWidth(null);

    m_pixels = new int[ m_width * m_height ];
    if (!(new PixelGrabber(m_image, 0, 0, m_width, m_height, m_pixels, 0, m_width)).grabPixels()) {
      throw new Exception("Image pixels could not be grabbed");
    }

    removeAlpha();
    normalise();

    return m_pixels;
  }

  protected void normalise() {
    for (int i = 0; i < m_pixels.length; i++) {
      if (m_pixels[i] != 0) {
        m_pixels[i] = 1;
      }
    }
  }

  protected void removeAlpha() {
    for (int i = 0; i < m_pixels.length; i++) {
      // Clearing the top byte makes every black pixel 0 whatever its alpha, so 0xFF000000 and
      // 0x00000000 both become 0.
      m_pixels[i] = m_pixels[i] & 0x00FFFFFF;
    }
  }

  public void print() {
    for (int i = 0; i < m_pixels.length; i++) {
      if (i % m_width == 0) {
        System.out.print("\n");
      }
      System.out.print(" " + m_pixels[i]);
    }
    System.out.print("\n");
  }

  public int getWidth() {
    return m_width;
  }

  public int getHeight() {
    return m_height;
  }
}
