/*
 * State is split by thread: the worker only uses url and file and posts Bundles, while the static
 * on* methods change the dialog and call the callback. Progress travels under KEY_RECEIVED and
 * KEY_TOTAL, and the outcome under KEY_SUCCESS and KEY_PATH. A failed download still posts the
 * finish message, so the dialog is dismissed and the callback receives false and null.
 */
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
  /**
   * Replaced by each start; if a second start comes before the first finishes, both results go to
   * the newer callback.
   */
  private Callback callback;
  
  // Must be created on the main thread: the handler binds to the calling thread's Looper.
  public UpdateDownloader(Activity activity)
  {
    this.activity = activity;
    this.handler = new DownloadHandler(this);
  }
  
  public void start(final String url, final File file, Callback callback)
  {
    this.callback = callback;
    // The network and file work run on a thread named UpdateDownloader, off the main thread.
    new Thread(new Runnable()
    {
      @Override
      public void run()
      {
        download(url, file);
      }
    }, TAG).start();
  }
  
  private void download(String url, File file)
  {
    // Posted before any progress message so the dialog exists first; messages from one thread are
    // handled in the order they were sent.
    this.handler.sendEmptyMessage(101);
    boolean success = false;
    HttpURLConnection connection = null;
    try
    {
      connection = (HttpURLConnection)new URL(url).openConnection();
      int code = connection.getResponseCode();
      // Any status other than 200, e.g. 404 or 206, is turned into a failure.
      if (code != HttpURLConnection.HTTP_OK) {
        throw new IOException("HTTP " + code);
      }
      // -1 when the server sends no length; onDownloadProgress then skips every update.
      long total = connection.getContentLengthLong();
      long received = 0L;
      try (InputStream in = connection.getInputStream();
           OutputStream out = new FileOutputStream(file))
      {
        byte[] buffer = new byte[8192];
        // read returns -1 at the end of the stream. A blocking read into a non-empty buffer never
        // returns 0, so the loop stops only at the end.
        for (int n; (n = in.read(buffer)) > 0; )
        {
          out.write(buffer, 0, n);
          received += n;
          // A new Bundle is built for each read because the message carries it to another thread
          // while the loop continues. One message goes out per read, e.g. a 10,485,760-byte file
          // takes at least 1280 reads.
          Bundle progress = new Bundle();
          progress.putLong(KEY_RECEIVED, received);
          progress.putLong(KEY_TOTAL, total);
          this.handler.obtainMessage(102, progress).sendToTarget();
        }
      }
      // Reached only after both streams close without error, so a failed close also counts as a
      // failure.
      success = true;
    }
    catch (IOException e)
    {
      // MalformedURLException is an IOException too, so a bad url ends here and the finish message
      // is still posted.
      Logger.warn(TAG, "download of " + url + " failed: " + e);
    }
    finally
    {
      if (connection != null) {
        connection.disconnect();
      }
    }
    Bundle result = new Bundle();
    result.putBoolean(KEY_SUCCESS, success);
    // The path is sent even on failure, when the file may be partial or missing;
    // onDownloadFinished uses it only on success.
    result.putString(KEY_PATH, file.getPath());
    this.handler.obtainMessage(103, result).sendToTarget();
  }
  
  static void onDownloadStarted(UpdateDownloader downloader, Bundle bundle)
  {
    // A new dialog for each start message, shown with the activity given to the constructor.
    downloader.dialog = new DownloadProgressDialog();
    downloader.dialog.show(downloader.activity);
  }
  
  static void onDownloadProgress(UpdateDownloader downloader, Bundle bundle)
  {
    if ((downloader.dialog == null) || (bundle == null)) {
      return;
    }
    long total = bundle.getLong(KEY_TOTAL);
    // An unknown length (-1) or a length of 0 leaves the dialog unchanged.
    if (total <= 0L) {
      return;
    }
    // Multiplies before dividing so the percent is not truncated to 0, e.g. 4096 of 8192 bytes
    // gives 50.
    downloader.dialog.setDownloading((int)(bundle.getLong(KEY_RECEIVED) * 100L / total));
  }
  
  static void onDownloadFinished(UpdateDownloader downloader, Bundle bundle)
  {
    if (downloader.dialog != null)
    {
      downloader.dialog.dismiss();
      // Cleared so that any later progress message finds no dialog and returns.
      downloader.dialog = null;
    }
    // A missing bundle counts as failure, and on failure the callback gets a null file.
    boolean success = (bundle != null) && (bundle.getBoolean(KEY_SUCCESS));
    if (downloader.callback != null) {
      downloader.callback.onDownloadFinished(success, success ? new File(bundle.getString(KEY_PATH)) : null);
    }
  }
}
