/*
 * Lets the signed-in user edit their own profile. initViews fills the form from
 * UserSession.currentUser and registers a non-empty rule on the two name fields. onclickUpdate
 * validates the form and sends the fields through an UpdateProfileTask, and the change-email
 * dialog sends a new email through the same task type. A gallery image is scaled when large,
 * JPEG-compressed, Base64-encoded, shown in the circle view and uploaded at once through
 * UserSession.uploadPicture. encodedImage is the one piece of state shared by the image path and
 * the update path, and both paths reset it to empty after they send it.
 */
package com.renrebex.renrebex.activities.user;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Base64;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.FileProvider;

import com.google.android.material.textfield.TextInputEditText;
import com.renrebex.renrebex.R;
import com.renrebex.renrebex.helpers.study_material.StudyImageHelper;
import com.renrebex.renrebex.helpers.study_material.StudyMaterialHelper;

import app.account.tasks.UpdateProfileTask;
import app.session.FormValidator;
import app.session.UserSession;
import app.session.ValidationRule;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

public class EditProfileActivity extends AppCompatActivity {

    CircleImageView profilePic;
    TextInputEditText firstNameEditText, otherNamesEditText, mobileEditText;
    EditText bioEditText;
    public ProgressBar progressBar;
    /**
     * Holds only the rules added in initViews, so validate() in onclickUpdate checks just the
     * first-name and other-names fields.
     */
    FormValidator validator = FormValidator.create();
    /**
     * Compresses at JPEG quality 100 and encodes with Base64.DEFAULT, which wraps the output with
     * line breaks; the camera result path uses this, while the gallery path encodes inline at
     * quality 90.
     */
    private String encodeBitmap(Bitmap bitmap)
    {

        // Convert the imagefile to a byte stream
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, byteArrayOutputStream);
        byte[] bytes = byteArrayOutputStream.toByteArray();

