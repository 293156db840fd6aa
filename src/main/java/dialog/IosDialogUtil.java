package dialog;

import dialog.blurdialogfragment.BaseBlurDialogFragment;

public class IosDialogUtil {

    public static IosNormalDialog getNormalDialog(String title, String content, OnButtonListener onButtonListener) {
        return getNormalDialog(title,content,null,null,onButtonListener);
    }

    public static IosNormalDialog getNormalDialog(String title, String content, String cancle, String comfirm, OnButtonListener onButtonListener) {
        IosNormalDialog mdialog = new IosNormalDialog();
        // The blur arguments are passed through unchanged to BaseBlurDialogFragment.newInstance.
        IosNormalDialog mDiaer = BaseBlurDialogFragment.newInstance(mdialog, 5, 5.0F, true, false);
        mDiaer.setTitle(title);
        mDiaer.setContent(content);
        // Null or empty button labels leave the layout's own text in place.
        mDiaer.setCancle(cancle);
        mDiaer.setComfirm(comfirm);
        mDiaer.setButtonListener(onButtonListener);
        return mDiaer;
    }

}
