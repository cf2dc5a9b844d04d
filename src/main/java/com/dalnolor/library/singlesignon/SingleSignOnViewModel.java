/*
 * Holds one SessionState in a ViewModel, so the session outlives the activity's re-creation and is
 * shared by every fragment that asks the activity for this model.
 */
package com.dalnolor.library.singlesignon;

import android.app.Application;

import androidx.annotation.NonNull;
import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;

/**
 * Keeps the session across the activity's re-creation.
 */
public class SingleSignOnViewModel extends AndroidViewModel {
    /**
     * Made once per ViewModel, so every caller that gets the same model sees the same params and
     * user.
     */
    private final SessionState sessionState = new SessionState();

    public SingleSignOnViewModel(@NonNull Application application) {
        super(application);
    }

    public SessionState getSessionState() {
        return sessionState;
    }

    /**
     * Needed because the constructor takes the Application; create ignores the class it is asked
     * for and always builds a SingleSignOnViewModel, so it is only for
     * SingleSignOnViewModel.class.
     */
    public static class Factory implements ViewModelProvider.Factory {
        private final Application application;

        public Factory(Application application) {
            this.application = application;
        }

        @NonNull
        @Override
        @SuppressWarnings("unchecked")
        public <T extends ViewModel> T create(@NonNull Class<T> modelClass) {
            return (T) new SingleSignOnViewModel(application);
        }
    }
}
