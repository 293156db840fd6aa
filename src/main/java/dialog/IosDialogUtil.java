/*
 * Builds an IosNormalDialog through BaseBlurDialogFragment.newInstance and copies the texts and
 * listener onto it. The short overload passes null for both button texts, and setTextView skips
 * null, so the buttons keep whatever text the layout gives them.
 */
package dialog;

import dialog.blurdialogfragment.BaseBlurDialogFragment;

public class IosDialogUtil {

    public static IosNormalDialog getNormalDialog(String title, String content, OnButtonListener onButtonListener) {
        return getNormalDialog(title,content,null,null,onButtonListener);
    }

    public static IosNormalDialog getNormalDialog(String title, String content, String cancle, String comfirm, OnButtonListener onButtonListener) {
        IosNormalDialog dialog = BaseBlurDialogFragment.newInstance(new IosNormalDialog(), 5, 5.0F, true, false);
        dialog.setTitle(title);
        dialog.setContent(content);
        dialog.setCancle(cancle);
        dialog.setComfirm(comfirm);
        dialog.setButtonListener(onButtonListener);
        return dialog;
    }

}
