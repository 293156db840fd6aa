/*
 * Builds a consent dialog that cannot be cancelled. Its body is a fixed notice with two tappable
 * titles, and each title opens PrivacyActivity on a web page. Its cancel and confirm buttons
 * report to an OnButtonListener and then dismiss. Title and button captions can be set before or
 * after the dialog exists: each setter stores the string in a field that onCreateDialog applies,
 * and once the views exist it also writes the string straight to its view. Click handlers read
 * mListener only when tapped, so a listener set at any time is the one called.
 */
package com.daltetix.uumall.privacy;

import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.daltetix.uumall.R;

import dialog.OnButtonListener;
import dialog.blurdialogfragment.BaseBlurDialogFragment;

public class IosNormalDialogV2 extends BaseBlurDialogFragment {


    /**
     * Captions held until onCreateDialog applies them; null or empty leaves the layout's own text.
     */
    private String mTitle;
    private String mContent;
    private String mCancle;
    private String mComfirm;

    private OnButtonListener mListener;
    /**
     * Null until onCreateDialog runs; the setters treat null as meaning the views are not built
     * yet and only store the string.
     */
    private TextView txtTitle;
    private TextView txtContent;
    private TextView txtCancle;
    private TextView txtComfirm;



    @Override
    @NonNull
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final Dialog dialog = new Dialog(getContext(), R.style.IosDialogStyle);
        View view = LayoutInflater.from(getContext()).inflate(R.layout.dialog_ios_normal_v2, null);
        txtTitle = view.findViewById(R.id.txt_title);
        txtContent = view.findViewById(R.id.txt_content);
        txtCancle = view.findViewById(R.id.txt_cancle);
        txtComfirm = view.findViewById(R.id.txt_confirm);
        // mContent is not applied here, because txtContent receives the span-built notice below.
        setTextView(mTitle,txtTitle);
        setTextView(mCancle,txtCancle);
        setTextView(mComfirm,txtComfirm);
        // These two flags and the back-key handler below leave the two buttons as the only way to
        // close the dialog.
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder();
        spannableStringBuilder.append("亲，感谢您对星禾供应的信任！\n请您了解，您需要注册成为星禾供应用户后方可使用本软件进行网上购物，" +
                "（关于注册，您可参考《星禾用户注册协议》）请您充分了解在使用本软件过程中我们可能收集、使用您个人信息的情形。\n" +
                "关于您个人信息的相关问题请详见《星禾隐私政策》，请您认真阅读并充分理解，如果您同意我们的政策内容，请点击同意并继续使用软件。我们会不断完善技术和安全管理，保护您个人信息。");
        // first 《 marks the registration agreement, last 《 the privacy policy
        int agreementStart = spannableStringBuilder.toString().indexOf("《");
        int privacyStart = spannableStringBuilder.toString().lastIndexOf("《");
        // Span lengths are fixed. The 10 characters cover the registration title from 《 through 》,
        // and the 8 characters cover the privacy title the same way, so editing either title means
        // changing its length here too.
        spannableStringBuilder.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View view) {
                // Starts PrivacyActivity for a result through the host activity, so the result
                // goes to that activity's onActivityResult rather than to this fragment.
                PrivacyActivity.open(getActivity(), "http://portal.example/#/service-term");
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                // Keeps the default link paint, then recolours it from a color resource and
                // removes the underline.
                super.updateDrawState(ds);
                ds.setColor(ContextCompat.getColor(getContext(),R.color.color_CF372C));
                ds.setUnderlineText(false);
            }
        }, agreementStart, agreementStart + 10, 0);
        spannableStringBuilder.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View view) {
                PrivacyActivity.open(getActivity(), "http://portal.example/#/privacy");
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                ds.setColor(ContextCompat.getColor(getContext(),R.color.color_CF372C));
                ds.setUnderlineText(false);
            }
        }, privacyStart, privacyStart + 8, 0);
        // Without LinkMovementMethod the TextView would not route taps to the ClickableSpans.
        txtContent.setMovementMethod(LinkMovementMethod.getInstance());
        txtContent.setText(spannableStringBuilder, TextView.BufferType.SPANNABLE);
        // Adds 20 pixels of extra space per line, with a multiplier of 1.
        txtContent.setLineSpacing(20f,1f);
        txtCancle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mListener != null) {
                    mListener.onCanceClick();
                }
                // Dismisses after the callback whether or not a listener is set.
                dismiss();
            }
        });

        txtComfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mListener != null) {
                    // The listener receives the content view itself, not a string.
                    mListener.onComfirmClick(txtContent);
                }
                dismiss();
            }
        });

        dialog.setContentView(view);
        dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialogInterface, int keyCode, KeyEvent keyEvent) {
                // Consuming BACK keeps the dialog open; all other keys fall through to default
                // handling.
                if (keyCode == KeyEvent.KEYCODE_BACK) {

                    return true;
                }
                return false;
            }
        });
        Window dialogWindow = dialog.getWindow();
        // Clears the window background so only the inflated layout's own drawing shows.
        dialogWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        WindowManager.LayoutParams lp = dialogWindow.getAttributes();

        // Width is 80% of the screen width, truncated to an int: a 1080-pixel-wide display gives
        // 864.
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
     * Replaces the listener and, when both button views exist, attaches new click handlers. These
     * behave like the ones from onCreateDialog, since both read mListener at tap time.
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
        // Null or empty input is skipped and the view keeps its current text. Otherwise plain text
        // is set first. On API 14 to 23 it is replaced by the Html.fromHtml parse, and on 24 and
        // up by the parse with paragraph line breaks. Below 14 the plain text stays.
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
