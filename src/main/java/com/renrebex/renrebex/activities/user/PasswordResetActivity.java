/*
 * Requests a password-reset email for the address passed in the "email" extra as soon as the
 * screen opens, and again each time resend is pressed. The progress bar, text views and email are
 * public fields, and PasswordResetTask receives only a weak reference to this activity.
 */
package com.renrebex.renrebex.activities.user;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.renrebex.renrebex.R;
import com.renrebex.renrebex.activities.onboarding.LoginActivity;

import app.account.tasks.PasswordResetTask;

import java.lang.ref.WeakReference;

public class PasswordResetActivity extends AppCompatActivity {

    public ProgressBar progressBar;
    public TextView instructionTv, statusTv;
    public String email;

    private void sendResetEmail()
    {
        //send request to reset email
        progressBar.setVisibility(View.VISIBLE);
        // The task is given no parameters, only the activity.
        PasswordResetTask passwordResetTask = new PasswordResetTask(new WeakReference<>(this));
        passwordResetTask.execute();
    }

    public void onClickLogin(View view)
    {
        // Opens login without finishing this screen.
        Intent loginIntent = new Intent(this, LoginActivity.class);
        startActivity(loginIntent);
    }

    public void onClickResendEmail(View view)
    {
        sendResetEmail();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_password_reset);

        progressBar = findViewById(R.id.progressBar);
        instructionTv = findViewById(R.id.instructionTv);
        statusTv = findViewById(R.id.statusTv);

        // Stays null if the extra is absent.
        email = getIntent().getStringExtra("email"); //email passed with the intent

        //send request to reset email
        sendResetEmail();
    }
}
