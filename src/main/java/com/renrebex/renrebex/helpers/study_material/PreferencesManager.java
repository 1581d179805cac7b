/*
 * Wraps one private SharedPreferences file that holds login state, wallet values, app-version
 * status, reading theme and font size. Every instance opens the same file, so a value written
 * through one instance is seen by all the others. Setters use apply, which updates memory at once
 * and writes to disk in the background. Getters fall back to fixed defaults when a key was never
 * written.
 */
package com.renrebex.renrebex.helpers.study_material;

import android.content.Context;
import android.content.SharedPreferences;
import android.webkit.WebView;
import android.widget.SeekBar;
import android.widget.TextView;

import java.util.ArrayList;

import katex.hourglass.in.mathlib.MathView;

/**
 * The app's stored settings and session values, kept in one SharedPreferences file.
 */
public class PreferencesManager {
    private static final String FILE = "renrebex_preferences";
    /**
     * Used until the seek bar first stores a size.
     */
    private static final float DEFAULT_FONT_SIZE = 16f;
    /**
     * The smallest size the seek bar can give: its progress is added to this value, so progress 0
     * means size 10.
     */
    private static final int MIN_FONT_SIZE = 10;

    private final SharedPreferences preferences;

    public PreferencesManager(Context context) {
        preferences = context.getSharedPreferences(FILE, Context.MODE_PRIVATE);
    }

    public void setLoggedIn(boolean loggedIn) {
        preferences.edit().putBoolean("logged_in", loggedIn).apply();
    }

    /**
     * 0 means no logged-in user; MyApplication restores a session only when this value is not 0.
     */
    public int getLoggedInUserId() {
        return preferences.getInt("logged_in_user_id", 0);
    }

    public void setLoggedInUserId(int userId) {
        preferences.edit().putInt("logged_in_user_id", userId).apply();
    }

    /**
     * Stored as text, with "0" when no wallet ID was saved.
     */
    public String getWalletId() {
        return preferences.getString("wallet_id", "0");
    }

    public void setWalletId(String walletId) {
        preferences.edit().putString("wallet_id", walletId).apply();
    }

    /**
     * Holds the balance last stored by WalletActivity, or 0 before any load.
     */
    public int getWalletBalance() {
        return preferences.getInt("wallet_balance", 0);
    }

    public void setWalletBalance(int balance) {
        preferences.edit().putInt("wallet_balance", balance).apply();
    }

    public void setOnboardingDone(boolean done) {
        preferences.edit().putBoolean("onboarding_done", done).apply();
    }

    public void setLoginSkipped(boolean skipped) {
        preferences.edit().putBoolean("login_skipped", skipped).apply();
    }

    public boolean isDarkTheme() {
        return preferences.getBoolean("dark_theme", false);
    }

    public void setDarkTheme(boolean dark) {
        preferences.edit().putBoolean("dark_theme", dark).apply();
    }

    public String getBackgroundColor(String defaultValue) {
        return preferences.getString("background_color", defaultValue);
    }

    public void setBackgroundColor(String value) {
        preferences.edit().putString("background_color", value).apply();
    }

    /** "supported" or "unsupported", for the version in getAppInfoVersion. */
    public String getAppInfo() {
        // With nothing stored, the app counts as "supported".
        return preferences.getString("app_info", "supported");
    }

    public void setAppInfo(String appInfo) {
        preferences.edit().putString("app_info", appInfo).apply();
    }

    public String getAppInfoVersion() {
        // Empty when no version was stored.
        return preferences.getString("app_info_version", "");
    }

    public int getVerifyUserIdOnLogin() {
        // Both user-ID values default to 0 when unset.
        return preferences.getInt("verify_user_id_on_login", 0);
    }

    public int getUnverifiedUserId() {
        return preferences.getInt("unverified_user_id", 0);
    }

    public void setVerifyUserIdOnLogin(int userId) {
        preferences.edit().putInt("verify_user_id_on_login", userId).apply();
    }

    public void setUnverifiedUserId(int userId) {
        preferences.edit().putInt("unverified_user_id", userId).apply();
    }

    public float getFontSize() {
        // Stored as a float, although the seek bar only writes whole numbers.
        return preferences.getFloat("font_size", DEFAULT_FONT_SIZE);
    }

    /** The reading theme by name ("Light", "Sepia" or "Dark"); an unknown name reads as Light. */
    public void setTheme(String theme) {
        preferences.edit().putString("reading_theme", theme).apply();
    }

    /**
     * Anything other than "Dark" or "Sepia", including no stored theme, gets the light colours;
     * getThemeTextColor below maps the same names.
     */
    public String getThemeBackgroundColor() {
        switch (preferences.getString("reading_theme", "Light")) {
            case "Dark":
                return "#121212";
            case "Sepia":
                return "#F4ECD8";
            default:
                return "#FFFFFF";
        }
    }

    public String getThemeTextColor() {
        switch (preferences.getString("reading_theme", "Light")) {
            case "Dark":
                return "#EEEEEE";
            case "Sepia":
                return "#5B4636";
            default:
                return "#000000";
        }
    }

    /**
     * The seek bar sets the font size (its progress plus the minimum), stores it and applies it
     * to the given views.
     */
    public void bindFontSizeSeekBar(SeekBar seekBar, ArrayList<TextView> textViews,
                                    ArrayList<MathView> mathViews, ArrayList<WebView> webViews) {
        // Rounds the stored size and subtracts the minimum, so 16 gives progress 6 and 10 gives 0.
        // This runs before the listener is attached, so it neither stores nor applies anything.
        seekBar.setProgress(Math.round(getFontSize()) - MIN_FONT_SIZE);
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
                // Progress 6 gives size 16, which is written back as a float and applied to every
                // non-null view in the three lists.
                int size = progress + MIN_FONT_SIZE;
                preferences.edit().putFloat("font_size", size).apply();
                for (TextView textView : textViews) {
                    // Null entries are skipped, so callers can pass lists that include views a
                    // layout lacks.
                    if (textView != null) textView.setTextSize(size);
                }
                for (MathView mathView : mathViews) {
                    if (mathView != null) mathView.setTextSize(size);
                }
                for (WebView webView : webViews) {
                    if (webView != null) webView.getSettings().setDefaultFontSize(size);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar bar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar bar) {
            }
        });
    }
}
