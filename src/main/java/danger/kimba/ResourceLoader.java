package danger.kimba;

import danger.ui.Bitmap;

/**
 * Gives the page engine the sub-resources of a page (images, external scripts) that the browser
 * has loaded. A null result means the resource is not there yet.
 */
public interface ResourceLoader
{
    /** Returned for an image whose load failed, so that it is drawn as broken and not as pending. */
    Bitmap BAD_IMAGE = new Bitmap(1, 1);

    ByteResource getDataAsBytes(String url, boolean ignoreExpiry);

    /**
     * null means the image has not loaded yet, and BAD_IMAGE means the load failed. Test for
     * BAD_IMAGE with ==, since it is one shared bitmap.
     */
    Bitmap getImageAsBitmap(String url, int desiredWidth, int desiredHeight);
}
