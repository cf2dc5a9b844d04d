/*
 * Drives SingleSignOnActivity under Robolectric and checks the options it lists, the e-mail form's
 * field checks, service failures, Google sign-in through the picker activity, and the result it
 * returns to its caller. Every activity is started through start(), which builds it, sets it up
 * and drains the main looper, so work queued while starting has run before any assertion. The
 * FirebaseAuth instance is shared by all activities in a test, and whether a user is signed in
 * decides whether a screen shows its options, a user home, or finishes at once. Helpers read the
 * option titles from the list rows, fill in and submit the form, and press back the way a device
 * does.
 */
package com.dalnolor.library.singlesignon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.dalnolor.safebrowsingvpn.R;
import com.dalnolor.safebrowsingvpn.ui.HomeActivity;
import com.dalnolor.safebrowsingvpn.utils.Utility;
import com.google.android.gms.auth.api.signin.GoogleSignInPickerActivity;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowToast;

import res.IdRes;

/**
 * Sign-in driven through SingleSignOnActivity with the stand-in services.
 */
@RunWith(RobolectricTestRunner.class)
public class SingleSignOnTest {
    /**
     * Option titles in list order, e-mail before Google; options() returns titles in the same
     * order for comparison.
     */
    private static final String EMAIL = "Continue with your e-mail";
    private static final String GOOGLE = "Continue with Google";

    @Before
    public void setUp() {
        // Each test starts with no user signed in, so a new screen shows its option list instead
        // of skipping to a user home or finishing.
        FirebaseAuth.getInstance().signOut();
    }

    @Test
    public void signUpFromHomeScreenReturnsUserToIt() {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        home.findViewById(R.id.btn_sign_in).performClick();
        // This request intent is used twice: to start the sign-in screen, and later to route that
        // screen's result back to the home screen with receiveResult.
        IntentForResult request = shadowOf(home).getNextStartedActivityForResult();
        SingleSignOnActivity activity = start(request.intent);
        assertEquals("Safebrowing VPN", text(activity, IdRes.sso_title));
        assertNotNull(((ImageView) activity.findViewById(IdRes.sso_imageView)).getDrawable());
        // When launched from the home screen, both options are listed, so position 0 below is the
        // e-mail form.
        assertEquals(Arrays.asList(EMAIL, GOOGLE), options(activity));

        tapOption(activity, 0);
        // A sign-up with an unused address creates the user and signs it in, which replaces the
        // form with the user home.
        submit(activity, "new.user@example.com", "secret1", IdRes.sso_sign_up);
        assertEquals("Welcome, new.user@example.com", text(activity, IdRes.sso_welcome));
        // The user home text matches the home screen's string resource, which the home screen
        // passes in when it starts sign-in.
        assertEquals(home.getString(R.string.home_user_data), text(activity, IdRes.sso_user_home_data));
        // The user home stays open until continue is tapped.
        assertFalse(activity.isFinishing());

        activity.findViewById(IdRes.sso_continue).performClick();
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        Intent data = shadowOf(activity).getResultIntent();
        // The result intent carries the signed-in FirebaseUser under the key "user".
        assertEquals("new.user@example.com", ((FirebaseUser) data.getParcelableExtra("user")).getEmail());
        // Returning the result to the home screen and idling lets it store the e-mail that
        // Utility.getUserEmail reads back.
        shadowOf(home).receiveResult(request.intent, Activity.RESULT_OK, data);
        idle();
        assertEquals("new.user@example.com", Utility.getUserEmail(home));

        home.findViewById(R.id.btn_sign_in).performClick();
        // The user is still signed in, so the second launch opens straight on the user home rather
        // than the option list.
        activity = start(shadowOf(home).getNextStartedActivityForResult().intent);
        assertEquals("Welcome, new.user@example.com", text(activity, IdRes.sso_welcome));
        activity.findViewById(IdRes.sso_sign_out).performClick();
        idle();
        // Signing out swaps the same activity back to the option list without finishing it.
        assertEquals(Arrays.asList(EMAIL, GOOGLE), options(activity));
    }

