/*
 * Login screen that must live inside LoginActivity, because every call to getActivity() is cast to
 * it directly. Five views are wired to handlers. Google sign-in, switching to sign-up and
 * forgot-password hand off to methods on the host activity. Skip stores a login-skipped flag and
 * opens SpaceDetailActivity. Login validates the email and password fields, shows the host's
 * progress bar and runs LoginTask with the two values.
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

import app.session.FormValidator;
import app.session.ValidationRule;
import app.account.tasks.LoginTask;

/**
 * A simple {@link Fragment} subclass.
 */
public class LoginFragment extends Fragment {

    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    /**
     * Both fields are assigned in onCreateView and read in attemptLogin.
     */
    TextInputEditText emailField;
    TextInputEditText passwordField;
    private String param1;

    private String param2;

    public LoginFragment() {
        // Required empty public constructor
    }

    /**
     * Reaches into the host's progressBar field and throws if the fragment is detached or its
     * activity is not a LoginActivity.
     */
    public void showProgress(){
        ((LoginActivity) getActivity()).progressBar.setVisibility(View.VISIBLE);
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
        View view = inflater.inflate(R.layout.fragment_login, container, false);

        passwordField = view.findViewById(R.id.editTextPassword);
        emailField = view.findViewById(R.id.editTextEmail);

        // Each listener forwards the clicked view to one private handler below.
        view.findViewById(R.id.sign_in_button).setOnClickListener(v -> onSignInClick(v));
        view.findViewById(R.id.skipLoginView).setOnClickListener(v -> onSkipClick(v));
        view.findViewById(R.id.loginButton).setOnClickListener(v -> onLoginClick(v));
        view.findViewById(R.id.switchToSignupView).setOnClickListener(v -> onSwitchToSignupClick(v));
        view.findViewById(R.id.forgotPasswordView).setOnClickListener(v -> onForgotPasswordClick(v));

        return view;
    }

    private void onSignInClick(@NonNull View view) {
        ((LoginActivity) getActivity()).startGoogleSignIn();
    }

    private void onSkipClick(@NonNull View view) {
        // The skip flag is saved before SpaceDetailActivity starts, and this fragment does not
        // finish its own activity.
        PreferencesManager preferencesManager = new PreferencesManager(requireContext());
        preferencesManager.setLoginSkipped(true);
        Intent intent = new Intent(requireContext(), SpaceDetailActivity.class);
        requireContext().startActivity(intent);
    }

    private void onLoginClick(@NonNull View view) {
        attemptLogin();
    }

    private void onSwitchToSignupClick(@NonNull View view) {
        ((LoginActivity) getActivity()).showRegisterFragment();
    }

    private void onForgotPasswordClick(@NonNull View view) {
        ((LoginActivity) getActivity()).showForgotPasswordFragment();
    }

    private void attemptLogin() {
        FormValidator validator = FormValidator.create();
        // addRules returns an object that accepts further addRules calls, so the rules chain. The
        // email field needs non-empty plus the email rule, while the password only needs
        // non-empty.
        validator.addRules(
                emailField,
                new ValidationRule("non_empty"),
                new ValidationRule("email_rule")
        ).addRules(
                passwordField,
                new ValidationRule("non_empty")
        );

        if(validator.validate()) {
            String email = emailField.getText().toString();
            String password = passwordField.getText().toString();

            // The bar is shown before the task starts, and nothing in this class hides it again.
            showProgress();

            // The activity is held through a WeakReference so the running task does not keep it
            // alive. Email and password go to execute in that order.
            new LoginTask(new WeakReference<>((LoginActivity) getActivity())).execute(
                    email,
                    password
            );
        }
    }
}
