/*
 * Shows IosDialogUtil's normal dialog in a real fragment manager, checking its texts, the confirm
 * listener and the progress bar, and checks that the permission rationale string places its
 * argument at the end.
 */
package androidlib.updatelibrary.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import androidlib.updatelibrary.R;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.TextView;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class IosDialogUtilTest {
    /**
     * Holds whatever the confirm button passes to the listener.
     */
    private Object confirmed;

    @Test
    public void normalDialogShowsTextsAndCallsListener() {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        // With the third argument false, the test expects the centre button to be hidden.
        IosNormalDialog dialog = IosDialogUtil.getNormalDialog("标题", "内容", false, new OnButtonListener() {
            @Override public void onComfirmClick(Object o) { confirmed = o; }
            @Override public void onCanceClick() { }
            @Override public void onCenterClick() { }
        });
        dialog.show(activity.getSupportFragmentManager(), "update");
        // Idling lets the fragment transaction commit, so getDialog returns the shown dialog.
        shadowOf(Looper.getMainLooper()).idle();

        android.app.Dialog shown = dialog.getDialog();
        TextView content = (TextView) shown.findViewById(R.id.txt_content);
        assertEquals("标题", ((TextView) shown.findViewById(R.id.txt_title)).getText().toString());
        assertEquals("内容", content.getText().toString());
        assertEquals(View.GONE, shown.findViewById(R.id.txt_center).getVisibility());
        shown.findViewById(R.id.txt_confirm).performClick();
        // The confirm listener receives the content TextView itself, not its text.
        assertSame(content, confirmed);

        // Progress starts at 0; after max 200 and position 150, the bar becomes visible and reads
        // back 150.
        assertEquals(0, dialog.getProgressPosition());
        dialog.setProgressMax(200);
        dialog.setProgressPosition(150);
        assertEquals(View.VISIBLE, shown.findViewById(R.id.progress).getVisibility());
        assertEquals(150, dialog.getProgressPosition());
    }

    @Test
    public void permissionRationaleFormatsPinnedString() {
        // Formats the rationale string with one argument and checks only that the argument ends
        // the text.
        String text = RuntimeEnvironment.getApplication()
                .getString(androidlib.permission.R.string.message_permission_rationale, "相机");
        assertEquals(true, text.endsWith("相机"));
    }
}