    @Test
    public void fieldChecksMarkErrorsWithoutCallingService() {
        // started without params: only the e-mail option is offered
        SingleSignOnActivity activity = start(new Intent(RuntimeEnvironment.getApplication(), SingleSignOnActivity.class));
        // With no params the Google option is absent, so position 0 is the e-mail form.
        assertEquals(Arrays.asList(EMAIL), options(activity));
        tapOption(activity, 0);

        // Empty fields mark both inputs "Required" and nothing is submitted.
        submit(activity, "", "", IdRes.sso_sign_in);
        assertEquals("Required", error(activity, IdRes.sso_email));
        assertEquals("Required", error(activity, IdRes.sso_password));

        // A malformed address is flagged on sign-up; the sign-in that follows uses the same
        // address, and the checks below show that neither submission reached the service.
        submit(activity, "not-an-address", "secret1", IdRes.sso_sign_up);
        assertEquals("Not a valid e-mail address", error(activity, IdRes.sso_email));
        submit(activity, "not-an-address", "secret1", IdRes.sso_sign_in);

        // Any call to the service would toast its failure or sign the user in.
        assertEquals(0, ShadowToast.shownToastCount());
        // No user exists after the failed submissions, and the screen is still open.
        assertNull(FirebaseAuth.getInstance().getCurrentUser());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void failedSignUpAndSignInStayOnManualScreenAndBackCancels() {
        // Creating the account also signs it in, so the user is signed out again before the screen
        // starts; otherwise the screen would not show its options.
        FirebaseAuth.getInstance().createUserWithEmailAndPassword("taken@example.com", "secret1");
        FirebaseAuth.getInstance().signOut();
        // The third argument turns the Google option on, so the list matches the home screen's
        // list and position 0 is still the e-mail form.
        SingleSignOnActivity activity = start(new Params(null, 0, true, null, null));
        tapOption(activity, 0);

        // A sign-up with an address that is already registered fails with a toast.
        submit(activity, "taken@example.com", "other12", IdRes.sso_sign_up);
        assertEquals("Account exists, please login again.", ShadowToast.getTextOfLatestToast());
        // A sign-in with the wrong password fails with its own toast, and the form stays on
        // screen.
        submit(activity, "taken@example.com", "wrong12", IdRes.sso_sign_in);
        assertEquals("Authentication failed.", ShadowToast.getTextOfLatestToast());
        assertNotNull(activity.findViewById(IdRes.sso_email));
        assertFalse(activity.isFinishing());

        // a failure that arrives after the screen is left is still shown
        activity.findViewById(IdRes.sso_sign_in).performClick();
        // Clearing earlier toasts lets the assertion after back see only the toast raised by the
        // sign-in started on the line above.
        ShadowToast.reset();
        // The first back pops the manual form and returns to the option list; the pending failure
        // still shows its toast.
        back(activity);
        assertEquals("Authentication failed.", ShadowToast.getTextOfLatestToast());
        assertEquals(Arrays.asList(EMAIL, GOOGLE), options(activity));
        // With nothing left on the back stack, back finishes the activity, which cancels it with
        // no result intent.
        back(activity);
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());
        assertNull(shadowOf(activity).getResultIntent());
    }

