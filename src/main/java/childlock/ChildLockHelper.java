/*
 * Keeps the set of package names the child lock allows in the default shared preferences and adds
 * one name at a time.
 */
package childlock;

import android.content.Context;
import android.preference.PreferenceManager;

import java.util.HashSet;
import java.util.Set;

/**
 * Packages that the child lock lets the user open.
 */
public class ChildLockHelper {
    public static void allowPackage(Context context, String packageName) {
        // The set from getStringSet must not be changed in place, so it is copied before the new
        // name is added.
        Set<String> allowed = new HashSet<>(PreferenceManager.getDefaultSharedPreferences(context)
                .getStringSet("child_lock_allowed_packages", new HashSet<>()));
        // Adding a name that is already there changes nothing.
        allowed.add(packageName);
        PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putStringSet("child_lock_allowed_packages", allowed).apply();
    }
}
