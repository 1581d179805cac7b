package com.renrebex.renrebex.activities.study_material;

import android.os.Bundle;

import com.renrebex.renrebex.R;

/**
 * Only inflates the exam detail layout; there is no further logic.
 */
public class ExamDetail extends f.b_2 {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_study_material_exam_detail);
    }
}
