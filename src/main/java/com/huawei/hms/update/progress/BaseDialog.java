package com.huawei.hms.update.progress;

import android.app.Activity;
import android.app.AlertDialog;

/**
 * Base of the update dialogs: holds the host activity and the shown AlertDialog that a subclass
 * builds in onCreateDialog.
 */
public abstract class BaseDialog
{
  private Activity activity;
  private AlertDialog dialog;
  
  /**
   * Must return a non-null dialog; show displays it at once.
   */
  public abstract AlertDialog onCreateDialog();
  
  public void show(Activity activity)
  {
    // The activity is set first, since onCreateDialog builds with it.
    this.activity = activity;
    this.dialog = onCreateDialog();
    this.dialog.show();
  }
  
  public void dismiss()
  {
    if (this.dialog != null) {
      this.dialog.dismiss();
    }
    // Fields are cleared even when no dialog was shown, so calling dismiss twice is harmless.
    this.dialog = null;
    this.activity = null;
  }
  
  public Activity getActivity()
  {
    // Null before show and after dismiss.
    return this.activity;
  }
  
  // 0 takes the activity theme's alert dialog theme.
  protected int getTheme()
  {
    return 0;
  }
}
