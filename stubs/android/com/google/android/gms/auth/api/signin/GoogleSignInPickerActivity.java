/*
 * Part of the Google Sign-In stand-in: see GoogleSignIn. The account picker: the user types the
 * e-mail of a Google account and signs in with it, or leaves without one.
 */
package com.google.android.gms.auth.api.signin;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

public class GoogleSignInPickerActivity extends Activity {
    static final String EXTRA_EMAIL = "email";
    static final String EXTRA_ID_TOKEN = "id_token";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EditText email = new EditText(this);
        email.setHint("Google account e-mail");
        email.setInputType(InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
        Button signIn = new Button(this);
        signIn.setText("Sign in");
        signIn.setOnClickListener(view -> {
            setResult(RESULT_OK, new Intent()
                    .putExtra(EXTRA_EMAIL, email.getText().toString().trim())
                    .putExtra(EXTRA_ID_TOKEN, getIntent().getBooleanExtra(EXTRA_ID_TOKEN, false)));
            finish();
        });
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.addView(email);
        layout.addView(signIn);
        setContentView(layout);
    }
}
