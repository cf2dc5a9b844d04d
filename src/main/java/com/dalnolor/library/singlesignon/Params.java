/*
 * Carries the sign-in screens' title, image, Google option, privacy policy address and home text
 * between activities as a Parcelable.
 */
package com.dalnolor.library.singlesignon;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * What the caller asks of the sign-in screens, passed as "extra_params".
 */
public class Params implements Parcelable {
    public final String title;
    public final int imageResId;
    public final boolean showGoogleSignIn;
    public final String privacyPolicyUrl;
    /** Text for the user home screen; without it the activity finishes once a user signs in. */
    public final String userHomeData;

    public Params(String title, int imageResId, boolean showGoogleSignIn, String privacyPolicyUrl, String userHomeData) {
        this.title = title;
        this.imageResId = imageResId;
        this.showGoogleSignIn = showGoogleSignIn;
        this.privacyPolicyUrl = privacyPolicyUrl;
        this.userHomeData = userHomeData;
    }

    /**
     * The reads must come in the same order as the writes in writeToParcel: title, image id, the
     * flag as an int, the policy address, then the home text.
     */
    private Params(Parcel in) {
        this(in.readString(), in.readInt(), in.readInt() != 0, in.readString(), in.readString());
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(title);
        dest.writeInt(imageResId);
        // A Parcel is written here with no boolean, so the flag goes as 1 or 0 and is read back as
        // true when it is not 0.
        dest.writeInt(showGoogleSignIn ? 1 : 0);
        dest.writeString(privacyPolicyUrl);
        dest.writeString(userHomeData);
    }

    @Override
    public int describeContents() {
        // No file descriptors are held, so the contents flags are 0.
        return 0;
    }

    /**
     * Parcelable needs this CREATOR to rebuild Params objects and arrays from a Parcel.
     */
    public static final Creator<Params> CREATOR = new Creator<Params>() {
        @Override
        public Params createFromParcel(Parcel in) {
            return new Params(in);
        }

        @Override
        public Params[] newArray(int size) {
            return new Params[size];
        }
    };
}
