/*
 * Handles the "Download Images" button of the long-press dialog by handing the file's id, as a
 * string, and its file format to the adapter's host screen.
 */
package app.adapters;

import android.content.DialogInterface;

import com.renrebex.renrebex.activities.study_material.FileList;
import com.renrebex.renrebex.models.material.Study_material_file;

class DownloadImagesListener implements DialogInterface.OnClickListener {
    public void onClick(DialogInterface dialog, int which) {
        // The adapter's context must be a FileList or this cast throws; the image menu that
        // creates this listener is wired only when the context is a FileList.
        FileList activity = (FileList) this.adapter.context;
        activity.loadImageList(String.valueOf(file.getId()), file.getFile_format());
    }
    final StudyMaterialFileAdapter adapter;
    final Study_material_file file;
    DownloadImagesListener(StudyMaterialFileAdapter adapter, Study_material_file file) { this.adapter = adapter; this.file = file; }
}
