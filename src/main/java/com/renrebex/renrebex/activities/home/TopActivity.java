/*
 * Drives the "More" screen. It shows the app name and version and, depending on UserSession, hides
 * either the login row or the logout, profile and change-password rows. It also offers a dark-mode
 * switch, links to other screens, a logout confirmation and a change-password dialog. The
 * dark-mode choice is saved at once but takes effect only after restartApp relaunches the app.
 * Password changes go through a ChangePasswordTask that works with the shared progressBar field,
 * which is made visible before the task starts. Navigation bar and options menu selections go to
 * NavigationMenuHandler.
 */
package com.renrebex.renrebex.activities.home;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SwitchCompat;
import androidx.appcompat.widget.Toolbar;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.textfield.TextInputEditText;
import com.renrebex.renrebex.R;
import com.renrebex.renrebex.activities.study_material.Feedback;
import com.renrebex.renrebex.helpers.study_material.NavigationMenuHandler;
import com.renrebex.renrebex.helpers.study_material.PreferencesManager;
import com.renrebex.renrebex.helpers.study_material.StudyMaterialHelper;

import app.account.tasks.ChangePasswordTask;
import app.session.UserSession;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

public class TopActivity extends AppCompatActivity {
    public ProgressBar progressBar;
    RelativeLayout topLayout;
    SwitchCompat darkModeSwitch;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_top);
        TextView version_tv = findViewById(R.id.version_tv);
        // Produces text of the form "<app_name> <app_version>", joined by one space.
        version_tv.setText(getResources().getString(R.string.app_name) + " " + getResources().getString(R.string.app_version));
        if (UserSession.isLoggedIn()) {
            findViewById(R.id.loginLayout).setVisibility(View.GONE);
            // Only a logged-in session refreshes the user data; a guest keeps just the login row
            // among the account rows.
            UserSession.refreshUserData(this);
        } else {
            findViewById(R.id.logoutLayout).setVisibility(View.GONE);
            findViewById(R.id.myProfileLayout).setVisibility(View.GONE);
            findViewById(R.id.changePasswordLayout).setVisibility(View.GONE);
        }

        PreferencesManager preferences = new PreferencesManager(this);
        topLayout = findViewById(R.id.top_layout);
        darkModeSwitch = findViewById(R.id.dark_mode_switch);
        progressBar = findViewById(R.id.progressBar);
        // The stored state is applied before the listener is attached, so setting it here neither
        // writes the preference again nor opens the restart dialog.
        if (preferences.isDarkTheme()) {
            darkModeSwitch.setChecked(true);
        }
        darkModeSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                // The preference is written as soon as the switch moves, so choosing Cancel still
                // keeps the new setting for the next launch.
                preferences.setDarkTheme(isChecked);
                AlertDialog.Builder builder = new AlertDialog.Builder(TopActivity.this);
                builder.setMessage("Restart App to Apply change");
                builder.setPositiveButton("Restart", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        TopActivity.restartApp(TopActivity.this);
                    }
                });
                // The Cancel listener has no body. The dialog still closes, because an AlertDialog
                // button dismisses the dialog after its listener runs.
                builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                });
                builder.create().show();
            }
        });
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        StudyMaterialHelper.setToolbarTitle(toolbar, "More", true);
        BottomNavigationView bottomNavigationView = findViewById(R.id.bottomNavigationView);
        // Index 4 marks this screen's tab in the bottom bar.
        bottomNavigationView.getMenu().getItem(4).setChecked(true);
        bottomNavigationView.setOnNavigationItemSelectedListener(new BottomNavigationView.OnNavigationItemSelectedListener() {
            @Override
            public boolean onNavigationItemSelected(@NonNull MenuItem item) {
                new NavigationMenuHandler().onNavigationItemSelected(TopActivity.this, item);
                // Returning false keeps the bar's checked item unchanged while the handler opens
                // another screen.
                return false;
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Every options item goes to the handler, and the event is always reported as handled.
        new NavigationMenuHandler().onNavigationItemSelected(this, item);
        return true;
    }

    @Override
    public void onBackPressed() {
        // Back is routed to StudyMaterialHelper.confirmExit rather than finishing this activity.
        StudyMaterialHelper.confirmExit(this);
    }

    public void study_material_clicked(View view) {
        startActivity(new Intent(this, search.class));
    }

    public void onClickContactUs(View view) {
        startActivity(new Intent(this, ContactUs.class));
    }

    public void wallet_clicked(View view) {
        startActivity(new Intent(this, WalletActivity.class));
    }

public void onClickLogin(View view){
        UserSession.redirectToLogin(this);
}

public void onClickMyProfile(View view){
        UserSession.openProfile(this);
}

    private void confirmLogout(DialogInterface dialog,int which){
        UserSession.logout(this);
    }
    /**
     * Has no body. The No button still closes its dialog, since an AlertDialog dismisses after a
     * button click.
     */
    private static void dismissDialog(DialogInterface dialog,int which){

    }

    public static void restartApp(Context c){
        // relaunch the launcher activity in a fresh task, then end this process
        Intent intent = Intent.makeRestartActivityTask(c.getPackageManager()
                .getLaunchIntentForPackage(c.getPackageName())
                .getComponent());
        c.startActivity(intent);
        // exit(0) ends the whole process right after the start request, so nothing held in memory
        // carries into the relaunched task.
        Runtime.getRuntime().exit(0);
    }

    public void on_click_contact(View v) {
        startActivity(new Intent(this, ContactUs.class));
    }

    public void onclickChangePassword(View view) {
        LayoutInflater inflater = getLayoutInflater();
        View dialogLayout = inflater.inflate(R.layout.dialog_change_password, null);
        AlertDialog dialog = new AlertDialog.Builder(this).create();
        dialog.setTitle("Change Password");
        dialog.setView(dialogLayout);
        dialog.show();
        TextInputEditText newPasswordConfirm = dialogLayout.findViewById(R.id.editTextConfirmNewPassword);
        TextInputEditText newPassword = dialogLayout.findViewById(R.id.editTextNewPassword);
        TextInputEditText oldPassword = dialogLayout.findViewById(R.id.editTextOldPassword);
        // The listener captures the three fields and the dialog, so the entered text is read only
        // when the button is pressed.
        dialogLayout.findViewById(R.id.changePasswordButton).setOnClickListener(v -> submitPasswordChange(oldPassword, newPassword, newPasswordConfirm, dialog, v));
    }

    /**
     * Copies the three fields as typed into a map under the keys password, newPassword and
     * newPassword_confirmation, then hands the map to ChangePasswordTask.
     */
    private void submitPasswordChange(TextInputEditText oldPassword, TextInputEditText newPassword, TextInputEditText newPasswordConfirm, AlertDialog dialog, View v) {
        Map<String, String> params = new HashMap<>();
        params.put("password", oldPassword.getText().toString());
        params.put("newPassword", newPassword.getText().toString());
        params.put("newPassword_confirmation", newPasswordConfirm.getText().toString());
        progressBar.setVisibility(View.VISIBLE);
         // The task holds weak references, so it does not keep this activity or its progress bar
         // alive while it runs.
         @SuppressLint("StaticFieldLeak") ChangePasswordTask task = new ChangePasswordTask(new WeakReference<Context>(this), new WeakReference<ProgressBar>(progressBar), params);
        // The dialog is closed before execute, so the progress bar made visible above is left on
        // the screen while the request runs.
        dialog.dismiss();
        task.execute();
    }

    public void onclickLogOut(View view) {
        AlertDialog.Builder builder=new AlertDialog.Builder(this);
        builder.setTitle("Logout");
        // Only Yes logs out; No runs the empty dismissDialog.
        builder.setMessage("Are you sure you want to logout?").setPositiveButton("Yes",(dialog,which)->confirmLogout(dialog,which));
        builder.setNegativeButton("No",(dialog,which)->dismissDialog(dialog,which));
        builder.create().show();
    }

    public void onclick_feedback(View view) {
        startActivity(new Intent(this, Feedback.class));
    }

    public void onclick_share(View view) {
        new NavigationMenuHandler().shareApp(this);
    }
}
