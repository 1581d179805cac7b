/*
 * Opened to finish an email verification. It first ends any current session, then compares two ids
 * stored by PreferencesManager. If they match and are non-zero, it runs CheckVerificationTask for
 * that user; otherwise it sends the user to login. showNoInternetState is public and offers a
 * retry that reruns the same check.
 */
package com.renrebex.renrebex.activities.user;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;

import androidx.appcompat.app.AppCompatActivity;

import com.renrebex.renrebex.R;
import com.renrebex.renrebex.helpers.study_material.PreferencesManager;
import com.renrebex.renrebex.helpers.study_material.StudyMaterialHelper;

import app.account.tasks.CheckVerificationTask;
import app.session.UserSession;

import java.lang.ref.WeakReference;

public class EmailVerificationLinkActivity extends AppCompatActivity {

    View stateLayout, mainView;
    public ProgressBar progressBar;

    private void onRetryClicked(View view)
    {
        checkVerification();
    }

    private void checkVerification()
    {
        // Hides both content areas so only the progress bar shows while the check runs.
        mainView.setVisibility(View.GONE);
        stateLayout.setVisibility(View.GONE);
        progressBar.setVisibility(View.VISIBLE);

        //checking if there is currently unverified user
        PreferencesManager preferencesManager = new PreferencesManager(this);
        // Zero means no id is stored. For example, verify-on-login 42 with unverified 42 starts
        // the task for user 42; 42 with 7 goes to login; 0 goes to login whatever the other id is.
        if(preferencesManager.getVerifyUserIdOnLogin() != 0 && preferencesManager.getVerifyUserIdOnLogin() == preferencesManager.getUnverifiedUserId())
        {
            //checking is the user has been verified
            CheckVerificationTask checkVerificationTask = new CheckVerificationTask(new WeakReference<>(this), preferencesManager.getUnverifiedUserId());
            checkVerificationTask.execute();
        }
        else
        {
            //redirect to login
            UserSession.redirectToLogin(this);
        }
    }



    public void showNoInternetState() {
        mainView.setVisibility(View.GONE);
        stateLayout.setVisibility(View.VISIBLE);
        progressBar.setVisibility(View.GONE);

        StudyMaterialHelper.showEmptyState(stateLayout, R.drawable.no_wifi, "No Internet Connection!", "");

        Button button = stateLayout.findViewById(R.id.button);
        // The padding spaces widen the button label.
        button.setText("  Try Again  ");
        button.setOnClickListener(this::onRetryClicked);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_email_verification_link);

        stateLayout = findViewById(R.id.stateLayout);
        mainView = findViewById(R.id.mainView);
        
        progressBar = findViewById(R.id.progressBar);

        //if user is currently logged in, log them out
        if(UserSession.isLoggedIn())
        {
            // Done before checkVerification, so the check never runs with a session still open.
            UserSession.clearSession(this, false);
        }

        checkVerification();
    }


}
