/*
 * Button callbacks the dialog calls before dismissing itself: confirm receives the content
 * TextView as an Object, and cancel takes no argument.
 */
package dialog;

public interface OnButtonListener
{
	/**
	 * 确认按钮响应回调
	 */
	void onComfirmClick(Object object);

	/**
	 * 返回按钮响应回调
	 */
	void onCanceClick();
}
