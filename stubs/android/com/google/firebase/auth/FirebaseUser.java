/* Part of the Firebase Auth stand-in: see FirebaseAuth. */
package com.google.firebase.auth;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Holds only an e-mail, which is all it writes to or reads from a parcel.
 */
public class FirebaseUser implements Parcelable {
    private final String email;

    FirebaseUser(String email) {
        this.email = email;
    }

    public String getEmail() {
        return email;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(email);
    }

    public static final Creator<FirebaseUser> CREATOR = new Creator<FirebaseUser>() {
        @Override
        public FirebaseUser createFromParcel(Parcel source) {
            return new FirebaseUser(source.readString());
        }

        @Override
        public FirebaseUser[] newArray(int size) {
            return new FirebaseUser[size];
        }
    };
}
