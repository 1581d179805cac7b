/*
 * Collects feedback from a form and sends it to the server as one GET request, showing a spinner
 * while the request runs. The submit handler copies the four text fields into activity fields,
 * rejects empty feedback, fills other empty fields with "null", and then starts FeedbackSender.
 * The sender is an inner AsyncTask that builds the URL from those fields on a background thread.
 * Back on the UI thread, only a reply of exactly "success" counts as sent, and the user is then
 * returned to TopActivity.
 */
package com.renrebex.renrebex.activities.study_material;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;

import com.renrebex.renrebex.R;
import com.renrebex.renrebex.activities.home.TopActivity;
import com.renrebex.renrebex.helpers.study_material.NavigationMenuHandler;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

public class Feedback extends androidx.appcompat.app.AppCompatActivity {

    /**
     * Filled by on_click_submit_feedback just before FeedbackSender starts; the sender reads
     * nameText, emailText, phoneText and appNameVersion from here when it builds the URL.
     */
    String feedbackText, emailText, nameText, phoneText, appNameVersion;

    /**
     * Puts a fixed title into the toolbar's own TextView and hides the action bar's default title
     * so it does not show twice. It also turns on the up arrow, which onOptionsItemSelected routes
     * to onBackPressed.
     */
    public void setupToolbar() {
        Toolbar toolbar = findViewById(R.id.toolbar);
        TextView textView = toolbar.findViewById(R.id.toolbar_title);
        textView.setText("Give us your Feedback");
        textView.setTextSize(20);
        textView.setSelected(true);
        setSupportActionBar(toolbar);
        androidx.appcompat.app.ActionBar supportActionBar = getSupportActionBar();
        supportActionBar.setDisplayShowTitleEnabled(false);
        supportActionBar.setDisplayHomeAsUpEnabled(true);
        supportActionBar.setHomeAsUpIndicator(R.drawable.ic_arrow_back);
    }


    @Override
    //returns to the home screen
    public void onBackPressed() {
        startActivity(new Intent(this, TopActivity.class));
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_study_material_feedback);
        setupToolbar();
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.study_material_standard_menu, menu);

        super.onCreateOptionsMenu(menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here.
        int id = item.getItemId();

        // The up arrow set in setupToolbar arrives as android.R.id.home; every other item goes to
        // NavigationMenuHandler before the default handling.
        if (id == android.R.id.home) {
            this.onBackPressed();
            return true;
        }

        else {
            new NavigationMenuHandler().onNavigationItemSelected(this, item);
            return super.onOptionsItemSelected(item);
        }
    }


    public void on_click_submit_feedback(View v){
        EditText  feedbackEdit = findViewById(R.id.feedback_et);
        EditText  emailEdit = findViewById(R.id.email_et);
        EditText  nameEdit = findViewById(R.id.name_et);
        EditText  phoneEdit = findViewById(R.id.phone_number_et);

        feedbackText = feedbackEdit.getText().toString();
        emailText = emailEdit.getText().toString();
        nameText = nameEdit.getText().toString();
        phoneText = phoneEdit.getText().toString();
        // Builds the label as name(version); for example, name "App" and version "2.1" give
        // "App(2.1)".
        appNameVersion = getResources().getString(R.string.app_name)+"("+getResources().getString(R.string.app_version)+")";

        ProgressBar progressBar = findViewById(R.id.wait);
        TextView statusText = findViewById(R.id.wait_tv);

        // Empty feedback only shows a toast and nothing is sent; text made only of spaces is not
        // empty here, so it is sent.
        if(feedbackText.equals("")){
            Toast.makeText(this, "please, type your Feedback", Toast.LENGTH_SHORT).show();
        }
        else{
            // Empty optional fields become the literal text "null", so no path segment of the
            // request URL is left empty.
            if (emailText.equals("")){
                emailText = "null";
            }
            if (nameText.equals("")){
                nameText = "null";
            }

            if (phoneText.equals("")){
                phoneText = "null";
            }
            // The spinner and its label stay visible until FeedbackSender.onPostExecute hides
            // them.
            statusText.setVisibility(View.VISIBLE);
            progressBar.setVisibility(View.VISIBLE);
            //onclicking submit connect to the server and upload the feedback
            new FeedbackSender(this, progressBar, statusText).execute(emailText, feedbackText);
        }

    }

    /**
     * Inner rather than static, so it can read the outer activity's fields and call its
     * overridePendingTransition. The arguments are the email at index 0 and the feedback at index
     * 1.
     */
    public class FeedbackSender extends AsyncTask<String, Void, String> {
        ProgressBar progressBar;
        TextView statusText;
        Context context;
        public FeedbackSender(Context context, ProgressBar progressBar, TextView statusText) {
            this.progressBar = progressBar;
            this.context = context;
            this.statusText = statusText;
        }

        @Override
        protected String doInBackground(String... stringElements) {
            // Runs off the UI thread. Only the feedback is taken from the arguments; the name,
            // email, phone and app label come from the activity's fields.
            String  email, feedback, feedbackUrl;
            email = stringElements[0];
            feedback = stringElements[1];

            // path segments are percent-encoded so user text can't alter the URL
            feedbackUrl = context.getResources().getString(R.string.base_url)+"/api/feedback/"+Uri.encode(appNameVersion)+"/"+Uri.encode(nameText)+"/"+Uri.encode(emailText)+"/"+Uri.encode(phoneText)+"/"+Uri.encode(feedback);
            String feedbackResult = "";

            try {
                URL url = new URL(feedbackUrl);
                HttpURLConnection connection = (HttpURLConnection) url.openConnection();
                connection.setRequestMethod("GET");
                connection.setConnectTimeout(5000);
                connection.connect();

                // Reply lines are joined with no separator and then trimmed, so a body of
                // "success" plus a newline still equals "success".
                BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream()));
                StringBuilder builder = new StringBuilder();
                String line;

                while ((line = reader.readLine()) != null) {
                    builder.append(line);
                }
                feedbackResult = builder.toString().trim();
                reader.close();
                connection.disconnect();

            } catch (Exception e) {
                // Any failure becomes the result "error". This covers a malformed URL, no network,
                // or an HTTP error status that makes getInputStream throw.
                e.printStackTrace();
                feedbackResult = "error";
            }
            return feedbackResult;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            progressBar.setVisibility(View.GONE);
            statusText.setVisibility(View.GONE);
            // The comparison is exact and case-sensitive. Any other reply, including "error",
            // shows the retry toast and leaves the user on the form with their text still there.
            if(result.equals("success")){
                Toast.makeText(context, "Feedback sent Successfully", Toast.LENGTH_SHORT).show();
                //Takes the user back to home
                Intent intent = new Intent(context, TopActivity.class);
                context.startActivity(intent);
                overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);


            }
            else{
                Toast.makeText(context, "Unable to send Feedback...check internet connection and try again", Toast.LENGTH_SHORT).show();

            }


        }
    }

    public void onclick_share(View view) {
        new NavigationMenuHandler().shareApp(this);
    }
}