        return Base64.encodeToString(bytes, Base64.DEFAULT);

    }

    private void initViews()
    {
        progressBar = findViewById(R.id.progressBar);

        profilePic = findViewById(R.id.profilePic);
        TextView profileEmailTextview = findViewById(R.id.profileEmailTextview);
        profileEmailTextview.setText(UserSession.currentUser.getEmail());

        // An empty picture string means no picture, so the layout's default image stays in place.
        if(!UserSession.currentUser.getPic().equals(""))
        {
            StudyImageHelper imageHelper = new StudyImageHelper(this, "user");
            // Set before loadImage so the option applies to this load.
            imageHelper.useNoCache = true;
            imageHelper.loadImage(profilePic, UserSession.currentUser.getPic(), R.drawable.ic_baseline_person_24, false);
        }

        firstNameEditText = findViewById(R.id.firstNameEditText);
        firstNameEditText.setText(UserSession.currentUser.getFirstName());

        otherNamesEditText = findViewById(R.id.otherNamesEditText);
        otherNamesEditText.setText(UserSession.currentUser.getOtherNames());

        mobileEditText = findViewById(R.id.mobileEditText);
        mobileEditText.setText(UserSession.currentUser.getMobile());

        //set up validator
        validator.addRuleAll(new TextInputEditText[]{firstNameEditText, otherNamesEditText}, new ValidationRule("non_empty"));


        bioEditText = findViewById(R.id.BioEditText);
        bioEditText.setText(UserSession.currentUser.getBio());

    }


    /**
     * Sends only the "email" key, shows the progress bar first and gives the task weak references,
     * so the task does not keep this activity alive; the dialog closes as soon as the task starts,
     * without waiting for its result.
     */
    private void sendEmailUpdate(TextInputEditText editTextEmailChange, AlertDialog dialog, View view)
    {

        Map<String, String> params = new HashMap<>();
        params.put("email", editTextEmailChange.getText().toString());

        progressBar.setVisibility(View.VISIBLE);


        UpdateProfileTask updateEmailTask = new UpdateProfileTask(new WeakReference<>(this), new WeakReference<>(progressBar), params);
        updateEmailTask.execute();

        dialog.dismiss();

    }

    /**
     * Chooses the action by comparing label text, so these strings must match the ones offered in
     * showPhotoDialog; request codes 1 (camera) and 2 (gallery) must match the branches in
     * onActivityResult.
     */
    private void onPhotoOptionSelected(CharSequence[] items, DialogInterface dialog, int which)
    {
        if (items[which].equals("Take Photo")) {

            // The camera app is asked to write its picture to this fixed file in the external
            // storage root.
            File f = new File(Environment.getExternalStorageDirectory(), "temp.jpg");

            Uri uri;
            // From API 23 on, the file is shared through a content URI from the
            // "com.renrebex.renrebex.provider" FileProvider. Older versions pass a plain file URI.
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                uri = FileProvider.getUriForFile(this, "com.renrebex.renrebex.provider", f);
            }
            else
            {
                uri = Uri.fromFile(f);
            }

            Intent intent = new Intent( MediaStore.ACTION_IMAGE_CAPTURE );
            // Lets the receiving camera app open the URI passed as its output target.
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);


            startActivityForResult(intent, 1);

        }
        else if (items[which].equals("Choose from Gallery"))
        {
            Intent intent = new Intent();
            // Show only images, no videos or anything else
            intent.setType("image/*");
            intent.setAction(Intent.ACTION_GET_CONTENT);
            // Always show the chooser (if there are multiple options available)
            startActivityForResult(Intent.createChooser(intent, "Select Picture"), 2);

        }
        else if (items[which].equals("Cancel")) {
            dialog.dismiss();
        }

    }

    /**
     * Base64 of an image waiting to be sent with the next profile update; the empty string means
     * no image is waiting.
     */
    public String encodedImage = "";
    private void showPhotoDialog()
    {
        // The clicked index is passed through to onPhotoOptionSelected, which looks up the label
        // in this same array.
        final CharSequence[] items = { "Choose from Gallery", "Cancel" };

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Add Photo!");
        builder.setItems(items, (dialog, item) -> onPhotoOptionSelected(items, dialog, item));
        builder.show();
    }


    /**
     * Results that are not RESULT_OK, or that carry no data URI, are ignored. requestCode then
     * selects how the image is read and whether it is uploaded now or later.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);

        if (resultCode == RESULT_OK)
        {
            if (data.getData() == null) return;

            if (requestCode == 1) //for taking photo with camera
            {
                // The camera image is read from the returned URI and kept in encodedImage, so it
                // is only sent on the next onclickUpdate.
                try {

                    //decoding bitmap
                    Bitmap bitmap = BitmapFactory.decodeStream(getContentResolver().openInputStream(data.getData()));

                    //encoding image to base 64
                    encodedImage = encodeBitmap(bitmap);

                    //showing the image to the image view
                    profilePic.setImageBitmap(bitmap);

                } catch (Exception e) {
                    // If decodeStream returns null, encodeBitmap throws before the assignment, so
                    // encodedImage and the shown picture stay as they were.
                    e.printStackTrace();
                }
            }
            else if (requestCode == 2) //for picking image from gallery
            {
                //getting the image Uri
                Uri imageUri = data.getData();
                try {
                    //getting bitmap object from uri
                    Bitmap bitmap = MediaStore.Images.Media.getBitmap(this.getContentResolver(), imageUri);

                    //compressing image, if it exceeds 1mb
                    if (bitmap.getByteCount()/1024 > 1000) //more than 1mb
                    {
                        // getByteCount counts uncompressed bytes. For example, a 1000x1000
                        // ARGB_8888 image is 4,000,000 bytes, about 3906 KB, so it is scaled; a
                        // 500x500 image is 1,000,000 bytes, about 976 KB, so it is not.
                        bitmap = StudyMaterialHelper.scaleBitmap(bitmap, 1000);
                    }

                    //encoding image to base 64 string
                    ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
                    // Quality 90 here, unlike the quality of 100 used by encodeBitmap for camera
                    // images.
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 90, byteArrayOutputStream);
                    byte[] bytes = byteArrayOutputStream.toByteArray();
                    encodedImage = Base64.encodeToString(bytes, Base64.DEFAULT);


                    //viewing the image on the imageview
                    profilePic.setImageBitmap(bitmap);

                    //sending profile pic immediately without user clicking update profile
                    UserSession.uploadPicture(encodedImage);
                    // Cleared after the direct upload so a later onclickUpdate does not send the
                    // same image again.
                    encodedImage = "";


                }
                catch (IOException e)
                {
                    // Only IOException from getBitmap is caught here; when it happens, the state
                    // and the shown picture are left unchanged.
                    e.printStackTrace();
                }
            }

        }
    }

    /**
     * Pre-fills the dialog with the current email. The button listener captures both the field and
     * the dialog, so sendEmailUpdate can read the text and close the dialog.
     */
    public void onClickChangeEmail(View view)
    {
        //create the view
        View changeEmailView = getLayoutInflater().inflate(R.layout.dialog_change_email, null);

        //set the email currently in database
        TextInputEditText editTextEmailChange = changeEmailView.findViewById(R.id.editTextEmail);
        editTextEmailChange.setText(UserSession.currentUser.getEmail());

        //create the dialog
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        // The title and content view are set on the created dialog rather than on the builder.
        AlertDialog dialog = builder.create();
        dialog.setTitle("Change Email");
        dialog.setView(changeEmailView);
        dialog.show();

        //for sending email request to update email
        changeEmailView.findViewById(R.id.changeEmailButton).setOnClickListener(v -> sendEmailUpdate(editTextEmailChange, dialog, v));
    }

    public void onClickChangePicture(View view)
    {
        showPhotoDialog();
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_profile);

        // Must come after setContentView, because initViews looks up views in this layout.
        initViews();

        //initializing the toolbar
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        //setting up the actionbar
        ActionBar actionBar = getSupportActionBar();
        // The layout supplies its own title, so the default one is hidden and the up arrow uses a
        // custom icon.
        actionBar.setDisplayShowTitleEnabled(false);
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setHomeAsUpIndicator(R.drawable.ic_arrow_back);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {

        // android.R.id.home is the toolbar's up arrow, which is handled as a back press.
        if(item.getItemId()==android.R.id.home) //clicked the back button
        {
            onBackPressed(); //go back
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Stops without showing progress if a name is empty. The names are always sent; bio and mobile
     * are sent only when they are non-blank after trimming, but they are sent untrimmed. For
     * example, bio "  hi " is sent as "  hi ", while bio "   " is left out.
     */
    public void onclickUpdate(View view)
    {
        if(!validator.validate())
            return;

        //trying to send the form to the server
        progressBar.setVisibility(View.VISIBLE);

        //sending to server
        Map<String, String> params = new HashMap<>();
        params.put("firstName", firstNameEditText.getText().toString());
        params.put("otherNames", otherNamesEditText.getText().toString());

        if(!bioEditText.getText().toString().trim().equals(""))
            params.put("bio", bioEditText.getText().toString());

        if(!mobileEditText.getText().toString().trim().equals(""))
            params.put("mobile", mobileEditText.getText().toString());

        if(!encodedImage.equals(""))
            params.put("encodedImage", encodedImage);
        // Cleared before the task runs; a pending camera image travels only with this one request.
        encodedImage = "";

        UpdateProfileTask profileTask = new UpdateProfileTask(new WeakReference<>(this), new WeakReference<>(progressBar), params);
        profileTask.execute();

    }


}
