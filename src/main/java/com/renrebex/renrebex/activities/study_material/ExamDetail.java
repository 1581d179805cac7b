package com.renrebex.renrebex.activities.study_material;

import android.os.Bundle;

import com.renrebex.renrebex.R;

/**
 * Only inflates the exam detail layout; there is no further logic.
 */
public class ExamDetail extends androidx.appcompat.app.AppCompatActivity {
    /**
     * The int extra with the EXAM file's id that the file list sends.
     */
    public static final String EXAM_FILE_ID_EXTRA = "exam_file_id";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_study_material_exam_detail);
    }
}
