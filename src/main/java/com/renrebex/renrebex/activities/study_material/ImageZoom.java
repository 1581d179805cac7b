/*
 * Shows the image named by the "image_name" intent extra in a zoomable TouchImageView, loaded
 * through StudyImageHelper.loadGif.
 */
package com.renrebex.renrebex.activities.study_material;

import android.os.Bundle;

import com.renrebex.renrebex.R;
import com.renrebex.renrebex.helpers.study_material.TouchImageView;
import com.renrebex.renrebex.helpers.study_material.StudyImageHelper;

/**
 * shows the image named in the intent in a zoomable view
 */
public class ImageZoom extends androidx.appcompat.app.AppCompatActivity {
TouchImageView zoomImage;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image_zoom);
        zoomImage = findViewById(R.id.iv_zoom);
        // A missing extra gives null, which is passed to loadGif unchanged.
        String fileToOpen = getIntent().getStringExtra("image_name");

        StudyImageHelper imageHelper = new StudyImageHelper(this);
        imageHelper.loadGif(zoomImage, fileToOpen, "error");
    }
}
