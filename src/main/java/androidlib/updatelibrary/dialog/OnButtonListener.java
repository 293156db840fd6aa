package androidlib.updatelibrary.dialog;

/**
 * 对话框按钮的监听接口
 */

public interface OnButtonListener {
    /**
     * Called when the cancel button is tapped.
     */
    void onCanceClick();
    /**
     * 获取界面值
     *
     * @param v TextView
     */
    void onComfirmClick(Object v);

    /**
     * 中间按钮点击回调
     */
    void onCenterClick();
}
