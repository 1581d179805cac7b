package com.renrebex.renrebex.activities.onboarding;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.tasks.Task;

import app.auth.ForgotPasswordFragment;
import app.auth.LoginFragment;
import app.auth.SignUpFragment;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.ApiException;
import com.renrebex.renrebex.R;
import com.renrebex.renrebex.helpers.study_material.PreferencesManager;
import com.renrebex.renrebex.helpers.study_material.StudyMaterialHelper;

import app.account.tasks.GmailLoginTask;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

/*
 this class handles user signin, register and email login.
 */

public class LoginActivity extends androidx.appcompat.app.AppCompatActivity {
    // request code for google signin as an int
    int signInRequestCode = 2;
    /**
     * Assigned in onCreate; startGoogleSignIn reads it, so it must not be called before onCreate
     * has run.
     */
    GoogleSignInClient googleSignInClient;
    // Layout Views
    public ProgressBar progressBar;
    View signInButton;
    // The fragments to show the respected layouts ui
    LoginFragment signInFragment = new LoginFragment();
    SignUpFragment registerFragment = new SignUpFragment();
    ForgotPasswordFragment forgotPasswordFragment = new ForgotPasswordFragment();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        // reset the stored login state
        new PreferencesManager(this).setLoggedIn(false);

        // assign views
        progressBar = findViewById(R.id.progressBar);
        // Kept hidden until a Google account is returned; handleSignInResult is the only place
        // here that shows it.
        progressBar.setVisibility(View.GONE);

        // config and build google sign in option
        googleSignInClient = GoogleSignIn.getClient(this,
                new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN).requestEmail().build());

        // normal signin btn
        findViewById(R.id.loginView).setOnClickListener(this::onSignInClicked);
        // gmail login btn
        signInButton = findViewById(R.id.sign_in_button);
        // change the text of the btn
        try {
            // Relabelling assumes the button is a ViewGroup whose first child is a TextView.
            // Otherwise the cast or setText throws, the error is caught and the default text
            // stays.
            TextView tv = (TextView) ((ViewGroup) signInButton).getChildAt(0);
            tv.setText("Sign in with Google");
        } catch (ClassCastException | NullPointerException e) {
            e.printStackTrace();
        }

        // Set after the try block so the click listener is attached even when the relabelling
        // fails.
        signInButton.setOnClickListener(this::onGoogleSignInClicked);
        // register btn
        findViewById(R.id.registerView).setOnClickListener(this::onRegisterClicked);

    }
    // displays the LoginFragment
    private void onSignInClicked(View view){
        Log.e("sign in: ", "signin");
        showSignInFragment();
    }
    // starts gmail login
    private void onGoogleSignInClicked(View view){
        Log.e("sign in: ", "signin");
        startGoogleSignIn();
    }

    // display the Register fragment
    private void onRegisterClicked(View view){
        showRegisterFragment();
    }
    // shows any of Register, SignIn and Forgot Password fragment, depending on the interaction of
    // the user.
    private void showFragment(androidx.fragment.app.Fragment fragment){
        findViewById(R.id.welcomeLoginLayout).setVisibility(View.GONE);
        findViewById(R.id.fragment_scroll).setVisibility(View.VISIBLE);
        // The class name is the single tag used for both lookups and the transaction below, so
        // each fragment class is identified by one fixed string.
        String fragmentTag = fragment.getClass().getName();

        androidx.fragment.app.FragmentManager fm = getSupportFragmentManager();
        // A transaction is built only when both checks on the tag fail; otherwise nothing is added
        // for this fragment.
        if (!fm.popBackStackImmediate(fragmentTag, 0) &&
                fm.findFragmentByTag(fragmentTag) == null) {
            androidx.fragment.app.FragmentTransaction ft = fm.beginTransaction();
            ft.replace(R.id.loginFragLayout, fragment, fragmentTag);
            ft.setTransition(androidx.fragment.app.FragmentTransaction.TRANSIT_FRAGMENT_FADE);
            ft.addToBackStack(fragmentTag);
            ft.commit();
        }
        // Raised after the fragment container is made visible so the progress bar draws above it.
        progressBar.bringToFront();
    }
    // this method signs in user via Gmail.
    public void startGoogleSignIn() {
        Intent signInIntent = googleSignInClient.getSignInIntent();
        // The result comes back in onActivityResult under signInRequestCode (2); other request
        // codes only go to super.
        startActivityForResult(signInIntent, signInRequestCode);
    }
    // shows the forgot password screen.
    public void showForgotPasswordFragment(){
        showFragment(forgotPasswordFragment);
    }
    // displays the login page of the user, via email address .
    public void showSignInFragment(){
        showFragment(signInFragment);
    }
    // this method displays a registeration page for the user
    // to create a new account.
    public void showRegisterFragment(){
        showFragment(registerFragment);
    }
    // this method gets the account from gmail account activity.
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == signInRequestCode) {
            Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(data);
            handleSignInResult(task);
        }
    }
    // takes in the task, collects the retrieved gmail account,
    // sets the Data as an HashMap and passes it to the GmailLoginTask.
    private void handleSignInResult(Task<GoogleSignInAccount> completedTask) {
        try {
            // A failed sign-in throws the exception caught below and shows a toast. A null account
            // does nothing, and the progress bar stays hidden.
            GoogleSignInAccount account = completedTask.getResult(ApiException.class);
            if (account != null){
                // build values
                Map<String, String> postData = new HashMap<>();
                // The stored wallet id is sent together with the Google profile fields.
                String walletId = new PreferencesManager(this).getWalletId();
                postData.put("wallet_id", walletId);
                postData.put("email", account.getEmail());
                postData.put("firstName", account.getGivenName());
                postData.put("otherNames", account.getFamilyName());
                // shows the progress bar
                progressBar.setVisibility(View.VISIBLE);
                // start signin
                GmailLoginTask task = new GmailLoginTask(new WeakReference<>(this), postData);
                task.execute();
            }

        } catch (ApiException e) {
            // The ApiException status code indicates the detailed failure reason.
            Toast.makeText(this, "signInResult:failed code=" + e.getStatusCode(), Toast.LENGTH_SHORT).show();
        }
    }
    // exits the app when only one entry is left on the back stack,
    // otherwise goes back as usual.
    @Override
    public void onBackPressed() {
        if (getSupportFragmentManager().getBackStackEntryCount() == 1) {
            StudyMaterialHelper.confirmExit(this);
        } else {
            super.onBackPressed();
        }
    }
}
