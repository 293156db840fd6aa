package com.huawei.hms.update.progress;

import android.app.Activity;
import android.os.Bundle;

import com.huawei.hms.support.log.Logger;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads an update to a file on a worker thread. The worker reports start (101), progress (102)
 * and finish (103) through DownloadHandler, so the progress dialog is driven on the main thread.
 */
public class UpdateDownloader
{
  private static final String TAG = "UpdateDownloader";
  private static final String KEY_RECEIVED = "received";
  private static final String KEY_TOTAL = "total";
  private static final String KEY_SUCCESS = "success";
  private static final String KEY_PATH = "path";
  
  /** Learns the result on the main thread; the file is null when the download failed. */
  public interface Callback
  {
    void onDownloadFinished(boolean success, File file);
  }
  
  private final Activity activity;
  private final DownloadHandler handler;
  private DownloadProgressDialog dialog;
  private Callback callback;
  
  // Must be created on the main thread: the handler binds to the calling thread's Looper.
  public UpdateDownloader(Activity paramActivity)
  {
    this.activity = paramActivity;
    this.handler = new DownloadHandler(this);
  }
  
  public void start(final String paramUrl, final File paramFile, Callback paramCallback)
  {
    this.callback = paramCallback;
    new Thread(new Runnable()
    {
      @Override
      public void run()
      {
        download(paramUrl, paramFile);
      }
    }, TAG).start();
  }
  
  private void download(String paramUrl, File paramFile)
  {
    this.handler.sendEmptyMessage(101);
    boolean success = false;
    HttpURLConnection connection = null;
    try
    {
      connection = (HttpURLConnection)new URL(paramUrl).openConnection();
      int code = connection.getResponseCode();
      if (code != HttpURLConnection.HTTP_OK) {
        throw new IOException("HTTP " + code);
      }
      long total = connection.getContentLengthLong();
      long received = 0L;
      try (InputStream in = connection.getInputStream();
           OutputStream out = new FileOutputStream(paramFile))
      {
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) > 0; )
        {
          out.write(buffer, 0, n);
          received += n;
          Bundle progress = new Bundle();
          progress.putLong(KEY_RECEIVED, received);
          progress.putLong(KEY_TOTAL, total);
          this.handler.obtainMessage(102, progress).sendToTarget();
        }
      }
      success = true;
    }
    catch (IOException e)
    {
      Logger.warn(TAG, "download of " + paramUrl + " failed: " + e);
    }
    finally
    {
      if (connection != null) {
        connection.disconnect();
      }
    }
    Bundle result = new Bundle();
    result.putBoolean(KEY_SUCCESS, success);
    result.putString(KEY_PATH, paramFile.getPath());
    this.handler.obtainMessage(103, result).sendToTarget();
  }
  
  static void onDownloadStarted(UpdateDownloader paramDownloader, Bundle paramBundle)
  {
    paramDownloader.dialog = new DownloadProgressDialog();
    paramDownloader.dialog.show(paramDownloader.activity);
  }
  
  static void onDownloadProgress(UpdateDownloader paramDownloader, Bundle paramBundle)
  {
    if ((paramDownloader.dialog == null) || (paramBundle == null)) {
      return;
    }
    long total = paramBundle.getLong(KEY_TOTAL);
    if (total <= 0L) {
      return;
    }
    paramDownloader.dialog.setDownloading((int)(paramBundle.getLong(KEY_RECEIVED) * 100L / total));
  }
  
  static void onDownloadFinished(UpdateDownloader paramDownloader, Bundle paramBundle)
  {
    if (paramDownloader.dialog != null)
    {
      paramDownloader.dialog.dismiss();
      paramDownloader.dialog = null;
    }
    boolean success = (paramBundle != null) && (paramBundle.getBoolean(KEY_SUCCESS));
    if (paramDownloader.callback != null) {
      paramDownloader.callback.onDownloadFinished(success, success ? new File(paramBundle.getString(KEY_PATH)) : null);
    }
  }
}
