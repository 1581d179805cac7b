package app.studymaterial.tasks;

import android.content.Intent;
import android.os.AsyncTask;
import android.widget.Toast;

import com.renrebex.renrebex.R;
import com.renrebex.renrebex.activities.space.SpaceDetailActivity;
import com.renrebex.renrebex.activities.study_material.MaterialDetail;
import com.renrebex.renrebex.helpers.study_material.StudyImageHelper;

import app.database.StudyMaterialStore;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

/**
 * Deletes a material's image files and its stored record, then returns to SpaceDetailActivity.
 */
public class DeleteMaterialTask extends AsyncTask<Void, Void, Void> {

    WeakReference<MaterialDetail> activityRef;

    // Constructor to pass the activity context.
    public DeleteMaterialTask(WeakReference<MaterialDetail> activity) {
        this.activityRef = activity;
    }

    @Override
    protected Void doInBackground(Void... voids) {

        // The activity is taken once and held for the whole deletion, so it cannot be collected
        // between deleting the images and removing the record.
        MaterialDetail activity = activityRef.get();
        if (activity == null) return null;

        // Order matters here. The image names are read and their files deleted before the material
        // record is removed, so the names are gathered while the record still exists.
        StudyMaterialStore db = new StudyMaterialStore(activity);

        // get all the images names and delete from storage, then remove from database
        ArrayList<String> images = db.getAllImages(String.valueOf(activity.material.getId()));

        //delete images from storage
        new StudyImageHelper(activity).deleteFiles(images);

        //delete the study material from the database
        db.deleteMaterial(String.valueOf(activity.material.getId()));

        return null;
    }

    @Override
    protected void onPostExecute(Void voids) {
        super.onPostExecute(voids);

        final MaterialDetail activity = activityRef.get();
        // Deletion has already happened by this point. Only the toast and the navigation are
        // skipped when the activity is gone.
        if (activity == null || activity.isFinishing()) return;

        //hide the wait layout
        activity.hideWaitLayout();

        Toast.makeText(activity, "Study material deleted successfully", Toast.LENGTH_SHORT).show();
        // This starts SpaceDetailActivity; MaterialDetail is not finished here.
        Intent intent = new Intent(activity, SpaceDetailActivity.class);
        activity.startActivity(intent);
        //slide effect
        activity.overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
    }
}
