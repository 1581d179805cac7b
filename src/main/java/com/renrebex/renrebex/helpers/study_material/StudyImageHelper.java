/*
 * Keeps study images in a named subfolder of the app's external pictures directory and shows them
 * in ImageViews. Each loader reads the local copy when it exists and otherwise fetches base_url +
 * "/storage/" + folderName + "/" + name from the server. Picasso draws still images and Glide
 * draws GIFs. Two AsyncTasks download or delete a list of names while dimming a layout and
 * blocking touches on the window, so the Context given to them must be an Activity. Before writing
 * or deleting, the file's resolved path is checked with isInFolder to lie under the folder.
 */
package com.renrebex.renrebex.helpers.study_material;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Environment;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.cardview.widget.CardView;

import com.renrebex.renrebex.R;
import com.renrebex.renrebex.activities.MyApplication;
import com.renrebex.renrebex.activities.study_material.ImageZoom;
import com.squareup.picasso.MemoryPolicy;
import com.squareup.picasso.NetworkPolicy;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import androidx.core.content.ContextCompat;
import files.FileNames;
import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.request.RequestOptions;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;

public class StudyImageHelper {
    /**
     * Only loadImage reads this flag; the other loaders always use Picasso's default caching.
     */
    public boolean useNoCache = false;
    /**
     * The name is used both as the local subfolder and as the server path segment, so the local
     * and remote layouts must match.
     */
    String folderName = "study_material";
    Context context;

    public StudyImageHelper(Context context) {
        this.context = context;
    }

    public StudyImageHelper(Context c, String folderName) {
        this.context = c;
        this.folderName = folderName;
    }

    /**
     * Calling getFolder here also creates the folder if it is missing.
     */
    public boolean fileExists(String image_name) {
        File file = getFolder();
        File from = new File(file.getAbsoluteFile(), image_name);
        return from.exists();
    }

    public void deleteFiles(ArrayList<String> images) {
        for (String image : images) deleteFile(image);
    }

    public void deleteFile(String image) {
        File file = getFolder();
        File from = new File(file.getAbsoluteFile(), image);
        // A name that resolves outside the folder, such as one starting with "../", is skipped
        // silently, as is a file that does not exist.
        if (isInFolder(from) && from.exists()) from.delete();
    }

