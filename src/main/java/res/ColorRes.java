/*
 * Copies the on-surface colour id from the app's R class into a constant.
 */
package res;

import com.dalnolor.safebrowsingvpn.R;

/** Colour resource ids. */
public abstract class ColorRes {
    public static final int color_on_surface = R.color.color_on_surface;
}
