/*
 * Drives one downloadable study-material file row in a FileList screen. It shows whether the file
 * is missing, saved or stale, and on tap opens, downloads, updates or deletes the local copy. The
 * local copy lives in "study_material_file" under the external documents directory, and it is
 * stale when the server's updated_at is later than its modification time. FileDownloadTask streams
 * into a same-named file in the downloads directory, moves it into place, reports progress through
 * the activity, then refreshes the status and repeats the tap handling. The task holds the item
 * through a WeakReference and skips UI work once the item is gone or the activity is finishing.
 */
package com.renrebex.renrebex.helpers.study_material;

import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Environment;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.FileProvider;

import com.renrebex.renrebex.R;
import com.renrebex.renrebex.activities.study_material.FileList;
import com.renrebex.renrebex.activities.study_material.VideoPlayer;
import com.renrebex.renrebex.models.material.Study_material_file;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.net.URL;
import java.time.Instant;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.Date;

public class StudyMaterialFileItem {
    public FileList activity;
    Study_material_file file;
    LinearLayout layout;
    File localFile;
    String fileUrl;
    ImageView statusIcon;
    TextView statusText;
    ProgressBar progressBar;
    /**
     * The pattern must match the server's updated_at text exactly, or LocalDateTime.parse in
     * isUpToDate throws.
     */
    DateTimeFormatter dateFormatter = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");

    /**
     * Items whose format is not "FILE" return here with every field left null, so other methods
     * must only be called on "FILE" items.
     */
    public StudyMaterialFileItem(FileList a, Study_material_file m, LinearLayout l) {
        if (!m.getFile_format().equals("FILE"))
            return;

        file = m;
        activity = a;
        layout = l;

        layout.setVisibility(View.VISIBLE);
        statusIcon = layout.findViewById(R.id.file_status_iv);
        statusText = layout.findViewById(R.id.file_status_tv);
        progressBar = l.findViewById(R.id.progress_bar);

        // A link such as "notes.pdf" gives base_url + "/storage/study_material_file/notes.pdf".
        // The same link also names the local file below.
        fileUrl = activity.getResources().getString(R.string.base_url) + "/storage/study_material_file/" + m.getLink();
        File folder = new File(a.getExternalFilesDir(Environment.DIRECTORY_DOCUMENTS), "study_material_file");
        if (!folder.mkdirs()) Log.e("Error", "Directory not created");
        localFile = new File(folder.getAbsoluteFile(), m.getLink());

        updateStatus();
    }

    /**
     * Hides the progress bar and shows one of three states: no local file gives "Download", a
     * fresh copy gives "saved", and a stale copy gives "Update".
     */
    private void updateStatus() {
        progressBar.setVisibility(View.GONE);
        statusIcon.setVisibility(View.VISIBLE);
        if (localFile.isFile()) {
            statusIcon.setImageResource(R.drawable.ic_baseline_download_done_24);
            statusText.setText("saved");
            if (isUpToDate()) return;
            statusIcon.setImageResource(R.drawable.ic_refresh_24dp);
            statusText.setText("Update");
        } else {
            statusIcon.setImageResource(R.drawable.ic_baseline_download_24);
            statusText.setText("Download");
        }
    }

    /**
     * Canonical paths resolve ".." and symbolic links first. The trailing separator keeps a
     * sibling folder with a longer name from matching.
     */
    private static boolean isInside(File folder, File file) {
        try {
            String base = folder.getCanonicalPath() + File.separator;
            return file.getCanonicalPath().startsWith(base);
        } catch (IOException e) {
            return false;
        }
    }

    private boolean localFileInFolder() {
        File folder = new File(activity.getExternalFilesDir(Environment.DIRECTORY_DOCUMENTS), "study_material_file");
        return isInside(folder, localFile);
    }

    /**
     * Interprets the epoch time in the device's time zone, so the server's zone-less timestamp is
     * compared as if it were local time.
     */
    public LocalDateTime toLocalDateTime(Date date) {
        return Instant.ofEpochMilli(date.getTime())
                .atZone(ZoneId.systemDefault())
                .toLocalDateTime();
    }


