package androidlib.updatelibrary.dialog;

/**
 * Builds IosNormalDialog instances without showing them; the caller must show the returned
 * fragment.
 */
public class IosDialogUtil {

    /**
     * 显示对话框
     *
     * @param title    标题
     * @param content  内容
     * @param cancle   取消按钮文字
     * @param comfirm  确定按钮文字
     * @param listener 按钮监听器
     */

    public static IosNormalDialog getNormalDialog(
            final String title, final String content, final String cancle,
            final String comfirm, OnButtonListener listener) {
        // Values are stored before onCreateDialog runs, so they are applied when the view is
        // built.
        IosNormalDialog iosNormalDialog = new IosNormalDialog();
        iosNormalDialog.setTitle(title);
        iosNormalDialog.setContent(content);
        iosNormalDialog.setCancle(cancle);
        iosNormalDialog.setComfirm(comfirm);
        iosNormalDialog.setButtonListener(listener);
        return iosNormalDialog;
    }


    /**
     * 显示IOS提示框
     *
     * @param title    标题
     * @param content  内容
     * @param listener 按钮监听器
     */
    public static IosNormalDialog getNormalDialog(
            final String title, final String content, OnButtonListener listener) {
        IosNormalDialog iosNormalDialog = new IosNormalDialog();
        iosNormalDialog.setTitle(title);
        iosNormalDialog.setContent(content);
        // Null button texts are skipped by setTextView, so the layout's default labels stay.
        iosNormalDialog.setCancle(null);
        iosNormalDialog.setComfirm(null);
        iosNormalDialog.setButtonListener(listener);
        return iosNormalDialog;
    }

    /**
     * 显示IOS提示框
     *
     * @param title    标题
     * @param content  内容
     * @param showCenter 是否显示中间按钮
     * @param listener 按钮监听器
     */
    public static IosNormalDialog getNormalDialog(
            final String title, final String content, boolean showCenter, OnButtonListener listener) {
        // Same as the three-argument overload, but also sets whether the middle button is visible;
        // it is visible by default.
        IosNormalDialog iosNormalDialog = new IosNormalDialog();
        iosNormalDialog.setTitle(title);
        iosNormalDialog.setContent(content);
        iosNormalDialog.setCancle(null);
        iosNormalDialog.setComfirm(null);
        // Must be called before the dialog is shown, because onCreateDialog reads the flag only
        // once.
        iosNormalDialog.showWeb(showCenter);
        iosNormalDialog.setButtonListener(listener);
        return iosNormalDialog;
    }
}
