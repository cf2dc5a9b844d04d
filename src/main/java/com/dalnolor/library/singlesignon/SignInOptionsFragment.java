/*
 * Shows the list of sign-in choices and hosts Google sign-in. The view builds a list whose first
 * entry opens the manual email form. When the session parameters ask for Google sign-in, a second
 * entry is appended once the activity exists, and a GoogleAuthHelper is created with this fragment
 * as its callbacks. The helper's loading, user and error notifications drive a progress overlay,
 * the session user and a toast. Activity results are offered to the helper first.
 */
package com.dalnolor.library.singlesignon;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.google.firebase.auth.FirebaseUser;

import java.util.ArrayList;
import java.util.List;

import model.SignInOption;
import res.ColorRes;
import res.DrawableRes;
import res.IdRes;
import res.LayoutRes;
import app.res.StringRes;

public class SignInOptionsFragment extends BaseSingleSignOnFragment
        implements GoogleAuthHelper.GoogleAuthCallbacks {
    private GoogleAuthHelper googleAuthHelper;
    private List<SignInOption> options;
    private View contentView;
    private View progressView;

    public SignInOptionsFragment() {
        // Required empty public constructor

    }


    @Override
    public void setLoading(boolean loading) {
        // Relies on the views from onCreateView. While loading, the spinner shows and the content
        // is dimmed to half opacity rather than hidden.
        if (loading) {
            progressView.setVisibility(View.VISIBLE);
            contentView.setAlpha(0.5f);
        } else {
            progressView.setVisibility(View.GONE);
            contentView.setAlpha(1f);
        }
    }

    @Override
    public void onUserChanged(FirebaseUser userData) {
        // Storing the user on the session state is what moves the flow on; in SingleSignOnActivity
        // a user change picks the next fragment or finishes.
        if (getSessionState() != null) {
            getSessionState().setUser(userData);
        }
    }

    @Override
    public void onError(Exception data) {
        // If the exception has no message, the text ends with the word null after the line break.
        Toast.makeText(getContext(),
                getString(StringRes.sso_email_failed) + "\n" + data.getMessage(),
                Toast.LENGTH_SHORT).show();
    }


    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Runs after onCreateView, so the options list already holds the email entry and the
        // Google entry lands at index 1.
        if (getSessionState().paramsData.getValue() != null && getSessionState().paramsData.getValue().showGoogleSignIn) {
            SignInOption googleSignIn = new SignInOption(
                    getResources().getString(StringRes.google_sign_in),
                    DrawableRes.googleg_standard_color_18);
            options.add(googleSignIn);
            googleAuthHelper = new GoogleAuthHelper(this, this);
            // A Firebase user who is already signed in is reported at once, just as if sign-in had
            // just completed.
            if (googleAuthHelper.getCurrentUser() != null) {
                onUserChanged(googleAuthHelper.getCurrentUser());
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The empty branch means the helper consumed the result; everything else, including a
        // Google sign-in error, reaches the superclass.
        if (googleAuthHelper != null && googleAuthHelper.handleActivityResult(requestCode, resultCode, data)) {

        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View root = inflater.inflate(LayoutRes.sso_google_sign_in, container, false);
        ListView listView = root.findViewById(IdRes.list);
        contentView = root.findViewById(IdRes.sso_content);
        progressView = root.findViewById(IdRes.sso_progress);

        // The list is rebuilt on each view creation, so the email entry always comes first.
        options = new ArrayList<>();
        SignInOption item = new SignInOption(
                getResources().getString(StringRes.continue_with_your_email_address),
                DrawableRes.email_icon);
        options.add(item);
        // The adapter is given this same list object, so the Google entry appended later in
        // onActivityCreated becomes part of its data.
        listView.setAdapter(new ArrayAdapter(getActivity(), LayoutRes.permission_item, IdRes.textView, options) {
                    @NonNull
                    @Override
                    public View getView(final int position, @Nullable View convertView, @NonNull ViewGroup parent) {
                        final SignInOption item = options.get(position);
                        View itemView = super.getView(position, convertView, parent);
                        TextView textView = itemView.findViewById(IdRes.textView);
                        textView.setText(item.title);
                        ImageView imageView = itemView.findViewById(IdRes.imageView);
                        imageView.setColorFilter(ContextCompat.getColor(getContext(),
                                ColorRes.color_on_surface));
                        imageView.setImageResource(item.iconResId);

                        // Dividers are made visible only when there is more than one option; with
                        // a single option the layout's default applies.
                        if (options.size() > 1) {
                            View divider = itemView.findViewById(IdRes.view);
                            divider.setVisibility(View.VISIBLE);
                        }


                        itemView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                // Position decides the action: 0 is the email entry, and any other
                                // position is the Google entry, which exists only when
                                // googleAuthHelper was created. The email form is pushed under the
                                // back-stack name "", which SingleSignOnActivity pops inclusively
                                // when the user changes.
                                if (position == 0) {
                                    // use email address
                                    getFragmentManager()
                                            .beginTransaction()
                                            .replace(IdRes.fragment_container, new ManualSignInFragment())
                                            .addToBackStack("")
                                            .commit();
                                } else {
                                    googleAuthHelper.startSignIn();


                                }
                            }
                        });

                        return itemView;
                    }

                    // Rows report themselves as disabled, so the list does not handle clicks or
                    // selection; each row's own click listener does instead.
                    @Override
                    public boolean isEnabled(int position) {
                        return false;
                    }

                    @Override
                    public boolean areAllItemsEnabled() {
                        return false;
                    }
                }

        );

        root.findViewById(IdRes.sso_privacy_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String url = "https://vendor.example/remote-control-privacy-policy/";
                // A fixed default address is used unless the session parameters carry their own
                // privacy policy URL.
                if (getSessionState().getParamsData().getValue() != null && getSessionState().getParamsData().getValue().privacyPolicyUrl != null) {
                    url = getSessionState().getParamsData().getValue().privacyPolicyUrl;
                }
                PrivacyPolicy.showPrivacyPolicy(getActivity(), url);
            }
        });

        return root;
    }

}
