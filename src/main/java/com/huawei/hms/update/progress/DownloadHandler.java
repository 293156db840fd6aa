/*
 * Passes messages posted to this Handler on to the owning UpdateDownloader. Codes 101, 102 and 103
 * select its start, progress and finish callbacks, each given the message's Bundle.
 */
package com.huawei.hms.update.progress;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

class DownloadHandler
  extends Handler
{
  final UpdateDownloader owner;
  
  DownloadHandler(UpdateDownloader owner)
  {
    this.owner = owner;
  }
  
  @Override
  public void handleMessage(Message msg)
  {
    // The cast runs before the switch, so a message whose obj is not a Bundle fails even when its
    // code is unknown.
    Bundle bundle = (Bundle)msg.obj;
    switch (msg.what)
    {
    default: 
      return;
    case 101: 
      UpdateDownloader.onDownloadStarted(owner, bundle);
      return;
    case 102: 
      UpdateDownloader.onDownloadProgress(owner, bundle);
      return;
    case 103: 
      UpdateDownloader.onDownloadFinished(owner, bundle);
      return;
    }
  }
}
