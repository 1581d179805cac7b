package spacetasks;

import android.content.Context;
import android.os.AsyncTask;

import com.renrebex.renrebex.activities.MyApplication;
import com.renrebex.renrebex.helpers.study_material.StudyImageHelper;
import com.renrebex.renrebex.models.StudySpace;

import app.db.StudySpaceRepository;

import java.util.ArrayList;

/**
 * Removes a saved space and its sub-spaces from the local store, with their images. Materials
 * saved in them stay (they are deleted on their own screen).
 */
public class DeleteSpaceTask extends AsyncTask<Void, Void, Void> {
    StudySpace studySpace;
    Context context = MyApplication.getAppContext();

    public DeleteSpaceTask(StudySpace studySpace) {
        this.studySpace = studySpace;
    }

    @Override
    protected Void doInBackground(Void... voids) {
        ArrayList<StudySpace> spaces = new ArrayList<>();
        SaveSpaceTask.collect(studySpace, spaces);
        StudySpaceRepository repository = new StudySpaceRepository(context);
        StudyImageHelper imageHelper = new StudyImageHelper(context, "space");
        for (StudySpace space : spaces) {
            repository.deleteStudySpace(space.getId());
            if (space.getImage() != null && !space.getImage().equals(""))
                imageHelper.deleteFile(space.getImage());
        }
        return null;
    }
}
