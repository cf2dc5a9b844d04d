package com.dalnolor.library.singlesignon;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.google.firebase.auth.FirebaseUser;

/**
 * The sign-in session shared by the activity and its fragments: the caller's params and the
 * signed-in user, null while nobody is.
 */
public class SessionState {
    /**
     * These fields are package-private so the library can post to them. Other callers get only the
     * read-only LiveData.
     */
    final MutableLiveData<Params> paramsData = new MutableLiveData<>();
    final MutableLiveData<FirebaseUser> userData = new MutableLiveData<>();

    public LiveData<Params> getParamsData() {
        return paramsData;
    }

    public LiveData<FirebaseUser> getUserData() {
        return userData;
    }

    public void setParams(Params params) {
        // setValue must be called on the main thread.
        paramsData.setValue(params);
    }

    public void setUser(FirebaseUser user) {
        userData.setValue(user);
    }
}
