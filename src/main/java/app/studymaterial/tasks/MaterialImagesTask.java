/*
 * Counts the images stored for the current material in the background, then asks the user on the
 * UI thread whether to download them. doInBackground fills imageUrls from the local store, and
 * onPostExecute uses that list to choose the dialog. An empty list gives a plain notice, and
 * otherwise the user can cancel or download all, which hands the list to the image helper.
 */
package app.studymaterial.tasks;

import android.content.DialogInterface;
import android.os.AsyncTask;

import com.renrebex.renrebex.activities.study_material.MaterialDetail;
import com.renrebex.renrebex.helpers.study_material.StudyImageHelper;

import app.database.StudyMaterialStore;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class MaterialImagesTask extends AsyncTask<Void, Void, String> {

     WeakReference<MaterialDetail> detailRef;
     /**
      * Filled in doInBackground and read later in onPostExecute and downloadAllImages, so it is
      * null until the background step has run.
      */
     ArrayList<String> imageUrls;

     public MaterialImagesTask(WeakReference<MaterialDetail> detailRef){
      this.detailRef = detailRef;
     }

     /**
      * Opens a new store on the activity and reads every image name for the material's id. This
      * needs the activity to still be referenced while it runs.
      */
     @Override
     protected String doInBackground(Void... params) {

      StudyMaterialStore localStore = new StudyMaterialStore(detailRef.get());
      this.imageUrls = localStore.getAllImages(String.valueOf(detailRef.get().material.getId()));

      return "";
     }

     @Override
     protected void onPostExecute(String result) {
      super.onPostExecute(result);

      MaterialDetail detail = detailRef.get();

      if (detail == null || detail.isFinishing()) {
       return;
      }

      // The wait layout is hidden before the dialog is built, in both branches.
      detail.hideWaitLayout();
      androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(detail);
      
      if(imageUrls.size() < 1){
       builder.setMessage("This material has no images");

       builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
         // Do nothing
        }
       });

      } else {
       builder.setMessage("There are " + imageUrls.size() + " images in this Material \n\nNOTE: If you don't need all the images in this material, conserve your space, open this material, long click on the folder or subject and download images specific to those subjects or folders you need.");

       builder.setPositiveButton("Download all", (dialog, which) -> downloadAllImages(detail, dialog, which));
       builder.setNegativeButton("Cancel", (dialog, which) -> doNothing(dialog, which));

      }

      builder.create().show();

     }

     /**
      * Hands the whole list to the helper together with the activity's progress and blur layouts,
      * which the helper uses while downloading.
      */
     private void downloadAllImages(MaterialDetail detail, DialogInterface dialog, int which) {
      StudyImageHelper imageDownloader = new StudyImageHelper(detail);
      imageDownloader.downloadImagesAsync(detail.progressLayout, detail.blurLayout, imageUrls);
     }

     private static void doNothing(DialogInterface dialog, int which) {
     }

    }
