package com.renrebex.renrebex.helpers.study_material;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.renrebex.renrebex.models.Forum.DiscussionsPagination;
import com.renrebex.renrebex.models.StudySpace;
import com.renrebex.renrebex.models.material.Study_material;
import com.renrebex.renrebex.models.material.Study_material_file;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.util.ArrayList;

/**
 * Turns the server's JSON into models. The mapper is the caller's, configured as it needs.
 */
public class StudyMaterialJsonParser {

    /** A file; an exam file whose id is among completedExamIds is marked completed. */
    public Study_material_file parseStudyMaterialFile(ObjectMapper mapper, JSONObject fileObject, int[] completedExamIds)
            throws IOException {
        Study_material_file file = mapper.readValue(fileObject.toString(), Study_material_file.class);
        for (int id : completedExamIds) {
            if (id == file.getId()) {
                file.setCompleted(1);
            }
        }
        return file;
    }

    /** Materials, each with its admin and files (files marked as in parseStudyMaterialFile). */
    public ArrayList<Study_material> parseStudyMaterials(ObjectMapper mapper, JSONArray materials, int[] completedExamIds)
            throws IOException, JSONException {
        ArrayList<Study_material> list = new ArrayList<>();
        for (int i = 0; i < materials.length(); i++) {
            Study_material material = mapper.readValue(materials.getJSONObject(i).toString(), Study_material.class);
            if (material.getStudy_material_files() != null) {
                for (Study_material_file file : material.getStudy_material_files()) {
                    for (int id : completedExamIds) {
                        if (id == file.getId()) file.setCompleted(1);
                    }
                }
            }
            list.add(material);
        }
        return list;
    }

    /** Spaces, each with its admin, sub-spaces and materials. */
    public ArrayList<StudySpace> parseStudySpaces(ObjectMapper mapper, JSONArray spaces) throws IOException, JSONException {
        ArrayList<StudySpace> list = new ArrayList<>();
        for (int i = 0; i < spaces.length(); i++) {
            list.add(mapper.readValue(spaces.getJSONObject(i).toString(), StudySpace.class));
        }
        return list;
    }

    /**
     * The keyword list for the chips: the query first (when not blank), then each keyword of
     * the array once.
     */
    public ArrayList<String> prependDistinct(JSONArray keywords, String query) throws JSONException {
        ArrayList<String> list = new ArrayList<>();
        if (query != null && !query.trim().isEmpty()) {
            list.add(query);
        }
        for (int i = 0; i < keywords.length(); i++) {
            String keyword = keywords.getString(i);
            if (!list.contains(keyword)) {
                list.add(keyword);
            }
        }
        return list;
    }

    public DiscussionsPagination parseDiscussionsPagination(JSONObject pagination, ObjectMapper mapper) throws IOException {
        return mapper.readValue(pagination.toString(), DiscussionsPagination.class);
    }
}
