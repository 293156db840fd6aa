/*
 * A dialog fragment showing a title, content and two buttons, with text rendered as HTML. The
 * setters store text in fields and also update the views once they exist. onCreateDialog inflates
 * the views and applies the stored fields, so setters work before or after the dialog is created.
 * Either button calls the listener, if one is set, and then dismisses the dialog.
 */
package dialog;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.daltetix.bjwj.R;

import dialog.blurdialogfragment.BaseBlurDialogFragment;

public class IosNormalDialog extends BaseBlurDialogFragment
{

	private OnButtonListener mListener;

	private TextView txtTitle;
	private TextView txtContent;
	private TextView txtCancle;
	private TextView txtComfirm;

	private String mTitle;
	private String mContent;
	private String mCancle;
	private String mComfirm;
	@NonNull
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState)
	{
		Dialog dialog = new Dialog(getContext(), R.style.IosDialogStyle);

		View view = LayoutInflater.from(getContext()).inflate(R.layout.dialog_ios_normal, null);
		txtTitle = view.findViewById(R.id.txt_title);
		txtContent = view.findViewById(R.id.txt_content);
		txtCancle = view.findViewById(R.id.txt_cancle);
		txtComfirm = view.findViewById(R.id.txt_confirm);

		setTextView(mTitle,txtTitle);
		setTextView(mContent,txtContent);
		setTextView(mCancle,txtCancle);
		setTextView(mComfirm,txtComfirm);

		// The listener is read at click time, so a listener set later through setButtonListener is
		// still used.
		txtCancle.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view)
			{
				if (mListener != null)
				{
					mListener.onCanceClick();
				}
				dismiss();
			}
		});

		txtComfirm.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view)
			{
				if (mListener != null)
				{
					// The content TextView itself is passed, not its text.
					mListener.onComfirmClick(txtContent);
				}
				dismiss();
			}
		});

		dialog.setContentView(view);

		Window dialogWindow = dialog.getWindow();
		dialogWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

		WindowManager.LayoutParams lp = dialogWindow.getAttributes();
		// Example: a 1080 px wide screen gives a dialog width of 864 px.
		lp.width = (int) (getContext().getResources().getDisplayMetrics().widthPixels * 0.8); // 宽度
		dialogWindow.setAttributes(lp);

		return dialog;
	}

	public void setComfirm(String comfirm)
	{
		mComfirm = comfirm;
		if (txtComfirm != null)
		{
			setTextView(mComfirm,txtComfirm);
		}
	}

	public void setTitle(String title)
	{
		mTitle = title;
		if (txtTitle != null)
		{
			setTextView(mTitle,txtTitle);
		}
	}

	public void setContent(String content)
	{
		mContent = content;
		if (txtContent != null)
		{
			setTextView(mContent,txtContent);
		}
	}

	public void setButtonListener(OnButtonListener listener)
	{
		mListener = listener;
		// Before onCreateDialog the views are null, so only the field is stored. The click
		// handlers installed later read it.
		if (txtComfirm == null || txtCancle == null)
		{
			return;
		}
		txtCancle.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view)
			{
				if (mListener != null)
				{
					mListener.onCanceClick();
				}
				dismiss();
			}
		});

		txtComfirm.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view)
			{
				if (mListener != null)
				{
					mListener.onComfirmClick(txtContent);
				}
				dismiss();
			}
		});
	}

	public void setCancle(String cancle)
	{
		mCancle = cancle;
		if (txtCancle != null)
		{
			setTextView(mCancle,txtCancle);
		}
	}

	/**
	 * Null or empty text leaves the view's existing text unchanged.
	 */
	public void setTextView(String text,TextView tv){
		if (text == null || text.equals("")){
		} else {
			tv.setText(text);
			// Below API 14 the plain text from the line above stays. From 14 up to N it is
			// replaced by parsed HTML, and from N on it is parsed with paragraphs split by single
			// line breaks.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH && Build.VERSION.SDK_INT <Build.VERSION_CODES.N) {
				tv.setText(Html.fromHtml(text));
			}
			if (Build.VERSION.SDK_INT >=Build.VERSION_CODES.N) {
				tv.setText(Html.fromHtml(text, Html.FROM_HTML_SEPARATOR_LINE_BREAK_PARAGRAPH));
			}
		}

	}

}
