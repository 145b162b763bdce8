package calsavan.util.image;

import java.awt.Component;
import java.awt.Image;
import java.awt.MediaTracker;

/**
 * Forces an Image to be fully loaded by waiting on a MediaTracker.
 */
class ForceLoader {
  /**
   * Blocks until the image has finished loading.
   * Returns false if the image is null or loading failed.
   */
  public static boolean forceLoad(Image res) {
    if (res == null) {
      return false;
    }

    // MediaTracker requires a Component, although it is otherwise unused here
    Component p = new Component() {};

    MediaTracker mt = new MediaTracker(p);
    mt.addImage(res,1);

    try {
      mt.waitForAll();
    }
    catch (InterruptedException e) {
      // The interrupt is kept for the caller to see.
      Thread.currentThread().interrupt();
    }

    // An interrupted wait is not an error, so this can return true before loading has finished;
    // callers should check the size again.
    return !mt.isErrorAny();
  }
}
