/*
 * Stand-in for the old support library's ExifInterface, which Picasso 2.71828 reads when it loads
 * a local (file://) image; the platform's ExifInterface does the work.
 */
package android.support.media;

public class ExifInterface extends android.media.ExifInterface {
    public ExifInterface(String filename) throws java.io.IOException {
        super(filename);
    }
}
