/*
 * Shows the activity_study_material_exam_start layout and does nothing more; it reads no extras
 * and keeps no state.
 */
package com.renrebex.renrebex.activities.study_material;

import android.os.Bundle;

import com.renrebex.renrebex.R;

public class ExamStart extends androidx.appcompat.app.AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_study_material_exam_start);
    }
}
