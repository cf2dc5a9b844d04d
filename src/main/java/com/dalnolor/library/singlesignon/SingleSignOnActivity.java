/*
 * Hosts the single sign-on screens and returns the signed-in Firebase user to its caller. On
 * creation it loads the session state from a view model, applies optional parameters and observes
 * the session user. A null user shows the sign-in options, while a user either opens the user home
 * screen or finishes the activity. finish turns the current user into the activity result.
 */
package com.dalnolor.library.singlesignon;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;

import com.google.firebase.auth.FirebaseUser;

import res.IdRes;
import res.LayoutRes;

public class SingleSignOnActivity extends AppCompatActivity {

    SessionState viewModel;
    Params params;
    /**
     * Result reported when finishing without a user; it stays RESULT_CANCELED unless changed.
     */
    int resultCode =RESULT_CANCELED;


    @Override
    public void finish() {
        FirebaseUser userData = viewModel.userData.getValue();
        if (userData == null) {
            setResult(resultCode);
        } else {
            // With a user present, the result is RESULT_OK and the user is attached as the "user"
            // extra.
            Intent intent = new Intent();
            intent.putExtra("user", userData);
            setResult(RESULT_OK, intent);
        }

        super.finish();
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The action bar is hidden before super.onCreate; the screen supplies its own title view.
        if (getSupportActionBar() != null) {
            getSupportActionBar().hide();
        }
        super.onCreate(savedInstanceState);

        viewModel = ViewModelProviders.of(this,
                new SingleSignOnViewModel.Factory(getApplication()))
                .get(SingleSignOnViewModel.class)
                .getSessionState();


        // Without "extra_params" the title and image are left as the layout has them.
        params = getIntent().getParcelableExtra("extra_params");
        if (params != null) {
            viewModel.setParams(params);
        }
        setContentView(LayoutRes.sso_home);
        // Only a fresh launch clears the user. After recreation the session keeps its user, and
        // the observer shows the matching screen again.
        if (savedInstanceState == null) {
            viewModel.setUser(null);
        }
        viewModel.getUserData().observe(this, new Observer<FirebaseUser>() {
            @Override
            public void onChanged(FirebaseUser firebaseUser) {
                FragmentTransaction fragmentTransaction =
                        getSupportFragmentManager().beginTransaction();
                if (firebaseUser == null) {
                    // While the manual form is showing, a null user returns early, so the form is
                    // not replaced.
                    if (getSupportFragmentManager().findFragmentById(IdRes.fragment_container) instanceof ManualSignInFragment) {
                        return;
                    }
                    fragmentTransaction.replace(IdRes.fragment_container, new SignInOptionsFragment());
                } else {
                    // A non-empty userHomeData parameter sends a signed-in user to the home
                    // fragment; otherwise the activity finishes and returns the user.
                    if ((viewModel.getParamsData().getValue() != null && !TextUtils.isEmpty(viewModel.getParamsData().getValue().userHomeData))) {
                        fragmentTransaction.replace(IdRes.fragment_container, new UserHomeFragment());
                    } else {
                        finish();
                    }
                }
                // Popping the entry named "" inclusively removes the manual form pushed from the
                // options list before the replacement commits. In the finishing case the
                // transaction is empty.
                getSupportFragmentManager().popBackStack("", FragmentManager.POP_BACK_STACK_INCLUSIVE);
                fragmentTransaction.commit();
            }
        });

        String title = params == null ? null : params.title;
        if(title!=null) {
            TextView titleView = findViewById(IdRes.sso_title);
            titleView.setText(title);
        }

        // 0 means no image was given, so the layout's own image stays.
        int imageResId = params == null ? 0 : params.imageResId;
        if(imageResId!=0) {
            ImageView imageView = findViewById(IdRes.sso_imageView);
            imageView.setImageResource(imageResId);
        }
    }


}