    @Test
    public void googleSignInShowsUserHomeAndSignOutReturnsToOptions() {
        // The Google client id is set before the activity is built, because the Google flow reads
        // it from this static.
        SignInConfig.googleClientId = "test-client";
        // The fifth argument is the user home text, which the screen shows after a successful
        // sign-in (see the assertion at 151).
        SingleSignOnActivity activity = start(new Params("T", 0, true, null, "Your plan: yearly"));
        // Position 1 is the Google option, which starts the picker activity for a result.
        tapOption(activity, 1);
        IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
        GoogleSignInPickerActivity picker =
                Robolectric.buildActivity(GoogleSignInPickerActivity.class, request.intent).setup().get();
        // The picker's content holds a form: child 0 is the e-mail field and child 1 is the button
        // that submits it.
        ViewGroup form = (ViewGroup) ((ViewGroup) picker.findViewById(android.R.id.content)).getChildAt(0);
        ((EditText) form.getChildAt(0)).setText("google.user@example.com");
        form.getChildAt(1).performClick();
        // The picker's own result code and intent are delivered back to the sign-in screen, as the
        // platform would deliver them.
        shadowOf(activity).receiveResult(request.intent,
                shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        idle();

        assertEquals("Welcome, google.user@example.com", text(activity, IdRes.sso_welcome));
        assertEquals("Your plan: yearly", text(activity, IdRes.sso_user_home_data));
        assertFalse(activity.isFinishing());

        activity.findViewById(IdRes.sso_sign_out).performClick();
        idle();
        // Signing out from the user home also clears FirebaseAuth's current user.
        assertNull(FirebaseAuth.getInstance().getCurrentUser());
        assertEquals(Arrays.asList(EMAIL, GOOGLE), options(activity));
    }

    /** With a user already signed in: the list without Google, else user home or finish. */
    @Test
    public void observerChoosesOptionsUserHomeOrFinish() {
        // Creating the user leaves it signed in for all three screens started below.
        FirebaseAuth.getInstance().createUserWithEmailAndPassword("signed.in@example.com", "secret1");

        // With Google off, a signed-in user still sees the e-mail option and the screen stays
        // open.
        SingleSignOnActivity noGoogle = start(new Params(null, 0, false, null, null));
        assertEquals(Arrays.asList(EMAIL), options(noGoogle));
        assertFalse(noGoogle.isFinishing());

        // With home text supplied, a signed-in user lands on the user home, and continue finishes
        // the screen with RESULT_OK.
        SingleSignOnActivity withHome = start(new Params(null, 0, true, null, "Home text"));
        assertEquals("Welcome, signed.in@example.com", text(withHome, IdRes.sso_welcome));
        withHome.findViewById(IdRes.sso_continue).performClick();
        assertTrue(withHome.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(withHome).getResultCode());

        // With neither home text nor Google off, the screen finishes at once and returns the
        // current user.
        SingleSignOnActivity finishing = start(new Params(null, 0, true, null, null));
        assertTrue(finishing.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(finishing).getResultCode());
        FirebaseUser user = shadowOf(finishing).getResultIntent().getParcelableExtra("user");
        assertEquals("signed.in@example.com", user.getEmail());
    }

    @Test
    public void privacyButtonOpensGivenOrDefaultUrl() {
        // A URL given in params is opened as is; with none, the screen falls back to its built-in
        // policy page.
        assertEquals("https://example.org/privacy", privacyUrl(new Params(null, 0, false, "https://example.org/privacy", null)));
        assertEquals("https://vendor.example/remote-control-privacy-policy/", privacyUrl(new Params(null, 0, false, null, null)));
    }

    /**
     * Starts a screen with the given params, taps privacy, and returns the data URI of the
     * ACTION_VIEW intent it launched.
     */
    private static String privacyUrl(Params params) {
        SingleSignOnActivity activity = start(params);
        activity.findViewById(IdRes.sso_privacy_btn).performClick();
        Intent view = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        return view.getDataString();
    }

    /**
     * Params travel under the key "extra_params", which is the key the screen reads them from.
     */
    private static SingleSignOnActivity start(Params params) {
        return start(new Intent(RuntimeEnvironment.getApplication(), SingleSignOnActivity.class)
                .putExtra("extra_params", params));
    }

    private static SingleSignOnActivity start(Intent intent) {
        // setup() runs create, start and resume; the idle call that follows runs anything the
        // activity posted while starting.
        SingleSignOnActivity activity = Robolectric.buildActivity(SingleSignOnActivity.class, intent).setup().get();
        idle();
        return activity;
    }

    /**
     * ListView counts only the rows it has laid out as children, so this returns the rows actually
     * on screen, each read from its IdRes.textView.
     */
    private static List<String> options(Activity activity) {
        ListView list = activity.findViewById(IdRes.list);
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            titles.add(((TextView) list.getChildAt(i).findViewById(IdRes.textView)).getText().toString());
        }
        return titles;
    }

    /**
     * The position is a child index of the list. Idling lets the screen change that the click
     * triggers finish.
     */
    private static void tapOption(Activity activity, int position) {
        ((ListView) activity.findViewById(IdRes.list)).getChildAt(position).performClick();
        idle();
    }

    /**
     * Both fields are always overwritten, including with empty text, so values from an earlier
     * submit never carry over.
     */
    private static void submit(Activity activity, String email, String password, int buttonId) {
        ((EditText) activity.findViewById(IdRes.sso_email)).setText(email);
        ((EditText) activity.findViewById(IdRes.sso_password)).setText(password);
        activity.findViewById(buttonId).performClick();
        idle();
    }

    /**
     * Back as on a device: a screen on the back stack is popped, else the platform calls
     * finishAfterTransition(), which ends in the activity's finish(). (Robolectric's onBackPressed
     * shadow calls only its own finish and would skip the activity's.)
     */
    private static void back(SingleSignOnActivity activity) {
        if (activity.getOnBackPressedDispatcher().hasEnabledCallbacks()) {
            activity.getOnBackPressedDispatcher().onBackPressed();
        } else {
            activity.finishAfterTransition();
        }
        idle();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static String error(Activity activity, int id) {
        // Returns null when the field has no error set, so a passing check shows up as null.
        CharSequence error = ((EditText) activity.findViewById(id)).getError();
        return error == null ? null : error.toString();
    }

    private static void idle() {
        // Runs every message queued on the main looper, including callbacks from tasks that have
        // completed.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
