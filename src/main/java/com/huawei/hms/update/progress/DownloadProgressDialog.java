/*
 * Shows a dialog with a progress bar and percentage text for an update download. onCreateDialog
 * inflates the layout, keeps both views and starts the display at zero. After that, setDownloading
 * refreshes the two views while the activity is still alive.
 */
package com.huawei.hms.update.progress;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.huawei.android.hms.base.R;
import com.huawei.hms.support.log.Logger;

import java.text.NumberFormat;

public class DownloadProgressDialog
  extends BaseDialog
{
  private DialogInterface.OnKeyListener keyListener = new CancelKeyListener();
  private ProgressBar progressBar;
  private TextView progressText;
  
  @Override
  public AlertDialog onCreateDialog()
  {
    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), getTheme());
    View view = View.inflate(getActivity(), R.layout.hms_download_progress, null);
    builder.setView(view);
    // The Back key and touches outside the dialog do not dismiss it.
    builder.setCancelable(false);
    builder.setOnKeyListener(this.keyListener);
    this.progressBar = view.findViewById(R.id.download_info_progress);
    this.progressText = view.findViewById(R.id.hms_progress_text);
    // The views are assigned just above, so the null check in setDownloading passes and the dialog
    // opens showing 0%.
    setDownloading(0);
    return builder.create();
  }
  
  void setDownloading(int percent)
  {
    Activity activity = getActivity();
    if ((activity == null) || (activity.isFinishing()))
    {
      Logger.warn("ProgressNoCancel", "In setDownloading, The activity is null or finishing.");
      return;
    }
    // The views are null until onCreateDialog has run, so earlier calls change nothing.
    if ((this.progressText != null) && (this.progressBar != null))
    {
      this.progressBar.setProgress(percent);
      NumberFormat percentFormat = NumberFormat.getPercentInstance();
      // The percent formatter multiplies by 100, so the value is divided first: 42 becomes 0.42
      // and shows as "42%" in the format of the current locale.
      this.progressText.setText(percentFormat.format(percent / 100.0F));
    }
  }
  
  // Consumes the first Back key press so the dialog cannot be dismissed with it.
  private static class CancelKeyListener
    implements DialogInterface.OnKeyListener
  {
    @Override
    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event)
    {
      // Held-key repeats and all other keys return false and get the dialog's default handling.
      return (keyCode == KeyEvent.KEYCODE_BACK) && (event.getRepeatCount() == 0);
    }
  }
}
