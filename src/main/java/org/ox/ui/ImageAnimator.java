/*
 * Wraps an ImageView with an animation that the constructor loads from a resource and gives a
 * linear interpolator. show makes the view visible and runs the animation at once on the caller's
 * thread. hide is posted to the view's message queue, where it hides the view and stops it.
 */
package org.ox.ui;

import android.support.annotation.AnimRes;
import android.support.annotation.DrawableRes;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;

public class ImageAnimator {

    private ImageView imageView;
    private int drawableResId;
    private int animResId;

    private LinearInterpolator interpolator = null;
    private Animation animation = null;

    public ImageAnimator(ImageView view, @DrawableRes int drawableResId, @AnimRes int animResId) {
        this.imageView = view;
        this.drawableResId = drawableResId;
        this.animResId = animResId;
        init();
    }

    protected void init() {
        this.animation = AnimationUtils.loadAnimation(imageView.getContext(), this.animResId);
        interpolator = new LinearInterpolator();
        this.animation.setInterpolator(interpolator);
    }

    public void show() {
        imageView.setVisibility(View.VISIBLE);
        imageView.startAnimation(this.animation);
    }

    public void hide() {
        // Posting defers the hide until the view's queue runs it, so a show called just before
        // still takes effect first.
        imageView.post(new Runnable() {
            @Override
            public void run() {
                imageView.setVisibility(View.GONE);
                imageView.clearAnimation();
            }
        });
    }
}