    /**
     * Does nothing when there is no local copy to delete.
     */
    public void showDeleteDialog() {
        if (!localFile.isFile()) return;

        final CharSequence[] options = {"Delete File", "Cancel"};
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setItems(options, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int item) {
                if (options[item].equals("Delete File")) {
                    if (localFileInFolder()) localFile.delete();
                    updateStatus();
                } else if (options[item].equals("Cancel")) {
                    dialog.dismiss();
                }
            }
        });
        builder.show();
    }

    /**
     * From API 23 the file is shared through a FileProvider content URI. The authority must match
     * the provider declared for the app. Older versions use a file URI. The read grant lets the
     * viewing app open the content URI.
     */
    private void openFile() {
        Uri uri;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            uri = FileProvider.getUriForFile(activity, "com.renrebex.renrebex.provider", localFile);
        } else {
            uri = Uri.fromFile(localFile);
        }

        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.setDataAndType(uri, file.getType());
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

        try {
            activity.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            final CharSequence[] options = {"Download WPS Office Lite", "Cancel"};
            AlertDialog.Builder builder = new AlertDialog.Builder(activity);
            builder.setTitle("No Application to View this File");
            builder.setItems(options, (dialog, item) -> handleInstallDialogClick(options, dialog, item));
            builder.show();

        }
    }

    private void handleInstallDialogClick(CharSequence[] options, DialogInterface dialog, int item) {
        if (options[item].equals("Download WPS Office Lite")) {
            StudyMaterialHelper.openUrl(activity, "https://play.google.com/store/apps/details?id=cn.wps.moffice_i18n&hl=en&gl=US");
        } else if (options[item].equals("Cancel")) {
            dialog.dismiss();
        }
    }

    /**
     * A copy is fresh when the server time is not after its modification time. If the server time
     * is one second later, the copy is stale, while equal times count as fresh. A missing file is
     * never up to date.
     */
    public boolean isUpToDate() {
        if (localFile.isFile()) {
            Date localDate = new Date(localFile.lastModified());
            LocalDateTime serverDate = LocalDateTime.parse(file.getUpdated_at(), dateFormatter);

            return !serverDate.isAfter(toLocalDateTime(localDate));
        }
        return false;
    }

    /**
     * Videos play locally only when the saved copy is fresh, and otherwise the offline options are
     * offered. Other types open when fresh, offer options when stale, and download at once when
     * missing. Each download calls this method again afterwards, so a fresh result opens without
     * another tap.
     */
    public void onItemClick() {
        if (file.isVideo()) {
            if (localFile.isFile() && isUpToDate()) {
                Intent intentVideo = new Intent(activity, VideoPlayer.class);
                intentVideo.putExtra("FILE", file);
                activity.startActivity(intentVideo);
            } else
                showOfflineOptions();
        } else {
            if (localFile.isFile()) {
                if (isUpToDate())
                    openFile();
                else
                    showFileOptions();
            } else
                new FileDownloadTask(new WeakReference<StudyMaterialFileItem>(this)).execute();
        }
    }

    public void showFileOptions() {
        final CharSequence[] options = {"Open", "Update", "Delete", "Cancel"};
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setItems(options, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int item) {
                if (options[item].equals("Delete")) {
                    if (localFileInFolder()) localFile.delete();
                    updateStatus();
                } else if (options[item].equals("Open")) {
                    openFile();
                } else if (options[item].equals("Update")) {
                    new FileDownloadTask(new WeakReference<StudyMaterialFileItem>(StudyMaterialFileItem.this)).execute();
                } else if (options[item].equals("Cancel")) {
                    dialog.dismiss();
                }
            }
        });
        builder.show();
    }

    /**
     * "Open" starts the player whether or not a local copy exists. "Update" and "Save Offline"
     * only differ in label and start the same download.
     */
    public void showOfflineOptions() {
        final CharSequence[] options;
        if (localFile.isFile())
            options = new CharSequence[]{"Open", "Update", "Cancel"};
        else
            options = new CharSequence[]{"Open", "Save Offline", "Cancel"};
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setItems(options, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int item) {
                if (options[item].equals("Open")) {
                    Intent intentVideo = new Intent(activity, VideoPlayer.class);
                    intentVideo.putExtra("FILE", file);
                    activity.startActivity(intentVideo);
                } else if (options[item].equals("Update") || options[item].equals("Save Offline")) {
                    new FileDownloadTask(new WeakReference<StudyMaterialFileItem>(StudyMaterialFileItem.this)).execute();
                } else if (options[item].equals("Cancel")) {
                    dialog.dismiss();
                }
            }
        });
        builder.show();
    }

    /**
     * Static so it keeps no implicit reference to the item. The constructor and onPreExecute call
     * itemRef.get() without a null check, so the item must be alive when the task is created and
     * started.
     */
    private static class FileDownloadTask extends AsyncTask<Void, Integer, String> {
        WeakReference<StudyMaterialFileItem> itemRef;
        File tempFile;

        public FileDownloadTask(WeakReference<StudyMaterialFileItem> itemRef) {
            this.itemRef = itemRef;
            File folder = new File(itemRef.get().activity.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), "study_material_file");
            if (!folder.mkdirs()) Log.e("Error", "Directory not created");
            // The download first lands in the downloads directory under the same link name.
            // localFile is only replaced once the stream completes.
            tempFile = new File(folder.getAbsoluteFile(), itemRef.get().file.getLink());
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The activity's progress UI is shown here and hidden in onPostExecute, unless the
            // item is gone or the activity is finishing by then.
            itemRef.get().activity.showProgress();
        }

        @Override
        protected void onProgressUpdate(Integer... progress) {
            super.onProgressUpdate(progress);
            StudyMaterialFileItem item = itemRef.get();
            if (item == null || item.activity.isFinishing()) {
                return;
            }
            item.activity.updateProgress(progress[0], "Downloading File..." + progress[0] + "%");
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            StudyMaterialFileItem item = itemRef.get();
            if (item == null || item.activity.isFinishing()) {
                return;
            }
            item.activity.hideProgress();
            item.updateStatus();
            // doInBackground returns "" on success and "error" on any failure, so every failure
            // shows the same no-connection toast.
            if (result.equals("error")) {
                Toast.makeText(item.activity, "No internet connection", Toast.LENGTH_SHORT).show();
            } else {
                item.onItemClick();
            }
        }

        @Override
        protected String doInBackground(Void... voids) {
            StudyMaterialFileItem item = itemRef.get();
            try {
                File tempFolder = new File(item.activity.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), "study_material_file");
                // Both the final path and the temp path are checked to resolve inside their
                // folders before any network access.
                if (!item.localFileInFolder() || !isInside(tempFolder, tempFile)) {
                    return "error";
                }
                URL url = new URL(item.fileUrl);
                HttpURLConnection connection = (HttpURLConnection) url.openConnection();
                connection.setRequestMethod("GET");
                connection.setConnectTimeout(5000);
                connection.setDoOutput(true);
                connection.connect();

                // Any status other than 200 counts as a failure without reading the body.
                if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                    return "error";
                }

                // getContentLength returns -1 when the server sends no length. In that case no
                // progress is published below.
                int fileLength = connection.getContentLength();
                InputStream is = connection.getInputStream();
                return saveStream(is, fileLength) ? "" : "error";
            } catch (Exception e) {
                e.printStackTrace();
                return "error";
            }
        }

        /**
         * Returns false when the file could not be written, so the download ends in "error".
         */
        private boolean saveStream(InputStream is, int totalDataSize) {
            StudyMaterialFileItem item = itemRef.get();
            if (item == null || item.activity.isFinishing()) {
                return false;
            }
            try (InputStream input = is; OutputStream output = new FileOutputStream(tempFile)) {

                byte[] data = new byte[1024];
                long total = 0;
                int count;
                while ((count = input.read(data)) != -1) {
                    total += count;

                    // total is a long, so total * 100 cannot overflow for large files. For
                    // example, 512 of 2048 bytes publishes 25.
                    if (totalDataSize > 0)
                        publishProgress((int) ((total * 100) / totalDataSize));

                    output.write(data, 0, count);
                }
                output.flush();
                output.close();
                is.close();

                // Renaming can fail across storage volumes, so fall back to copying
                if (!tempFile.renameTo(item.localFile))
                    moveTempFile();
                return true;
            } catch (Exception ignored) {
            }
            return false;

        }

        /**
         * Copies the finished temp file over localFile in 1024-byte chunks, then deletes the temp
         * file. An exception is only logged and leaves the temp file in place.
         */
        private void moveTempFile() {
            try {
                InputStream in = new FileInputStream(tempFile);
                OutputStream out = new FileOutputStream(itemRef.get().localFile);

                byte[] buffer = new byte[1024];
                int read;
                while ((read = in.read(buffer)) != -1) out.write(buffer, 0, read);

                in.close();

                out.flush();
                out.close();

                tempFile.delete();
            } catch (Exception e) {
                Log.e("tag", e.getMessage());
            }
        }
    }
}
