/*
 * Static helpers shared by the study-material screens: they bind user profile views, switch the
 * toolbar between a logged-out and a logged-in look, show confirm dialogs, and launch dial, mail,
 * WhatsApp, browser and activity intents. They also render question cards, build themed HTML, and
 * format counts, money, form bodies and bitmaps. bindProfile fills the header through
 * bindProfileHeader, then wires its optional views to private click handlers that call sendEmail,
 * dialPhone or sendWhatsapp. renderQuestions reads theme and font settings from PreferencesManager
 * and picks one of three text views for each card, using buildHtml or showOnlineMathView where
 * needed. State is shared through UserSession.currentUser, which the toolbar reads, and
 * StudyMaterialState.colorCode, which is written here. Several methods cast their Context to
 * Activity or AppCompatActivity, so they need an activity context.
 */
package com.renrebex.renrebex.helpers.study_material;

import android.Manifest;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.icu.text.DecimalFormat;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;

import com.renrebex.renrebex.R;
import com.renrebex.renrebex.activities.MyApplication;
import com.renrebex.renrebex.activities.onboarding.LoginActivity;
import com.renrebex.renrebex.activities.space.SpaceDetailActivity;
import com.renrebex.renrebex.activities.user.ProfileActivity;
import com.renrebex.renrebex.activities.user.UserListActivity;
import com.renrebex.renrebex.models.User;
import com.renrebex.renrebex.models.Forum.UsersPagination;
import com.renrebex.renrebex.models.material.question.Study_material_question_sub;
import com.ms.square.android.expandabletextview.ExpandableTextView;

import app.session.UserSession;
import app.studymaterial.tasks.ImageDownloadTask;
import app.widgets.MemberListRenderer;
import androidx.core.app.ActivityCompat;

import androidx.appcompat.app.AppCompatActivity;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Map;
import java.util.StringJoiner;

import katex.hourglass.in.mathlib.MathView;

import org.json.JSONArray;

public class StudyMaterialHelper {
    /**
     * Request code passed to ActivityCompat.requestPermissions; the activity's permission-result
     * callback receives this same value.
     */
    static final Integer permissionRequestCode = 1;

    /**
     * Email, mobile, WhatsApp and bio views are null-checked, so one method serves layouts that
     * lack some of them. The name view used by bindProfileHeader is not optional.
     */
    public static void bindProfile(View root, User user) {
        bindProfileHeader(root, user);
        TextView emailTextView = root.findViewById(R.id.profileEmailTextview);
        if (emailTextView != null) {
            emailTextView.setText(user.getEmail());
            emailTextView.setOnClickListener(v -> onEmailClick(root, user, v));
        }
        TextView mobileTextView = root.findViewById(R.id.profileMobileTextview);
        if (mobileTextView != null) {
            mobileTextView.setText(user.getMobile());
            mobileTextView.setOnClickListener(v -> onCallClick(root, user, v));
        }
        View whatsappView = root.findViewById(R.id.profileWhatsappView);
        if (whatsappView != null) {
            whatsappView.setOnClickListener(v -> onWhatsappClick(root, user, v));
        }

        ExpandableTextView bioTextView = root.findViewById(R.id.profileBioTextview);
        if (bioTextView != null) {
            bioTextView.setText(user.getBio());
        }
    }

    /**
     * profileNameTextView must exist in root. The picture is loaded only when getPic() is
     * non-empty; otherwise the image view keeps whatever the layout set.
     */
    public static void bindProfileHeader(View root, User user) {
        TextView textView = root.findViewById(R.id.profileNameTextView);
        textView.setText(user.getDisplayName());
        // getPic() must not return null, or equals throws a NullPointerException. The empty string
        // means the user has no picture.
        if (!user.getPic().equals("")) {
            // Load profile image
            new StudyImageHelper(root.getContext(), "user").loadImage(root.findViewById(R.id.profilePicImageView), user.getPic(), R.drawable.ic_baseline_person_24, false);
        }
        View viewFullProfileView = root.findViewById(R.id.viewFullProfileView);
        if (viewFullProfileView != null) {
            // The full-profile link is optional; when present it opens ProfileActivity for this
            // user through onProfileClick.
            viewFullProfileView.setOnClickListener(v -> onProfileClick(root, user, v));
        }
    }

