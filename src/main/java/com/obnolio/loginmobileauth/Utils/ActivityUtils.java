package com.obnolio.loginmobileauth.Utils;

/**
 * Holds the login page that is open, so that the operator helpers can close it.
 */
public class ActivityUtils {
    /**
     * Created lazily under the class lock in getInstance.
     */
    private static ActivityUtils instance;
    /**
     * Holds a single page: addView replaces the previous one, and clearView releases it.
     */
    private ActivityView view;

    public abstract static class ActivityView {
        public abstract void finishActivity();
    }

    public static synchronized ActivityUtils getInstance() {
        if (instance == null) {
            instance = new ActivityUtils();
        }
        return instance;
    }

    public void addView(ActivityView view) {
        this.view = view;
    }

    public ActivityView getView() {
        return view;
    }

    public void clearView() {
        view = null;
    }
}
