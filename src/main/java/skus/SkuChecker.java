/*
 * Decides whether a product id is a subscription by comparing it with four fixed ids and the two
 * discounted ids that Utility gives for the context.
 */
package skus;

import android.content.Context;

import com.dalnolor.safebrowsingvpn.utils.Utility;

/**
 * Tells subscription products from one-time ones.
 */
public class SkuChecker {
    /**
     * A null sku throws here, while a null from either Utility lookup only fails that comparison.
     */
    public static boolean isSubscriptionSku(String sku, Context context) {
        return sku.equals("com.dalnolor.kpsb.android.1monthsubscription")
                || sku.equals("com.dalnolor.kpsb.android.1yearsubscription")
                || sku.equals("com.dalnolor.kpsb.android.1monthsubscription.discount")
                || sku.equals("com.dalnolor.kpsb.android.1yearsubscription.discount")
                || sku.equals(Utility.getDiscountedMonthlySubSKU(context))
                || sku.equals(Utility.getDiscountedYearlySubSKU(context));
    }
}
