/*
 * Spinner image whose visibility is tied to its animation: setVisible shows it and starts an
 * endless rotation, and setGone stops the rotation and hides it, so the two calls are meant to be
 * paired.
 */
package com.obnolio.loginmobileauth.View;

import android.content.Context;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;

/**
 * The spinner inside the login button: turns while a login request runs.
 */
public class LoadingView extends ImageView {

    public LoadingView(Context context) {
        super(context);
    }

    public void setVisible() {
        setVisibility(View.VISIBLE);
        // The pivot is the view's own centre (0.5, 0.5 relative to itself), and each full turn
        // takes 800 ms at constant speed.
        RotateAnimation rotate = new RotateAnimation(0, 360, Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f);
        rotate.setDuration(800);
        rotate.setRepeatCount(Animation.INFINITE);
        rotate.setInterpolator(new LinearInterpolator());
        startAnimation(rotate);
    }

    public void setGone() {
        // The infinite animation is cleared before hiding so that it stops running.
        clearAnimation();
        setVisibility(View.GONE);
    }
}
