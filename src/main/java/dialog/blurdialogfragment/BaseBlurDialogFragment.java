/*
 * DialogFragment that, on its first start, draws the host activity's decor view into a downscaled
 * bitmap, box-blurs it in place and lays it over the whole window as an ImageView; the overlay is
 * removed on dismiss. newInstance stores radius, scale, dimming and debug in the arguments Bundle,
 * and onStart reads them back with defaults 5, 5f, false and false. The overlay reference is the
 * only state: it prevents a second overlay from being added and is cleared on removal.
 */
package dialog.blurdialogfragment;

import android.app.Activity;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

/**
 * 弹出时把后面的 Activity 界面模糊显示的 DialogFragment，关闭时去掉模糊
 */
public class BaseBlurDialogFragment extends DialogFragment {

    private static final String TAG = "BaseBlurDialogFragment";
    private static final String ARG_RADIUS = "blur_radius";
    private static final String ARG_DOWN_SCALE_FACTOR = "blur_down_scale_factor";
    private static final String ARG_DIMMING = "blur_dimming";
    private static final String ARG_DEBUG = "blur_debug";

    private ImageView mBlurredView;

    /**
     * @param radius          模糊半径（按缩小后的像素计）
     * @param downScaleFactor 先把界面缩小的倍数，越大越快也越糊
     * @param dimming         是否同时让背景变暗
     * @param debug           打印模糊耗时
     */
    public static <T extends BaseBlurDialogFragment> T newInstance(T fragment, int radius, float downScaleFactor,
                                                                   boolean dimming, boolean debug) {
        // The arguments are put on the given fragment and that same instance is returned, so a
        // subclass keeps its type and the settings travel with the fragment's Bundle.
        Bundle args = new Bundle();
        args.putInt(ARG_RADIUS, radius);
        args.putFloat(ARG_DOWN_SCALE_FACTOR, downScaleFactor);
        args.putBoolean(ARG_DIMMING, dimming);
        args.putBoolean(ARG_DEBUG, debug);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onStart() {
        super.onStart();
        Bundle args = getArguments() != null ? getArguments() : new Bundle();
        Window window = getDialog() != null ? getDialog().getWindow() : null;
        if (window != null) {
            // The dim flag is set or cleared on every start, so it always follows the argument.
            if (args.getBoolean(ARG_DIMMING, false)) {
                window.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
            } else {
                window.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
            }
        }
        // Adds at most one overlay while the dialog is shown: a later onStart with the view still
        // present does not blur again.
        if (mBlurredView == null && getActivity() != null) {
            // The scale factor is floored at 1, so 0 or a negative value cannot enlarge the bitmap
            // or cause a division by zero.
            addBlurredView(getActivity(), args.getInt(ARG_RADIUS, 5),
                    Math.max(1f, args.getFloat(ARG_DOWN_SCALE_FACTOR, 5f)), args.getBoolean(ARG_DEBUG, false));
        }
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        removeBlurredView();
    }

    private void addBlurredView(Activity activity, int radius, float downScaleFactor, boolean debug) {
        long start = System.currentTimeMillis();
        ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
        // Before first layout the decor reports 0, so the display size is used instead.
        int width = decor.getWidth() > 0 ? decor.getWidth() : activity.getResources().getDisplayMetrics().widthPixels;
        int height = decor.getHeight() > 0 ? decor.getHeight() : activity.getResources().getDisplayMetrics().heightPixels;
        // For example, a 1080 by 1920 window with factor 5 gives a 216 by 384 bitmap; Math.max
        // keeps each side at least 1 pixel.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, (int) (width / downScaleFactor)),
                Math.max(1, (int) (height / downScaleFactor)), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        // Scaling the canvas lets the full-size decor draw into the smaller bitmap.
        canvas.scale(1 / downScaleFactor, 1 / downScaleFactor);
        decor.draw(canvas);
        blur(bitmap, radius);
        mBlurredView = new ImageView(activity);
        mBlurredView.setScaleType(ImageView.ScaleType.FIT_XY);
        mBlurredView.setImageBitmap(bitmap);
        // The overlay is added to the activity's decor rather than to the dialog, so it covers the
        // activity content behind the dialog window.
        decor.addView(mBlurredView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        if (debug) {
            Log.d(TAG, "blur " + bitmap.getWidth() + "x" + bitmap.getHeight() + " radius " + radius + " in "
                    + (System.currentTimeMillis() - start) + " ms");
        }
    }

    private void removeBlurredView() {
        if (mBlurredView != null) {
            ViewGroup parent = (ViewGroup) mBlurredView.getParent();
            if (parent != null) {
                parent.removeView(mBlurredView);
            }
            mBlurredView = null;
        }
    }

    /**
     * 横竖两遍盒式模糊，每个像素取半径内各通道的平均值
     */
    static void blur(Bitmap bitmap, int radius) {
        // A radius below 1 leaves the bitmap untouched.
        if (radius < 1) {
            return;
        }
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        int[] pixels = new int[w * h];
        bitmap.getPixels(pixels, 0, w, 0, 0, w, h);
        int[] tmp = new int[w * h];
        boxBlur(pixels, tmp, w, h, radius, 1, w);
        boxBlur(tmp, pixels, h, w, radius, w, 1);
        bitmap.setPixels(pixels, 0, w, 0, 0, w, h);
    }

    /**
     * 沿一个方向模糊：line 条线，每条 length 个像素，线内步长 step，线间步长 lineStep
     */
    private static void boxBlur(int[] in, int[] out, int length, int lines, int radius, int step, int lineStep) {
        for (int l = 0; l < lines; l++) {
            int base = l * lineStep;
            for (int i = 0; i < length; i++) {
                int a = 0, r = 0, g = 0, b = 0, n = 0;
                // The window is clipped at each end of the line, so edge pixels average fewer
                // neighbours: with radius 2, i=0 averages 3 pixels while a mid-line pixel averages
                // 5. Each pixel costs about 2r+1 reads per pass.
                for (int k = Math.max(0, i - radius); k <= Math.min(length - 1, i + radius); k++) {
                    int c = in[base + k * step];
                    // The unsigned shift keeps alpha from going negative; the other channels are
                    // shifted and then masked.
                    a += c >>> 24;
                    r += (c >> 16) & 0xff;
                    g += (c >> 8) & 0xff;
                    b += c & 0xff;
                    n++;
                }
                // Integer division truncates each channel's average.
                out[base + i * step] = ((a / n) << 24) | ((r / n) << 16) | ((g / n) << 8) | (b / n);
            }
        }
    }
}
