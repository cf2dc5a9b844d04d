package billing;

/**
 * Product ids the app asks the store for.
 */
public class BillingConstants {
    /** The one-year licence, bought once. */
    public static final String LICENSE_SKU = "com.dalnolor.kpsb.android.1yearlicense";
}
