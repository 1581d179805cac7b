/*
 * Lists every image the store knows for the current study material and downloads, from the
 * server's storage path, each one not yet on disk. Images are handled one at a time, and an
 * exception on one image is printed before the loop moves on. The material is read from the shared
 * StudyMaterialState when the task runs, not when it is built.
 */
package app.studymaterial.tasks;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;

import com.renrebex.renrebex.R;
import com.renrebex.renrebex.helpers.study_material.StudyImageHelper;
import com.renrebex.renrebex.helpers.study_material.StudyMaterialState;

import app.database.StudyMaterialStore;

import java.net.URL;
import java.net.URLConnection;

/**
 * Saves, in the background, the images of the current material that are not saved yet. GIFs are
 * kept as they are; other images are re-encoded. A failed image is skipped.
 */
public class ImageDownloadTask extends AsyncTask<Void, Void, Void> {
    Context context;

    public ImageDownloadTask(Context context) {
        this.context = context;
    }

    @Override
    protected Void doInBackground(Void... voids) {
        // With no current material there is nothing to fetch, and the task ends at once.
        if (StudyMaterialState.studyMaterial == null) return null;
        StudyImageHelper images = new StudyImageHelper(context);
        String materialId = String.valueOf(StudyMaterialState.studyMaterial.getId());
        for (String image : new StudyMaterialStore(context).getAllImages(materialId)) {
            // Files already saved are skipped, so running the task again fetches only the missing
            // images.
            if (images.fileExists(image)) continue;
            try {
                URLConnection connection = new URL(context.getString(R.string.base_url) + "/storage/study_material/" + image).openConnection();
                connection.setConnectTimeout(5000);
                // Any name containing ".gif" is saved byte for byte, which keeps its animation
                // frames; other images are decoded to a Bitmap and saved through saveBitmap.
                if (image.contains(".gif")) images.saveStream(connection.getInputStream(), image);
                else images.saveBitmap(BitmapFactory.decodeStream(connection.getInputStream()), image);
            } catch (Exception e) {
                // A failed image only stops that image; the remaining ones are still tried.
                e.printStackTrace();
            }
        }
        return null;
    }
}