    /**
     * Canonical paths resolve ".." segments and symbolic links before the prefix test. The
     * trailing separator stops a sibling folder such as "study_material2" from matching
     * "study_material". The folder itself also fails the test, because its own path lacks that
     * separator. If canonicalisation throws an IOException, the file counts as outside.
     */
    private boolean isInFolder(File file) {
        try {
            String base = getFolder().getCanonicalPath() + File.separator;
            return file.getCanonicalPath().startsWith(base);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * The task casts its Context to Activity to block touches, so this helper must have been built
     * with an Activity.
     */
    public void deleteImagesAsync(LinearLayout dimmedLayout, LinearLayout progressLayout, ArrayList<String> images) {
        ImageDeleteTask imageDeleteTask = new ImageDeleteTask(context, dimmedLayout, progressLayout);
        imageDeleteTask.execute(images);
    }

    /**
     * The card is shown at once and again in the task's onPreExecute, so it appears even before
     * the task starts.
     */
    public void downloadImagesAsync(CardView cardView, LinearLayout layout, ArrayList<String> images) {
        cardView.setVisibility(View.VISIBLE);
        ImageDownloadTask imageDownloadTask = new ImageDownloadTask(context, cardView, layout);
        imageDownloadTask.execute(images);
    }

    /**
     * mkdirs returns false when the directory already exists, so this error is logged on every
     * call after the first. The folder is returned either way.
     */
    public File getFolder() {
        File folder = new File(context.getExternalFilesDir(Environment.DIRECTORY_PICTURES), folderName);
        if (!folder.mkdirs()) Log.e("Error", "Directory not created");
        return folder;
    }

    public File getFile(String image_name) {
        File file = getFolder();
        return new File(file.getAbsoluteFile(), image_name);
    }

    /**
     * The error drawable is resolved from its id before the load. The source is chosen by
     * fileExists. For example, with folderName "study_material" and name "a.png" and no local
     * copy, Picasso fetches base_url + "/storage/study_material/a.png".
     */
    public void loadImage(ImageView img, String image_name, int errorImageId, boolean allowZoom) {
        Drawable errorDrawable = ContextCompat.getDrawable(context, errorImageId);

        RequestCreator builder;
        if (fileExists(image_name)) {
            // NO_CACHE with NO_STORE makes Picasso neither read nor write its memory cache.
            // NetworkPolicy.NO_CACHE makes it skip the HTTP disk cache, so a changed image shows
            // up on the next load.
            if (useNoCache)
                builder =
                        Picasso.get().load(getFile(image_name))
                                .placeholder(R.drawable.loading)
                                .error(errorDrawable)
                                .memoryPolicy(MemoryPolicy.NO_CACHE, MemoryPolicy.NO_STORE)
                                .networkPolicy(NetworkPolicy.NO_CACHE);
            else
                builder =
                        Picasso.get().load(getFile(image_name))
                                .placeholder(R.drawable.loading)
                                .error(errorDrawable);
        } else {
            String imgPath = context.getResources().getString(R.string.base_url) + "/storage/" + folderName + "/" + image_name;
            if (useNoCache)
                builder =
                        Picasso.get().load(imgPath)
                                .placeholder(R.drawable.loading)
                                .error(errorDrawable)
                                .memoryPolicy(MemoryPolicy.NO_CACHE, MemoryPolicy.NO_STORE)
                                .networkPolicy(NetworkPolicy.NO_CACHE);
            else
                builder =
                        Picasso.get().load(imgPath)
                                .placeholder(R.drawable.loading)
                                .error(errorDrawable);
        }
        // into starts an asynchronous load and shows the loading placeholder until it finishes or
        // the error drawable replaces it.
        builder.into(img);
        // Only the bare name reaches ImageZoom, so that screen must resolve the file or URL again
        // from the name alone.
        if (allowZoom)
            img.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(context, ImageZoom.class);
                    intent.putExtra("image_name", image_name);
                    context.startActivity(intent);
                }
            });
    }
    /**
     * Same source choice as loadImage, but the caller supplies the error drawable and useNoCache
     * is not applied.
     */
    public void loadImageWithDrawable(ImageView img, String image_name, Drawable errorImage, boolean allowZoom) {
        RequestCreator builder;
        if (fileExists(image_name)) {
            builder =
                    Picasso.get().load(getFile(image_name));
        } else {
            String imgPath = context.getResources().getString(R.string.base_url) + "/storage/" + folderName + "/" + image_name;
            builder =
                    Picasso.get().load(imgPath);
        }
        builder
                .placeholder(R.drawable.loading)
                .error(errorImage)
                .into(img);
        if (allowZoom)
            img.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(context, ImageZoom.class);
                    intent.putExtra("image_name", image_name);
                    context.startActivity(intent);
                }
            });
    }

    /**
     * The error image is looked up by name at runtime with getIdentifier. A name with no matching
     * drawable yields id 0, which getDrawable rejects with Resources.NotFoundException before any
     * load starts.
     */
    public void loadImageWithResourceName(ImageView img, String image_name, String errorImageResource, boolean allowZoom) {
        RequestCreator builder;
        if (fileExists(image_name)) {
            builder =
                    Picasso.get().load(getFile(image_name));
        } else {
            String imgPath = context.getResources().getString(R.string.base_url) + "/storage/" + folderName + "/" + image_name;
            builder =
                    Picasso.get().load(imgPath);
        }
        builder
                .placeholder(R.drawable.loading)
                .error(context.getResources().getDrawable(context.getResources().getIdentifier(errorImageResource, "drawable", context.getPackageName())))
                .into(img);
        if (allowZoom)
            img.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(context, ImageZoom.class);
                    intent.putExtra("image_name", image_name);
                    context.startActivity(intent);
                }
            });
    }

    /**
     * skipMemoryCache applies to both sources. A local file whose name contains ".gif" anywhere is
     * forced through Glide's GIF decoder so it animates. A remote load leaves the decoder choice
     * to Glide. The final click listener does nothing, but it replaces any listener set earlier on
     * the same view, such as a zoom handler.
     */
    public void loadGif(ImageView img, String image_name, String errorImageName) {
        RequestOptions options = new RequestOptions()
                .skipMemoryCache(true)
                .placeholder(R.drawable.loading)
                .error(context.getResources().getDrawable(context.getResources().getIdentifier(errorImageName, "drawable", context.getPackageName())));

        RequestBuilder<?> builder;
        if (fileExists(image_name)) {
            if (image_name.contains(".gif"))
                builder = Glide.with(context)
                        .asGif()
                        .load(getFile(image_name));
            else
                builder = Glide.with(context)
                        .load(getFile(image_name));
        } else {
            String imgPath = context.getResources().getString(R.string.base_url) + "/storage/" + folderName + "/" + image_name;
            builder = Glide
                    .with(context)
                    .load(imgPath);
        }
        builder
                .apply(options)
                .into(img);
        img.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

            }
        });
    }

    /**
     * Copies the bytes unchanged, which keeps GIF animation frames that saveBitmap's re-encoding
     * would lose. Names that resolve outside the folder are rejected before any file is created.
     * A copy that fails partway is deleted, so it does not count as saved.
     */
    public boolean saveStream(InputStream is, String filename) {
        // The target is built by string concatenation, so it is only known to be valid after the
        // isInFolder check on the next line.
        File target = new File(getFolder().getAbsoluteFile().toString() + "/" + filename);
        if (!isInFolder(target)) return false;
        // The caller's stream is closed here along with the output, so the caller must not reuse
        // it.
        try (InputStream input = is; OutputStream output = new FileOutputStream(target)) {
            byte[] data = new byte[1024];
            int count;
            while ((count = input.read(data)) != -1) {
                output.write(data, 0, count);
            }
            output.flush();
            return true;
        } catch (Exception e) {
            target.delete();
        }
        return false;
    }

    /**
     * Runs detached, with no UI and no result. Failures are only printed by the task.
     */
    public void downloadImage(String filename) {
        ImageFetchTask imageFetchTask = new ImageFetchTask();
        imageFetchTask.execute(filename);
    }

    /**
     * The format comes from the extension. "photo.PNG" lowercases to "png" and is saved as PNG,
     * while "photo.jpg" or any other extension becomes JPEG at quality 30. PNG is lossless, so
     * Android ignores the quality value for it. A null bitmap throws inside the try and returns
     * false.
     */
    public boolean saveBitmap(Bitmap b, String image_name) {
        File folder = getFolder();
        File from = new File(folder.getAbsoluteFile(), image_name);
        if (!isInFolder(from)) return false;
        try {
            FileOutputStream fos = new FileOutputStream(from);
            b.compress(FileNames.getExtension(image_name).toLowerCase().contains("png") ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG,
                    30, fos);
            fos.flush();
            fos.close();
            return true;
        } catch (Exception ignored) {
            return false;
        }
    }

    /**
     * Deletes the named files off the main thread and reports with a toast. The window stays
     * untouchable from onPreExecute until onPostExecute.
     */
    public class ImageDeleteTask extends AsyncTask<ArrayList<String>, Integer, String> {
        Context context;
        LinearLayout dimmedLayout;
        LinearLayout progressLayout;
        public ImageDeleteTask(Context activity, LinearLayout dimmedLayout, LinearLayout progressLayout) {
            this.context = activity;
            this.dimmedLayout=dimmedLayout;
            this.progressLayout=progressLayout;
        }
        @Override
        protected String doInBackground(ArrayList<String>... voids) {
            ArrayList<String> imageNames = voids[0];
            // An empty list deletes nothing and selects the "No images" toast instead of
            // "Deleted".
            if (imageNames.size() == 0) return "no_images";
            deleteFiles(imageNames);
            return "done";
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressLayout.setVisibility(View.VISIBLE);
            // The dimming and the FLAG_NOT_TOUCHABLE set here are undone only in onPostExecute, so
            // those two steps must stay paired.
            dimmedLayout.setAlpha(0.4f);
            ((Activity) context).getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE, WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
        }

        @Override
        protected void onPostExecute(String result) {
            switch (result) {
                case "no_images":
                    Toast.makeText(context, "No images for this material!!", Toast.LENGTH_SHORT).show();
                    break;
                case "done":
                    Toast.makeText(context, "Deleted", Toast.LENGTH_SHORT).show();
                    break;
            }
            progressLayout.setVisibility(View.GONE);
            dimmedLayout.setAlpha(1f);
            ((Activity) context).getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
        }
    }

    /**
     * Fetches each name in turn from the server path. GIFs are copied byte for byte and other
     * images are decoded and re-encoded by saveBitmap. A count and percentage are shown in views
     * found inside the card.
     */
    public class ImageDownloadTask extends AsyncTask<ArrayList<String>, Integer, String> {
        Context context;
        int done;
        int total;
        CardView cardView;
        LinearLayout layout;
        ProgressBar progressBar;
        TextView progressText;
        public ImageDownloadTask(Context activity, CardView cardView, LinearLayout layout) {
            this.context = activity;
            this.layout = layout;
            this.cardView = cardView;
        }
        @Override
        protected String doInBackground(ArrayList<String>... voids) {
            ArrayList<String> imageNames = voids[0];
            if (imageNames.size() == 0)
                return "no_images";
            total=imageNames.size();
            // done starts at 1, so each published value counts the image being fetched. With 4
            // images, the first update shows 1/4 = 25% and the last shows 4/4 = 100%, both
            // published before that image is saved.
            done =1;
            // Reported as an error only while no image has been downloaded
            String result = "done";
            // Any success sets "done" and later failures leave it unchanged. For example, if only
            // the third of three images succeeds, the task still reports "done".
            for (String file : imageNames) {
                try {
                    URL url = new URL(context.getResources().getString(R.string.base_url) + "/storage/" + folderName + "/" + file);
                    URLConnection ucon  = url.openConnection();
                    // The connect timeout of 5000 ms applies to each image separately.
                    ucon.setConnectTimeout(5000);
                    // The division is done in double because integer division of done by total
                    // would give 0 until the last image.
                    int percentage=(int)(((double)done/total)*100);
                    publishProgress(percentage);
                    if(file.contains(".gif")){
                        saveStream(ucon.getInputStream(), file);
                    }else{
                        Bitmap b = BitmapFactory.decodeStream(ucon.getInputStream());
                        saveBitmap(b, file);
                    }
                    done++;
                    result = "done";
                } catch (Exception e) {
                    e.printStackTrace();
                    if(done==1)
                        result = "error";
                }
            }
            return result;
        }
        @Override
        protected void onProgressUpdate(Integer... progress) {
            super.onProgressUpdate(progress);
            // progressBar and progressText are assigned in onPreExecute, which always runs before
            // any progress update.
            progressBar.setProgress(progress[0]);
            progressText.setText("Downloading("+done+"/"+total+")..."+progress[0]+"%");
        }
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            cardView.setVisibility(View.VISIBLE);
            // The card's layout must contain progress_bar and progress_bar_text, or these lookups
            // return null.
            progressBar = cardView.findViewById(R.id.progress_bar);
            progressText = cardView.findViewById(R.id.progress_bar_text);
            progressBar.setVisibility(View.VISIBLE);
            progressBar.setProgress(0);
            progressText.setVisibility(View.VISIBLE);
            progressText.setText("Connecting...");

            layout.setAlpha(0.4f);
            ((Activity) context).getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE, WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
        }
        @Override
        protected void onPostExecute(String result) {
            switch (result){
                case "done":
                    Toast.makeText(context, "Downloaded", Toast.LENGTH_SHORT).show();
                    break;
                case "error":
                    Toast.makeText(context, "No internet connection !!", Toast.LENGTH_SHORT).show();
                    break;
                case "no_images":
                    Toast.makeText(context, "No images for this material!!", Toast.LENGTH_SHORT).show();
                    break;
            }
            cardView.setVisibility(View.GONE);
            layout.setAlpha(1f);
            ((Activity) context).getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
        }
    }

    /**
     * Downloads a single still image with no UI. The base URL is read from the application-wide
     * Context rather than the field, so this task needs no Activity.
     */
    public class ImageFetchTask extends AsyncTask<String, Void, Void> {
        @Override
        protected Void doInBackground(String... filename) {
            try {
                URL url = new URL(MyApplication.getAppContext().getString(R.string.base_url) + "/storage/" + folderName + "/" + filename[0]);
                URLConnection ucon  = url.openConnection();
                ucon.setConnectTimeout(5000);
                // decodeStream returns null for data it cannot decode. saveBitmap then fails
                // inside its try and returns false, so nothing is written.
                Bitmap b = BitmapFactory.decodeStream(ucon.getInputStream());
                saveBitmap(b, filename[0]);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }
    }
}
