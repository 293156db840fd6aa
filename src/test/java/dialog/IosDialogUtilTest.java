/*
 * Shows a normal dialog from the dialog utility inside a support fragment activity, then checks
 * its title and content, its dim flag and the blurred snapshot view added to the activity's decor.
 * Tapping confirm, and then cancel on a second dialog, must call the listener and dismiss the
 * dialog, which also removes the snapshot view.
 */
package dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.daltetix.bjwj.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Blur behind the dialog while shown; buttons call the listener and dismiss. */
@RunWith(RobolectricTestRunner.class)
public class IosDialogUtilTest {

    /**
     * Holds whatever object the confirm callback passed along.
     */
    private Object confirmed;
    /**
     * Counts cancel callbacks, so a second call would show up.
     */
    private int cancelled;

    @Test
    public void blurredDialogButtonsCallTheListenerAndDismiss() {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
        // Counted before showing, so the added blur view can be found at this index and its
        // removal checked later.
        int children = decor.getChildCount();
        OnButtonListener listener = new OnButtonListener() {
            @Override public void onComfirmClick(Object object) { confirmed = object; }
            @Override public void onCanceClick() { cancelled++; }
        };

        IosNormalDialog dialog = IosDialogUtil.getNormalDialog("标题", "内容", listener);
        dialog.show(activity.getSupportFragmentManager(), "normal");
        // Idling lets the fragment transaction commit and the dialog appear.
        shadowOf(Looper.getMainLooper()).idle();
        Dialog shown = dialog.getDialog();
        assertEquals("标题", ((TextView) shown.findViewById(R.id.txt_title)).getText().toString());
        assertEquals("内容", ((TextView) shown.findViewById(R.id.txt_content)).getText().toString());
        assertTrue((shown.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_DIM_BEHIND) != 0);
        assertEquals(children + 1, decor.getChildCount());
        ImageView blur = (ImageView) decor.getChildAt(children);
        // The blur bitmap is a fifth of the decor's width, truncated, so a 481 px decor would give
        // 96.
        assertEquals((int) (decor.getWidth() / 5.0F), ((BitmapDrawable) blur.getDrawable()).getBitmap().getWidth());

        shown.findViewById(R.id.txt_confirm).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Confirm passes the content TextView itself to the listener.
        assertSame(shown.findViewById(R.id.txt_content), confirmed);
        assertFalse(dialog.isAdded());
        // Dismissing also takes the blur view out of the decor.
        assertEquals(children, decor.getChildCount());

        // A new dialog is needed for the cancel path, because the first one has been dismissed.
        dialog = IosDialogUtil.getNormalDialog("标题", "内容", listener);
        dialog.show(activity.getSupportFragmentManager(), "normal");
        shadowOf(Looper.getMainLooper()).idle();
        dialog.getDialog().findViewById(R.id.txt_cancle).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, cancelled);
        assertFalse(dialog.isAdded());
        assertEquals(children, decor.getChildCount());
    }
}
