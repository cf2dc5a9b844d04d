/*
 * Copies five layout ids from the app's R class into constants of the same names; IdRes does the
 * same for view ids.
 */
package res;

import com.dalnolor.safebrowsingvpn.R;

/** Layout resource ids. */
public abstract class LayoutRes {
    public static final int sso_home = R.layout.sso_home;
    public static final int sso_google_sign_in = R.layout.sso_google_sign_in;
    public static final int permission_item = R.layout.permission_item;
    public static final int sso_manual_sign_in = R.layout.sso_manual_sign_in;
    public static final int sso_user_home = R.layout.sso_user_home;
}
