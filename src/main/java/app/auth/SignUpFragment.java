/*
 * Registration screen hosted by LoginActivity, to which getActivity() is cast without checks. Its
 * Google sign-in, forgot-password and switch-to-login handlers call methods on that host. Skip
 * stores a login-skipped flag before opening SpaceDetailActivity. The sign-up button validates all
 * five text fields, then packs their values plus a stored wallet id into a map. It then shows the
 * host's progress bar and starts RegisterTask with the host held weakly, the map, and the email
 * and password.
 */
package app.auth;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import com.google.android.material.textfield.TextInputEditText;
import com.renrebex.renrebex.R;
import com.renrebex.renrebex.activities.onboarding.LoginActivity;
import com.renrebex.renrebex.activities.space.SpaceDetailActivity;
import com.renrebex.renrebex.helpers.study_material.PreferencesManager;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

import app.session.FormValidator;
import app.session.ValidationRule;
import app.account.tasks.RegisterTask;

/**
 * A simple {@link Fragment} subclass.
 */
public class SignUpFragment extends Fragment {

    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    /**
     * All five fields are bound in onCreateView and read from attemptSignUp, so they are set only
     * once the view has been inflated.
     */
    TextInputEditText emailField;
    TextInputEditText passwordField;

    TextInputEditText firstNameField;
    TextInputEditText otherNamesField;
    TextInputEditText confirmPasswordField;

    private String param1;
    private String param2;

    public SignUpFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            param1 = getArguments().getString(ARG_PARAM1);
            param2 = getArguments().getString(ARG_PARAM2);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_sign_up, container, false);

        firstNameField = view.findViewById(R.id.editTextFirstname);
        otherNamesField = view.findViewById(R.id.editTextOtherNames);
        emailField = view.findViewById(R.id.editTextEmail);
        passwordField = view.findViewById(R.id.editTextPassword);
        confirmPasswordField = view.findViewById(R.id.editTextPasswordConfirmation);

        // Each clickable view forwards to one private handler below.
        view.findViewById(R.id.sign_in_button).setOnClickListener(v -> onSignInClick(v));
        view.findViewById(R.id.skipLoginView).setOnClickListener(v -> onSkipClick(v));
        view.findViewById(R.id.signUpButton).setOnClickListener(v -> onSignUpClick(v));
        view.findViewById(R.id.forgotPasswordView).setOnClickListener(v -> onForgotPasswordClick(v));
        view.findViewById(R.id.switchLoginView).setOnClickListener(v -> onSwitchLoginClick(v));

        return view;
    }

    private void onSignInClick(@NonNull View view) {
        ((LoginActivity) getActivity()).startGoogleSignIn();
    }

    private void onSkipClick(@NonNull View view) {
        PreferencesManager preferencesManager = new PreferencesManager(requireContext());
        preferencesManager.setLoginSkipped(true);
        Intent intent = new Intent(requireContext(), SpaceDetailActivity.class);
        requireContext().startActivity(intent);
    }

    private void onSignUpClick(@NonNull View view) {
        attemptSignUp();
    }

    private void onForgotPasswordClick(@NonNull View view) {
        ((LoginActivity) getActivity()).showForgotPasswordFragment();
    }

    /**
     * Asks the host activity to swap in the sign-in fragment.
     */
    private void onSwitchLoginClick(@NonNull View view) {
        ((LoginActivity) getActivity()).showSignInFragment();
    }

    private void attemptSignUp() {
        FormValidator validator = FormValidator.create();
        // The password field gets three rules: non-empty, length_rule with argument 6, and
        // equal_rule, which takes confirmPasswordField as the field to match and the message to
        // show when they differ. addRuleAll then applies a single non_empty rule to each of the
        // first-name, other-names and confirmation fields.
        validator.addRules(
             emailField,
             new ValidationRule("non_empty"),
             new ValidationRule("email_rule")
        ).addRules(
             passwordField,
             new ValidationRule("non_empty"),
             new ValidationRule("length_rule", 6),
             new ValidationRule("equal_rule", "Password Confirmation does not match", confirmPasswordField)
        ).addRuleAll(
            new TextInputEditText[] {
                firstNameField,
                otherNamesField,
                confirmPasswordField
            },
            new ValidationRule("non_empty")
        );

        // Nothing is read or sent unless validate returns true.
        if(validator.validate()) {
            String email = emailField.getText().toString();
            String password = passwordField.getText().toString();
            String firstname = firstNameField.getText().toString();
            String otherNames = otherNamesField.getText().toString();
            String confirmPassword = confirmPasswordField.getText().toString();
            // Preferences supply the wallet id added to the payload.
            PreferencesManager preferencesManager = new PreferencesManager(requireContext());

            // The keys mix camelCase and snake_case exactly as written, and changing one changes
            // the map RegisterTask receives.
            Map<String, String> payloadData = new HashMap<>();
            payloadData.put("email", email);
            payloadData.put("password", password);
            payloadData.put("firstName", firstname);
            payloadData.put("otherNames", otherNames);
            payloadData.put("password_confirmation", confirmPassword);
            payloadData.put("wallet_id", preferencesManager.getWalletId());

            showProgress();

            // Email and password reach RegisterTask twice: inside payloadData and again as the
            // execute arguments.
            new RegisterTask(
                new WeakReference<>((LoginActivity) getActivity()),
                payloadData
            ).execute(
                    email,
                    password
            );
        }
    }

    /**
     * Reads the host's progressBar field and throws if the fragment is detached or hosted by an
     * activity other than LoginActivity.
     */
    public void showProgress(){
        ((LoginActivity) getActivity()).progressBar.setVisibility(View.VISIBLE);
    }
}
