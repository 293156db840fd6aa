/*
 * A DialogFragment that shows a title, content, cancel and confirm buttons, an optional center
 * button and a progress bar, and forwards button clicks to an OnButtonListener. The text setters
 * and setButtonListener save their value in a field and, once the views exist, also apply it to
 * them, so they work before or after showing. onCreateDialog inflates the layout and applies
 * whatever was saved before the dialog was created. The progress methods only work after that
 * point, and showWeb only takes effect if it is called before the dialog is created.
 */
package androidlib.updatelibrary.dialog;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidlib.updatelibrary.R;

public class IosNormalDialog extends DialogFragment {
    private String mComfirm;
    private String mTitle;
    private String mContent;
    private String mCancle;
    private TextView txtCancle;
    private TextView txtComfirm;
    private TextView txtContent;
    private TextView txtTitle;
    private TextView txtCenter;
    private OnButtonListener mListener;
    private ProgressBar mProgressBar;
    /**
     * The default is true, so the center button shows unless showWeb(false) is called before the
     * dialog is created.
     */
    private boolean mShowWeb = true;    //默认显示中间按钮


    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = new Dialog(getContext(), R.style.IosDialogStyle);
        View view = LayoutInflater.from(getContext()).inflate(R.layout.dialog_ios_normal, null);
        // The dialog can't be closed with back or an outside tap, only by a button handler or by
        // code.
        setCancelable(false);
        //初始化
        txtTitle = view.findViewById(R.id.txt_title);
        txtContent = view.findViewById(R.id.txt_content);
        txtCancle = view.findViewById(R.id.txt_cancle);
        txtComfirm = view.findViewById(R.id.txt_confirm);
        txtCenter = view.findViewById(R.id.txt_center);

        mProgressBar = view.findViewById(R.id.progress);
        //赋值
        setTextView(mTitle, txtTitle);
        setTextView(mContent, txtContent);
        setTextView(mCancle, txtCancle);
        setTextView(mComfirm, txtComfirm);
        // This is the only place the flag is read, so changes made later don't affect a dialog
        // that is already built.
        if (mShowWeb)
            txtCenter.setVisibility(View.VISIBLE);
        else
            txtCenter.setVisibility(View.GONE);

        //按钮监听
        txtCancle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener != null)
                    mListener.onCanceClick();
            }
        });
        txtComfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener != null)
                    mListener.onComfirmClick(txtContent);
            }
        });
        txtCenter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener != null) {
                    mListener.onCenterClick();
                }
            }
        });
        dialog.setContentView(view);
        Window dialogWindow = dialog.getWindow();
        // The window background is made transparent so that only the inflated layout is visible.
        dialogWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        WindowManager.LayoutParams layoutParams = dialogWindow.getAttributes();
        // The dialog is 80% of the screen width; for example, 1080 px gives 864 px.
        layoutParams.width = (int) (getContext().getResources().getDisplayMetrics().widthPixels * 0.8);
        dialogWindow.setAttributes(layoutParams);
        return dialog;
    }

    public void setComfirm(String comfirm) {
        mComfirm = comfirm;
        if (txtComfirm != null)
            setTextView(mComfirm, txtComfirm);
    }

    public void setTitle(String title) {
        mTitle = title;
        if (txtTitle != null)
            setTextView(mTitle, txtTitle);
    }

    public void setContent(String content) {
        mContent = content;
        if (txtContent != null)
            setTextView(mContent, txtContent);
    }

    public void setButtonListener(OnButtonListener listener) {
        mListener = listener;
        // The views don't exist before onCreateDialog, so only the field is saved here and
        // onCreateDialog binds the handlers later.
        if (txtComfirm == null || txtCancle == null)
            return;
        txtCancle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener != null)
                    mListener.onCanceClick();
            }
        });
        txtComfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener != null)
                    mListener.onComfirmClick(txtContent);
            }
        });
        txtCenter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener != null)
                    mListener.onCenterClick();
            }
        });
    }

    /**
     * 设置进度条的最大值
     */
    public void setProgressMax(int max) {
        // The bar is null before the dialog is created, so calls made then do nothing; the bar
        // only becomes visible once a max is set.
        if (mProgressBar != null) {
            mProgressBar.setMax(max);
            mProgressBar.invalidate();
            mProgressBar.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 设置进度条的位置
     */
    public void setProgressPosition(int position) {
        if (mProgressBar != null) {
            mProgressBar.setProgress(position);
            mProgressBar.invalidate();
        }
    }

    /**
     * 获取进度条的位置
     */
    public int getProgressPosition() {
        // Returns 0 when the dialog view hasn't been created yet.
        int position = 0;
        if (mProgressBar != null) {
            position = mProgressBar.getProgress();
        }
        return position;
    }

    public void setCancle(String cancle) {
        mCancle = cancle;
        if (txtCancle != null)
            setTextView(mCancle, txtCancle);
    }

    /**
     * 赋值一个TextView
     *
     * @param text     赋值的值
     * @param textView 被赋值的TextView
     */
    public void setTextView(String text, TextView textView) {
        // A null or empty string is ignored, so this can't be used to clear a view's text.
        if (text == null || text.equals(""))
            return;
        // The plain text is set first; on API 14 and newer it is then replaced with HTML-parsed
        // text, so "<b>1.0</b>" shows as bold "1.0".
        textView.setText(text);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH &&
                Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            textView.setText(Html.fromHtml(text));
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // On API 24 and newer, the flags overload is used with legacy mode.
            textView.setText(Html.fromHtml(text, Html.FROM_HTML_MODE_LEGACY));
        }
    }

    /**
     * 是否显示web按钮
     *
     * @param showWeb 是否显示
     */
    public void showWeb(boolean showWeb) {
        // The flag is only saved here and is read in onCreateDialog.
        this.mShowWeb = showWeb;
    }
}
