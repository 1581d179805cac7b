package spacetasks;

import android.content.Context;
import android.os.AsyncTask;

import com.renrebex.renrebex.activities.MyApplication;
import com.renrebex.renrebex.helpers.study_material.StudyImageHelper;
import com.renrebex.renrebex.models.StudySpace;

import app.db.StudySpaceRepository;

import java.util.ArrayList;

/**
 * Keeps a space for offline use: the space and its sub-spaces with their admins go into the local
 * store, then their images are downloaded into the "space" folder.
 */
public class SaveSpaceTask extends AsyncTask<Void, Void, ArrayList<StudySpace>> {
    StudySpace studySpace;
    Context context = MyApplication.getAppContext();

    public SaveSpaceTask(StudySpace studySpace) {
        this.studySpace = studySpace;
    }

    @Override
    protected ArrayList<StudySpace> doInBackground(Void... voids) {
        ArrayList<StudySpace> spaces = new ArrayList<>();
        collect(studySpace, spaces);
        new StudySpaceRepository(context).saveStudySpaces(spaces);
        return spaces;
    }

    @Override
    protected void onPostExecute(ArrayList<StudySpace> spaces) {
        StudyImageHelper imageHelper = new StudyImageHelper(context, "space");
        for (StudySpace space : spaces) {
            if (space.getImage() != null && !space.getImage().equals(""))
                imageHelper.downloadImage(space.getImage());
        }
    }

    /** The space followed by all the sub-spaces it holds. */
    static void collect(StudySpace space, ArrayList<StudySpace> into) {
        into.add(space);
        for (StudySpace child : space.getSpaces()) {
            collect(child, into);
        }
    }
}
