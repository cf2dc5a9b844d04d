/*
 * Copies two drawable ids from the app's R class into constants with the same names.
 */
package res;

import com.dalnolor.safebrowsingvpn.R;

/** Drawable resource ids. */
public abstract class DrawableRes {
    public static final int email_icon = R.drawable.email_icon;
    public static final int googleg_standard_color_18 = R.drawable.googleg_standard_color_18;
}
