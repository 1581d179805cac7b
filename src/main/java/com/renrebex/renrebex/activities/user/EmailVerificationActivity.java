/*
 * Shows a waiting-for-verification screen for the User stored under "user" in the intent's
 * "BUNDLE" extra, and requests a verification email as soon as it opens. The resend button repeats
 * that request, and the change-email dialog sends a new address through UpdateProfileTask. The
 * progress bar, text views and user are public fields, and each task receives a weak reference to
 * this activity.
 */
package com.renrebex.renrebex.activities.user;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.google.android.material.textfield.TextInputEditText;
import com.renrebex.renrebex.R;
import com.renrebex.renrebex.activities.onboarding.LoginActivity;
import com.renrebex.renrebex.models.User;

import app.account.tasks.ResendVerificationTask;
import app.account.tasks.UpdateProfileTask;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

public class EmailVerificationActivity extends AppCompatActivity {

    /**
     * Required in onCreate: a missing "BUNDLE" extra or "user" entry throws there.
     */
    public User user;

    public ProgressBar progressBar;
    public TextView instructionTv, statusTv;

    /**
     * Same flow as in the profile editor, but the dialog field here is not pre-filled with the
     * current email.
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

    //resends the verification email
    private void resendVerificationEmail()
    {
        // ResendVerificationTask gets only the activity, with no parameter map, unlike the email
        // update.
        progressBar.setVisibility(View.VISIBLE);
        ResendVerificationTask resendEmailTask = new ResendVerificationTask(new WeakReference<>(this));
        resendEmailTask.execute();

    }

    public void onClickChangeEmail(View view)
    {
        //create the view
        View changeEmailView = getLayoutInflater().inflate(R.layout.dialog_change_email, null);

        //create the dialog
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        AlertDialog dialog = builder.create();
        dialog.setTitle("Change Email");
        dialog.setView(changeEmailView);
        dialog.show();

        //for sending email request to update email
        TextInputEditText editTextEmailChange = changeEmailView.findViewById(R.id.editTextEmail);
        // The listener is attached after show(); the dialog is captured so sendEmailUpdate can
        // dismiss it.
        changeEmailView.findViewById(R.id.changeEmailButton).setOnClickListener(v -> sendEmailUpdate(editTextEmailChange, dialog, v));
    }

    public void onClickLogin(View view)
    {
        // Starts login on top of this screen without finishing it.
        Intent loginIntent = new Intent(this, LoginActivity.class);
        startActivity(loginIntent);
    }

    public void onClickResendEmail(View view)
    {
        resendVerificationEmail();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_email_verification);


        progressBar = findViewById(R.id.progressBar);
        instructionTv = findViewById(R.id.instructionTv);
        statusTv = findViewById(R.id.statusTv);

        //obtaining user from the intent bundle
        Bundle myBundle = getIntent().getBundleExtra("BUNDLE");
        user = (User)myBundle.getSerializable("user");


        TextView userEmail = findViewById(R.id.email_tv);
        userEmail.setText(user.getEmail());

        // Runs on each onCreate, so a recreated activity requests another email.
        resendVerificationEmail();

    }

}
