/*
 * Builds a follow-up dialog that cannot be cancelled, with a fixed title, a fixed body and a fixed
 * cancel caption; only the confirm caption comes from mComfirm. Both buttons call the
 * OnButtonListener held in mListener at tap time, then dismiss. Setters store their strings and,
 * once the views exist, write them straight to the views through setTextView.
 */
package com.daltetix.uumall.privacy;

import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.Html;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.daltetix.uumall.R;

import dialog.OnButtonListener;
import dialog.blurdialogfragment.BaseBlurDialogFragment;

public class IosNormalDialogV3 extends BaseBlurDialogFragment {


    private String mTitle;
    private String mContent;
    private String mCancle;
    private String mComfirm;

    private OnButtonListener mListener;
    private TextView txtTitle;
    private TextView txtContent;
    private TextView txtCancle;
    private TextView txtComfirm;



    @Override
    @NonNull
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final Dialog dialog = new Dialog(getContext(), R.style.IosDialogStyle);
        // Inflates the same layout as IosNormalDialogV2, so the view ids below must exist in that
        // layout.
        View view = LayoutInflater.from(getContext()).inflate(R.layout.dialog_ios_normal_v2, null);
        txtTitle = view.findViewById(R.id.txt_title);
        txtContent = view.findViewById(R.id.txt_content);
        txtCancle = view.findViewById(R.id.txt_cancle);
        txtComfirm = view.findViewById(R.id.txt_confirm);
        // Set directly rather than through setTextView so the newline survives; HTML parsing would
        // fold it into a space.
        txtTitle.setText("您需要同意本隐私政策\n才能继续使用软件");
        // Content and cancel caption are fixed here, so setContent and setCancle only show their
        // text when called after this method has run.
        setTextView("若您不同意本隐私政策，很遗憾我们将无法为您提供服务。",txtContent);
        setTextView("退出软件",txtCancle);
        // Null or empty mComfirm leaves the confirm caption from the layout.
        setTextView(mComfirm,txtComfirm);
        // Together with the back-key handler, these flags make the buttons the only way out.
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);

        txtCancle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mListener != null) {
                    mListener.onCanceClick();
                }
                dismiss();
            }
        });

        txtComfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mListener != null) {
                    // Hands the content view to the listener, then dismisses regardless.
                    mListener.onComfirmClick(txtContent);
                }
                dismiss();
            }
        });

        dialog.setContentView(view);
        dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialogInterface, int keyCode, KeyEvent keyEvent) {
                // Returning true swallows BACK so the dialog stays up.
                if (keyCode == KeyEvent.KEYCODE_BACK) {

                    return true;
                }
                return false;
            }
        });
        Window dialogWindow = dialog.getWindow();
        dialogWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        WindowManager.LayoutParams lp = dialogWindow.getAttributes();

        // 80% of the screen width, truncated: a 720-pixel display gives 576.
        lp.width = (int) (getContext().getResources().getDisplayMetrics().widthPixels * 0.8);


        dialogWindow.setAttributes(lp);
        return dialog;
    }

    public void setComfirm(String confirm) {
        mComfirm = confirm;
        if (txtComfirm != null) {
            setTextView(mComfirm,txtComfirm);
        }

    }

    /**
     * Before creation this value is stored but not shown, since onCreateDialog writes a fixed
     * title; afterwards it replaces the title through the HTML path.
     */
    public void setTitle(String title) {
        mTitle = title;
        if (txtTitle != null) {
            setTextView(mTitle,txtTitle);
        }

    }

    public void setContent(String content) {
        mContent = content;
        if (txtContent != null) {
            setTextView(mContent,txtContent);
        }
    }

    /**
     * When the views exist, reattaches handlers identical in effect to those from onCreateDialog;
     * before that, storing mListener is enough.
     */
    public void setButtonListener(OnButtonListener listener) {
        mListener = listener;
        if (txtComfirm != null && txtCancle != null) {
            txtCancle.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (mListener != null) {
                        mListener.onCanceClick();
                    }
                    dismiss();
                }
            });

            txtComfirm.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (mListener != null) {
                        mListener.onComfirmClick(txtContent);
                    }
                    dismiss();
                }
            });
        }
    }

    public void setCancle(String cancle) {
        mCancle = cancle;
        if (txtCancle!= null){
            setTextView(mCancle,txtCancle);
        }
    }

    /**
     * 设置文字
     */
    public void setTextView(String text, TextView view ){
        // Null or empty text is ignored. Otherwise the text is set plain, then replaced by its
        // HTML parse on API 14 and up, using the paragraph line-break flag from API 24.
        if (text != null && !text.equals("")){
            view.setText(text);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH &&
                    Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
                view.setText(Html.fromHtml(text));
            }
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                view.setText(Html.fromHtml(text, Html.FROM_HTML_SEPARATOR_LINE_BREAK_PARAGRAPH));
            }
        }

    }
}