    /**
     * Keeps the first maxLength characters and appends three dots, so the result can be up to
     * maxLength + 3 long. For example, ("abcdef", 4) gives "abcd...", while ("abc", 4) is returned
     * unchanged.
     */
    public static String truncate(String input, int maxLength) {
        StringBuilder sb = new StringBuilder(input);
        if (sb.length() > maxLength) {
            sb.setLength(maxLength);
            sb.append("...");
        }
        return sb.toString();
    }

    /**
     * Asks first, then swaps the offline MathView for a WebView that loads the server's rendering.
     * With displayText "sub" and id "42", the URL is base_url +
     * "/api/study_material/mathview/sub/42".
     */
    public static void showOnlineMathView(Context context, MathView mathView, LinearLayout onlineViewLayout, String displayText, String id) {
        androidx.appcompat.app.AlertDialog.Builder dialogBuilder = new androidx.appcompat.app.AlertDialog.Builder(context);
        dialogBuilder.setMessage("Do you want to view this online? (internet connection required)");
        dialogBuilder.setPositiveButton("View online", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                String baseUrl = context.getResources().getString(R.string.base_url) + "/api/study_material/mathview/";
                String url = baseUrl + displayText + "/" + id;
                WebView webView = onlineViewLayout.findViewById(R.id.online_view);
                webView.getSettings().setJavaScriptEnabled(true);
                // The wait indicator is hidden and the WebView shown only after the page has
                // finished loading, so the user sees the indicator instead of a half-drawn page.
                webView.setWebViewClient(new WebViewClient() {
                    @Override
                    public void onPageFinished(WebView view, String url) {
                        super.onPageFinished(view, url);
                        onlineViewLayout.findViewById(R.id.wait).setVisibility(View.GONE);
                        view.setVisibility(View.VISIBLE);
                    }
                });
                // The layout is shown and the MathView hidden before loading. The WebView stays
                // hidden until onPageFinished fires.
                onlineViewLayout.setVisibility(View.VISIBLE);
                mathView.setVisibility(View.GONE);
                onlineViewLayout.findViewById(R.id.wait).setVisibility(View.VISIBLE);
                webView.setVisibility(View.GONE);
                webView.loadUrl(url);
                // Closing restores the MathView but leaves the WebView and its loaded page in
                // place, so reopening through the dialog loads the page again.
                onlineViewLayout.findViewById(R.id.close_online_view_layout).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        onlineViewLayout.setVisibility(View.GONE);
                        mathView.setVisibility(View.VISIBLE);
                    }
                });
                // Refresh repeats the same wait, hide and load steps with the URL captured above.
                onlineViewLayout.findViewById(R.id.refresh_online_view_layout).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        onlineViewLayout.findViewById(R.id.wait).setVisibility(View.VISIBLE);
                        webView.setVisibility(View.GONE);
                        webView.loadUrl(url);
                    }
                });
            }
        });
        // Cancel does nothing beyond the dialog's own dismissal.
        dialogBuilder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        androidx.appcompat.app.AlertDialog alert = dialogBuilder.create();
        alert.show();
    }

    /**
     * ACTION_DIAL only opens the dialer with the number filled in; no call is placed, so no call
     * permission is needed.
     */
    public static void dialPhone(Context context, String mobile) {
        Intent intent = new Intent(Intent.ACTION_DIAL);
        intent.setData(Uri.parse("tel:" + mobile));
        context.startActivity(intent);
    }

    /**
     * On "Yes", finishAffinity closes this activity and those below it in the task with the same
     * affinity. The context must be an AppCompatActivity, or the cast throws.
     */
    public static void confirmExit(Context context) {
        androidx.appcompat.app.AlertDialog.Builder dialogBuilder = new androidx.appcompat.app.AlertDialog.Builder(context);
        dialogBuilder.setMessage("Are you sure you want to exit?");
        dialogBuilder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                ((AppCompatActivity) context).finishAffinity();
            }
        });
        dialogBuilder.setNegativeButton("No", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        androidx.appcompat.app.AlertDialog alert = dialogBuilder.create();
        alert.show();
    }

    /**
     * Copies the list into an array for ActivityCompat. The context must be an Activity, and
     * results arrive with permissionRequestCode.
     */
    public static void requestPermissions(ArrayList<String> permissions, Context context) {
        String[] permissionArray = new String[permissions.size()];
        permissions.toArray(permissionArray);
        ActivityCompat.requestPermissions((Activity) context, permissionArray, permissionRequestCode);
    }

    /**
     * The message/rfc822 type limits the chooser to mail-capable apps. When none is installed, a
     * toast is shown instead of crashing.
     */
    public static void sendEmail(Context context, String sendTo, String subject) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("message/rfc822");
        intent.putExtra(Intent.EXTRA_EMAIL, new String[]{sendTo});
        intent.putExtra(Intent.EXTRA_SUBJECT, subject);
        try {
            context.startActivity(Intent.createChooser(intent, "Send mail..."));
        } catch (ActivityNotFoundException ex) {
            Toast.makeText(context, "There are no email clients installed.", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * mobile must be at least one character long, because substring(1) throws on an empty string.
     * For example, "08012345678" becomes "+2348012345678".
     */
    public static void sendWhatsapp(Context context, String mobile, String content) {
        // Local number with the leading digit replaced by the country code
        String toNumber = "+234" + mobile.substring(1);
        // The text is appended to the link as-is, and the link is opened through openUrl.
        openUrl(context, "https://wa.me/" + toNumber + "/?text=" + content);
    }

    /**
     * The view and its button are always made visible. An empty title or description hides its
     * text view instead of setting an empty text.
     */
    public static void showEmptyState(View view, int resId, String title, String description) {
        view.setVisibility(View.VISIBLE);
        view.findViewById(R.id.button).setVisibility(View.VISIBLE);
        ((ImageView) view.findViewById(R.id.imageView)).setImageResource(resId);
        if (title.equals("")) {
            view.findViewById(R.id.titleTextView).setVisibility(View.GONE);
        } else {
            ((TextView) view.findViewById(R.id.titleTextView)).setText(title);
        }
        if (description.equals("")) {
            view.findViewById(R.id.descriptionTextView).setVisibility(View.GONE);
        } else {
            ((TextView) view.findViewById(R.id.descriptionTextView)).setText(description);
        }
    }

    /**
     * Chooses between two states from UserSession.currentUser. With no user, it shows a large
     * primary-coloured title and a login button. With a user, it shows a greeting and picture that
     * open the profile when tapped.
     */
    public static void setupToolbarProfile(Context context, Toolbar toolbar) {
        // Setup toolbar title and login button
        toolbar.findViewById(R.id.toolbarTitleTextView).setVisibility(View.GONE);
        Button loginButton = toolbar.findViewById(R.id.loginButton);
        if (UserSession.currentUser == null) {
            TextView textView = toolbar.findViewById(R.id.toolbarTitleTextView);
            textView.setVisibility(View.VISIBLE);
            textView.setTextColor(toolbar.getResources().getColor(R.color.colorPrimary));
            textView.setTextSize(30);
            toolbar.findViewById(R.id.profileLayout).setVisibility(View.GONE);
            loginButton.setVisibility(View.VISIBLE);
            loginButton.setOnClickListener(v -> onLoginClick(context, v));
        } else {
            toolbar.findViewById(R.id.profileLayout).setVisibility(View.VISIBLE);
            loginButton.setVisibility(View.GONE);
            toolbar.findViewById(R.id.toolbarTitleTextView).setVisibility(View.GONE);
            // Populate with data
            ((TextView) toolbar.findViewById(R.id.profileText)).setText("Hi, " + UserSession.currentUser.getFirstName());
            if (!UserSession.currentUser.getPic().equals("")) {
                // Load profile image
                StudyImageHelper studyImageHelper = new StudyImageHelper(toolbar.getContext(), "user");
                // Set before loadImage so that it applies to this load of the current user's
                // picture.
                studyImageHelper.useNoCache = true;
                studyImageHelper.loadImage(toolbar.findViewById(R.id.profilePic), UserSession.currentUser.getPic(), R.drawable.ic_baseline_person_24, false);
            }
            // Opening the profile is left to UserSession.openProfile.
            toolbar.findViewById(R.id.profileLayout).setOnClickListener(v -> onProfileLayoutClick(toolbar, v));
        }
    }

    /**
     * Hides the title, login button and profile block, then shows only the title. When active is
     * false, the colour and size are left as earlier calls set them.
     */
    public static void setToolbarTitle(Toolbar toolbar, String title, boolean active) {
        toolbar.findViewById(R.id.toolbarTitleTextView).setVisibility(View.GONE);
        toolbar.findViewById(R.id.loginButton).setVisibility(View.GONE);
        toolbar.findViewById(R.id.profileLayout).setVisibility(View.GONE);
        TextView textView = toolbar.findViewById(R.id.toolbarTitleTextView);
        textView.setVisibility(View.VISIBLE);
        textView.setText(title);
        if (active) {
            textView.setTextColor(toolbar.getResources().getColor(R.color.colorPrimary));
            textView.setTextSize(30);
        }
    }

    /**
     * The block stays hidden for an empty list. The container is emptied before rendering, so
     * repeated calls do not stack duplicate members.
     */
    public static void showUserList(LinearLayout root, ArrayList<User> users, String title) {
        root.setVisibility(View.GONE);
        if (users.size() > 0) {
            root.setVisibility(View.VISIBLE);
            ((TextView) root.findViewById(R.id.HScrollview_header_title_tv)).setText(title);
            ((LinearLayout) root.findViewById(R.id.HScrollview_linearlayout)).removeAllViews();
            MemberListRenderer memberListRenderer =
                    new MemberListRenderer(root.findViewById(R.id.HScrollview_linearlayout), users);
            memberListRenderer.render();
            ((TextView) root.findViewById(R.id.HScrollview_header_seeMore_tv)).setOnClickListener(v -> onSeeMoreClick(root, users, v));
        }
    }

    /**
     * Shortens counts with a thousand-based suffix. exp is floor(log base 1000 of count), so 1500
     * gives exp 1 and "1.5 k", and 2,500,000 gives exp 2 and "2.5 M". Values below 1000, negatives
     * included, are returned as plain digits.
     */
    public static String formatCount(long count) {
        if (count < 1000) return "" + count;
        int exp = (int) (Math.log(count) / Math.log(1000));
        // String.format uses the default locale, so the decimal separator can be a comma. The
        // suffix string covers exponents 1 to 6.
        return String.format("%.1f %c", count / Math.pow(1000, exp), "kMGTPE".charAt(exp - 1));
    }

    public static int[] toIntArray(JSONArray array) {
        int[] intArray = new int[array.length()];
        for (int i = 0; i < intArray.length; ++i) {
            // optInt yields 0 for elements that are missing, null or not numeric, so the array
            // always has the JSON array's length.
            intArray[i] = array.optInt(i);
        }
        return intArray;
    }

    /**
     * Runtime permissions exist only from Android M. Below it they are granted at install, so
     * nothing is asked. Only permissions not yet granted are requested, and none at all when every
     * one is granted.
     */
    public static void checkStoragePermissions(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            ArrayList<String> missingPermissions = new ArrayList<String>();
            ArrayList<String> permissions = new ArrayList<String>();
            permissions.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
            permissions.add(Manifest.permission.READ_EXTERNAL_STORAGE);
            permissions.add(Manifest.permission.CAMERA);
            for (String permission : permissions) {
                if (context.checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                    missingPermissions.add(permission);
                }
            }
            if (missingPermissions.size() > 0) {
                requestPermissions(missingPermissions, context);
            }
        }
    }

    /**
     * From API 24, where android.icu is available, the amount is grouped by thousands. "1234567"
     * becomes "NGN 1,234,567", and the fractional part is rounded away, so "1500.6" becomes "NGN
     * 1,501". A non-numeric string throws NumberFormatException. Older versions prefix the raw
     * string.
     */
    public static String formatNaira(String naira) {
        String returnString;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // Format naira
            DecimalFormat formatter = new DecimalFormat("#,###");
            double amountDouble = Double.parseDouble(naira);
            returnString = "NGN " + formatter.format(amountDouble);
        } else {
            returnString = "NGN " + naira;
        }
        return returnString;
    }

    /**
     * Opens SpaceDetailActivity with mode "EXPLORE" and a fade transition. The context must be an
     * AppCompatActivity for the transition cast.
     */
    public static void openExplore(Context context) {
        Intent intent = new Intent(context, SpaceDetailActivity.class);
        intent.putExtra("mode", "EXPLORE");
        context.startActivity(intent);
        ((AppCompatActivity) context).overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
    }

    /**
     * Builds an application/x-www-form-urlencoded body in the map's iteration order. For example,
     * {"a": "x y", "b": "1&2"} encodes as "a=x+y&b=1%262". A null key or value makes URLEncoder
     * throw.
     */
    public static byte[] encodeFormData(Map<String, String> data) throws UnsupportedEncodingException {
        StringJoiner sj = new StringJoiner("&");
        for (Map.Entry<String, String> entry : data.entrySet())
            sj.add(URLEncoder.encode(entry.getKey(), "UTF-8") + "="
                    + URLEncoder.encode(entry.getValue(), "UTF-8"));
        return sj.toString().getBytes(StandardCharsets.UTF_8);
    }

    /**
     * Scales so that the longer side equals edge and the aspect ratio is kept. 400x200 with edge
     * 100 gives a ratio of 2 and 100x50, and 200x400 gives 50x100. Smaller images are enlarged. A
     * very thin image, such as 1000x1 with edge 100, truncates its short side to 0, and
     * createScaledBitmap rejects that size.
     */
    public static Bitmap scaleBitmap(Bitmap bitmap, int edge) {
        int originalWidth = bitmap.getWidth();
        int originalHeight = bitmap.getHeight();

        int newWidth;
        int newHeight;

        float aspectRatio = (float) originalWidth / originalHeight;

        if (aspectRatio > 1) {
            // Image is wider than it is tall
            newWidth = edge;
            newHeight = (int) (edge / aspectRatio);
        } else {
            // Image is taller than it is wide or square
            newHeight = edge;
            newWidth = (int) (edge * aspectRatio);
        }

        return Bitmap.createScaledBitmap(bitmap, newWidth, newHeight, true);
    }

    /**
     * Starts a new ImageDownloadTask bound to this context, with no arguments.
     */
    public static void startImageDownload(Context context) {
        new ImageDownloadTask(context)
                .execute();
    }

    public static void showDownloadMessage(String message, Context context) {
        String color = new PreferencesManager(context).getBackgroundColor("Downloading images ... please wait");
        StudyMaterialState.colorCode = (StudyMaterialState.colorCode + (color)).substring(4);
    }

    /**
     * Only "TEXT" uses a newline; every other display type is rendered as markup and gets an HTML
     * break.
     */
    public static String lineBreakFor(String type) {
        if (type.equals("TEXT")) {
            return "\n";
        } else {
            return "<br/>";
        }
    }

    /**
     * If no app can handle the URL, ActivityNotFoundException propagates to the caller, because
     * nothing catches it here.
     */
    public static void openUrl(Context context, String url) {
        Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        context.startActivity(browserIntent);
    }

    /**
     * Rebuilds the list from scratch, one card per question. Each card's views are first reset to
     * hidden and themed from preferences. Then exactly one text view is shown for displayText, and
     * the image is shown when there is one.
     */
    public static void renderQuestions(Context context, LinearLayout questionsLayout, String displayText, ArrayList<Study_material_question_sub> questions) {
        PreferencesManager preferencesManager = new PreferencesManager(context);
        // Populate
        questionsLayout.setVisibility(View.VISIBLE);
        questionsLayout.removeAllViews();
        for (Study_material_question_sub question : questions) {
            // Get card view
            CardView cardView = (CardView) LayoutInflater.from(context).inflate(R.layout.include_card_study_material_question, questionsLayout, false);
            questionsLayout.addView(cardView); // Add card view to layout

            // Set views
            ImageView questionImage = cardView.findViewById(R.id.card_image);
            questionImage.setVisibility(View.GONE);
            TextView questionText = cardView.findViewById(R.id.card_text);
            questionText.setTextSize(preferencesManager.getFontSize());
            questionText.setVisibility(View.GONE);
            // Color.parseColor throws IllegalArgumentException if the stored theme colour is not a
            // parseable colour string.
            questionText.setBackgroundColor(Color.parseColor(preferencesManager.getThemeBackgroundColor()));
            questionText.setTextColor(Color.parseColor(preferencesManager.getThemeTextColor()));
            MathView questionTextMathView = cardView.findViewById(R.id.card_text_mathView);
            questionTextMathView.setTextSize(Math.round(preferencesManager.getFontSize()));
            questionTextMathView.setBackgroundColor(Color.parseColor(preferencesManager.getThemeBackgroundColor()));
            questionTextMathView.setTextColor(Color.parseColor(preferencesManager.getThemeTextColor()));
            questionTextMathView.setVisibility(View.GONE);
            WebView questionTextWebView = cardView.findViewById(R.id.card_text_wv);
            questionTextWebView.getSettings().setDefaultFontSize(Math.round(preferencesManager.getFontSize()));
            questionTextWebView.setVisibility(View.GONE);
            LinearLayout onlineViewLayout = cardView.findViewById(R.id.online_view_layout);
            onlineViewLayout.setVisibility(View.GONE);
            RelativeLayout answerLayout = cardView.findViewById(R.id.answer_layout);
            answerLayout.setVisibility(View.GONE);

            // Display question text
            if (displayText.equals("TEXT")) {
                questionTextMathView.setVisibility(View.GONE);
                questionText.setVisibility(View.VISIBLE);
                questionText.setText(question.getText());
            } else if (displayText.equals("HTML")) {
                questionTextMathView.setVisibility(View.GONE);
                questionTextWebView.setVisibility(View.VISIBLE);
                String BODY = buildHtml(question.getText(), preferencesManager.getThemeTextColor(), preferencesManager.getThemeBackgroundColor());
                // A null base URL means the HTML cannot resolve relative links or resources.
                questionTextWebView.loadDataWithBaseURL(null, BODY, "text/html; charset=utf-8", "UTF-8", null);
            } else {
                questionTextMathView.setVisibility(View.VISIBLE);
                questionTextMathView.setDisplayText(question.getText());
                questionTextMathView.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        // "sub" selects the sub-question route of the online math view for this
                        // question's id.
                        showOnlineMathView(context, questionTextMathView, onlineViewLayout, "sub", String.valueOf(question.get_id()));
                        // Returning true consumes the long press, so no other long-click handling
                        // runs.
                        return true;
                    }
                });
            }

            // Show image
            if (!question.getImage().equals("null")) {
                questionImage.setVisibility(View.VISIBLE);
                new StudyImageHelper(context).loadImageWithResourceName(questionImage, question.getImage(), "error", true);
            }
        }
    }

    /**
     * The content is inserted without escaping, so it may carry its own markup. The colours go
     * straight into the body's CSS.
     */
    public static String buildHtml(String content, String textColor, String backgroundColor) {
        // Set CSS
        String cssContent = "<html><head>" +
                "<style type=\"text/css\">" +
                "body{color: " + textColor + "; background-color: " + backgroundColor + ";}" +
                "</style></head>" +
                "<body>" + content + "</body></html>";
        return cssContent;
    }

    private static void onEmailClick(View root, User user, View v) {
        // The mail subject is the app name followed by its version in parentheses.
        sendEmail(root.getContext(), user.getEmail(), MyApplication.getAppContext().getResources().getString(R.string.app_name) + " (" + MyApplication.getAppContext().getResources().getString(R.string.app_version) + ")");
    }

    private static void onCallClick(View root, User user, View v) {
        dialPhone(root.getContext(), user.getMobile());
    }

    private static void onWhatsappClick(View root, User user, View v) {
        // WhatsApp uses the same app-name-and-version text as the email subject for its prefilled
        // message.
        sendWhatsapp(root.getContext(), user.getMobile(), MyApplication.getAppContext().getResources().getString(R.string.app_name) + " (" + MyApplication.getAppContext().getResources().getString(R.string.app_version) + ")");
    }

    private static void onProfileClick(View root, User user, View view) {
        // Open user
        Intent intent = new Intent(root.getContext(), ProfileActivity.class);
        // Passing the User as an extra requires it to be Serializable or Parcelable.
        intent.putExtra("user", user);
        root.getContext().startActivity(intent);
    }

    /**
     * The context must be an AppCompatActivity for the slide transition cast that follows.
     */
    private static void onLoginClick(Context context, View v) {
        context.startActivity(new Intent(context, LoginActivity.class));
        ((AppCompatActivity) context).overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
    }

    private static void onProfileLayoutClick(Toolbar toolbar, View v) {
        UserSession.openProfile(toolbar.getContext());
    }

    /**
     * The list goes as a one-page UsersPagination under "usersPagination" in a Bundle under
     * "BUNDLE", the keys UserListActivity reads. Each User must be serializable.
     */
    private static void onSeeMoreClick(LinearLayout root, ArrayList<User> users, View view) {
        Intent intent = new Intent(root.getContext(), UserListActivity.class);
        Bundle bundle = new Bundle();
        UsersPagination pagination = new UsersPagination();
        pagination.setData(users);
        // A current page and a last page both equal to 1 describe the whole list as a single page.
        pagination.setCurrent_page(1);
        pagination.setLast_page(1);
        bundle.putSerializable("usersPagination", pagination);
        intent.putExtra("BUNDLE", bundle);
        root.getContext().startActivity(intent);
    }

    /** Applies the stored dark-mode choice (see TopActivity) to the screens that start after it. */
    public static void applyTheme(Context context) {
        androidx.appcompat.app.AppCompatDelegate.setDefaultNightMode(new PreferencesManager(context).isDarkTheme()
                ? androidx.appcompat.app.AppCompatDelegate.MODE_NIGHT_YES : androidx.appcompat.app.AppCompatDelegate.MODE_NIGHT_NO);
    }
}
