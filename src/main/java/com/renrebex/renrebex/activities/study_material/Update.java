/*
 * Shows a dialog saying this version is no longer supported and cannot be dismissed except through
 * its single button, which opens the download page with StudyMaterialHelper.openUrl.
 */
package com.renrebex.renrebex.activities.study_material;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import com.renrebex.renrebex.R;
import com.renrebex.renrebex.helpers.study_material.StudyMaterialHelper;

public class Update extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_update);
        androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(this);
        builder.setMessage("This version of the app is no longer supported. Download the latest version.\n\n" +
                "NOTE: \n Don't Uninstall this version, just update it." +
                "This will enable the study materials you have purchased to still be available after the update.")
                .setPositiveButton("UPDATE NOW",
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int id) {
                                // onClickUpdateApp does not read its view, so a new View is built
                                // only to fit its signature.
                                onClickUpdateApp(new View(Update.this));
                            }
                        })
                .setCancelable(false);

        builder.create().show();
    }

    /**
     * Opens the download address; the view argument is unused.
     */
    public void onClickUpdateApp(View view) {
        StudyMaterialHelper.openUrl(
                this,
                "https://www.studyapp.example"
        );
    }
}
