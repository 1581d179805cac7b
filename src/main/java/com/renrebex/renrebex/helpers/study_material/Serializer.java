package com.renrebex.renrebex.helpers.study_material;

import android.content.Context;
import android.net.Uri;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.PropertyAccessor;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.renrebex.renrebex.models.exam.Study_material_exam;

import java.io.File;
import java.io.IOException;

/**
 * Keeps one saved copy of an exam per exam code, as JSON of its fields in the app's files, so
 * an exam can be continued or submitted later.
 */
public class Serializer {
    private static final ObjectMapper MAPPER = new ObjectMapper()
            .setVisibility(PropertyAccessor.ALL, JsonAutoDetect.Visibility.NONE)
            .setVisibility(PropertyAccessor.FIELD, JsonAutoDetect.Visibility.ANY);

    private static File examFile(Context context, String code) {
        File folder = new File(context.getFilesDir(), "exams");
        folder.mkdirs();
        return new File(folder, Uri.encode(code) + ".json");
    }

    /**
     * Saves StudyMaterialState.studyMaterialExam under its code.
     */
    public static synchronized void serializeExamObject(Context context) {
        Study_material_exam exam = StudyMaterialState.studyMaterialExam;
        try {
            MAPPER.writeValue(examFile(context, exam.getCode()), exam);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * The saved copy of the exam with this code, or null when there is none.
     */
    public static synchronized Study_material_exam deserializeExamObject(Context context, String code) {
        File file = examFile(context, code);
        if (!file.isFile()) return null;
        try {
            return MAPPER.readValue(file, Study_material_exam.class);
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    public static synchronized void deleteSavedExamObject(Context context, String code) {
        examFile(context, code).delete();
    }
}
