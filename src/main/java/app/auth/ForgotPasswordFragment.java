/*
 * Collects an email address for a password reset: the send button runs a validator over the email
 * field, and only if it passes does the fragment open PasswordResetActivity carrying the typed
 * address as the "email" extra.
 */
package app.auth;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import com.google.android.material.textfield.TextInputEditText;
import com.renrebex.renrebex.R;
import com.renrebex.renrebex.activities.user.PasswordResetActivity;

import app.session.FormValidator;
import app.session.ValidationRule;

/**
 * A simple {@link Fragment} subclass.
 */
public class ForgotPasswordFragment extends Fragment {

    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    /**
     * Assigned in onCreateView and read by submitReset, so the send handler relies on the view
     * having been inflated first.
     */
    TextInputEditText emailField;

    private String param1;
    private String param2;

    public ForgotPasswordFragment() {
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
        View view = inflater.inflate(R.layout.fragment_forgot_password, container, false);

        emailField = view.findViewById(R.id.editTextEmail);

        view.findViewById(R.id.sendButton).setOnClickListener(v -> {
            submitReset(v);
        });

        return view;
    }

    private void submitReset(@NonNull View v) {
        // A new validator is built on every click and bound to the current emailField, which must
        // be non-empty and pass the email rule.
        FormValidator validator = FormValidator.create();
        validator.addRules(
            emailField,
            new ValidationRule("non_empty"),
            new ValidationRule("email_rule")
        );
        // When validation fails, this method does nothing further and no activity is started.
        if (validator.validate()) {
            // requireContext throws IllegalStateException if the fragment is no longer attached
            // when the click arrives.
            Context context = requireContext();
            Intent intent = new Intent(context, PasswordResetActivity.class);

            // The address is passed exactly as typed, without trimming.
            intent.putExtra("email", emailField.getText().toString());
            context.startActivity(intent);
        }
    }
}
