/*
 * Each field copies the R.id value of the same name into a constant of this class, so these ids
 * can be used through IdRes; the values are read from R when the class is initialized.
 */
package res;

import com.dalnolor.safebrowsingvpn.R;

/** View ids. */
public abstract class IdRes {
    public static final int fragment_container = R.id.fragment_container;
    public static final int sso_title = R.id.sso_title;
    public static final int sso_imageView = R.id.sso_imageView;
    public static final int list = R.id.list;
    public static final int sso_content = R.id.sso_content;
    public static final int sso_progress = R.id.sso_progress;
    public static final int sso_privacy_btn = R.id.sso_privacy_btn;
    /**
     * Generic names such as textView, imageView and view give one value each, however many layouts
     * declare that id, because Android assigns one integer per id name.
     */
    public static final int textView = R.id.textView;
    public static final int imageView = R.id.imageView;
    public static final int view = R.id.view;
    public static final int sso_email = R.id.sso_email;
    public static final int sso_password = R.id.sso_password;
    public static final int sso_sign_in = R.id.sso_sign_in;
    public static final int sso_sign_up = R.id.sso_sign_up;
    public static final int sso_welcome = R.id.sso_welcome;
    public static final int sso_user_home_data = R.id.sso_user_home_data;
    public static final int sso_continue = R.id.sso_continue;
    public static final int sso_sign_out = R.id.sso_sign_out;
}
