// Replaces OkGo 2.x's com.lzy.okgo.callback.FileCallback: saves the response body under the given
// file name in OkGo's default directory ("download" on the external storage), and calls onBefore,
// downloadProgress and onSuccess on the main thread.
package com.lzy.okgo.callback;

import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.util.Log;

import com.lzy.okgo.request.BaseRequest;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

public abstract class FileCallback implements Callback {

    private static final String TAG = "FileCallback";

    private final String destFileName;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public FileCallback(String destFileName) {
        this.destFileName = destFileName;
    }

    public void onBefore(BaseRequest request) {
    }

    public void downloadProgress(long currentSize, long totalSize, float progress, long networkSpeed) {
    }

    public abstract void onSuccess(File file, Call call, Response response);

    /**
     * A network failure is only logged; unlike OkGo 2.x, which calls the callback's onError,
     * nothing here tells the subclass that the download did not happen.
     */
    @Override
    public void onFailure(Call call, IOException e) {
        Log.e(TAG, "download failed: " + call.request().url(), e);
    }

    @Override
    public void onResponse(final Call call, final Response response) throws IOException {
        // An HTTP error status is only logged here and the response closed, so the subclass gets
        // neither onSuccess nor any error callback; OkGo 2.x reports such failures to the callback
        // through onError.
        if (!response.isSuccessful()) {
            Log.e(TAG, "download failed: " + call.request().url() + " HTTP " + response.code());
            response.close();
            return;
        }
        File dir = new File(Environment.getExternalStorageDirectory(), "download");
        dir.mkdirs();
        final File file = new File(dir, destFileName);
        final long total = response.body().contentLength();
        long start = SystemClock.elapsedRealtime();
        long current = 0;
        byte[] buffer = new byte[8192];
        try (InputStream in = response.body().byteStream(); OutputStream out = new FileOutputStream(file)) {
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
                current += n;
                final long size = current;
                final long speed = size * 1000 / Math.max(1, SystemClock.elapsedRealtime() - start);
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        downloadProgress(size, total, total > 0 ? (float) size / total : 0, speed);
                    }
                });
            }
        }
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                onSuccess(file, call, response);
            }
        });
    }
}
