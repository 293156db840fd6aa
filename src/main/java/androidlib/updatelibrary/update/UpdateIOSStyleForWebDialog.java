/*
 * Shows an update prompt dialog and, on confirm, downloads the file at a given URL while showing
 * progress in the dialog and handing the finished file to a caller-supplied listener. show stores
 * the activity and listener and builds the dialog, whose confirm handler calls downloadAPK.
 * downloadAPK both enqueues a system DownloadManager request and starts an OkGo file download of
 * the same URL. The OkGo callbacks drive the dialog's progress bar and call installAPK on success,
 * while a DOWNLOAD_COMPLETE receiver runs checkDownloadStatus to find the system download by task
 * id and also call installAPK. show must run before any download, since the handlers use the
 * stored activity and dialog.
 */
package androidlib.updatelibrary.update;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.webkit.MimeTypeMap;
import android.widget.Toast;

import androidlib.permission.tool.DefaultRationale;
import androidlib.permission.tool.PermissionSetting;
import androidlib.updatelibrary.R;
import androidlib.updatelibrary.dialog.IosDialogUtil;
import androidlib.updatelibrary.dialog.IosNormalDialog;
import androidlib.updatelibrary.dialog.OnButtonListener;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.FileCallback;
import com.lzy.okgo.request.BaseRequest;
import com.yanzhenjie.permission.Rationale;

import java.io.File;

import okhttp3.Call;
import okhttp3.Response;

public class UpdateIOSStyleForWebDialog {

    //增加提示 权限申请 逻辑
    private Rationale mRationale;
    private PermissionSetting mSetting;

    public static final String TAG = "UpdateIOSStyleDialog";

    private FragmentActivity mActivity;

    private DownloadManager downloadManager;

    /**
     * Id returned by DownloadManager.enqueue; each new download overwrites it, so
     * checkDownloadStatus only queries the latest enqueued task.
     */
    private long mTaskId;

    /**
     * Set once a download has started; below Android 8.0 it works with the dialog progress to
     * reject a second confirm while a download is mid-way.
     */
    private boolean isClick = false;

    String lastDirect;

    /**
     * Value of isForce that marks a forced update: the dialog then stays open after confirm, and
     * cancel sends the user to the home screen.
     */
    int FORCE = 1;

    public IosNormalDialog dialog = null;

    /**
     * Name given to the OkGo file callback and used by checkDownloadStatus to build the Downloads
     * path; being static, it is shared by all instances and overwritten by each download.
     */
    private static String apkName = "";//本地保存的apk名

    DowloadListenner mDowloadListenner;


    /**
     * @param isForce     1强制 0：非强制
     * @param downloadUrl 下载地址
     */
    public void show(final FragmentActivity activity, String title, final String versionName,
                     String content, final String downloadUrl, final int isForce, DowloadListenner listener) {

        // Returns without showing anything when the argument is not an Activity or is finishing.
        if (!isContextValid(activity)) {
            return;
        }
        this.mActivity = activity;
        this.mDowloadListenner = listener;

        mSetting = new PermissionSetting(activity);
        mRationale = new DefaultRationale();
        dialog = IosDialogUtil.getNormalDialog(activity.getString(R.string.android_auto_update_notify_ticker), content, false, new OnButtonListener() {
            @Override
            public void onComfirmClick(Object obj) {
                // On Android 8.0 and later the download starts on every confirm, whether or not
                // install permission is granted; the permission request is only raised alongside
                // it.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

                    //android 8.0 适配
                    boolean installAllowed = mActivity.getPackageManager().canRequestPackageInstalls();
                    //处理权限
                    if (!installAllowed) {
                        Toast.makeText(activity, "请确认app安装、更新权限!", Toast.LENGTH_SHORT).show();
                        ActivityCompat.requestPermissions(mActivity, new String[]{Manifest.permission.REQUEST_INSTALL_PACKAGES}, 10010);
                    }

                    downloadAPK(downloadUrl, versionName);
                    isClick = true;
                } else {
                    // A progress value strictly between 0 and 100 means an OkGo download is
                    // mid-way; at 0 or 100 a new download is allowed, e.g. after onSuccess has set
                    // 100.
                    if (isClick && dialog.getProgressPosition() > 0 && dialog.getProgressPosition() < 100) {
                        Toast.makeText(activity, "请不要重复点击", Toast.LENGTH_SHORT).show();
                    } else {
                        downloadAPK(downloadUrl, versionName);
                        isClick = true;
                    }

                }

                // Non-forced updates close the dialog once the download begins; forced ones keep
                // it visible so the progress bar stays on screen.
                if (isForce != FORCE) {
                    dialogClose();
                }

            }

            @Override
            public void onCanceClick() {
                if (isForce != FORCE) {
                    dialogClose();
                } else {
                    // Forced update: cancel does not dismiss the dialog but opens the launcher
                    // home screen, leaving the dialog in place.
                    Intent home = new Intent(Intent.ACTION_MAIN, null);
                    home.addCategory(Intent.CATEGORY_HOME);
                    mActivity.startActivity(home);
                }
            }

            @Override
            public void onCenterClick() {

            }
        });
        dialog.setCancle(activity.getString(R.string.android_auto_update_dialog_btn_cancel));
        dialog.setComfirm(activity.getString(R.string.android_auto_update_dialog_btn_download));
        dialog.show(activity.getSupportFragmentManager(), "");

    }

    private void dialogClose() {
        if (dialog != null) {
            dialog.dismiss();
        }
    }

    /**
     * Registered in downloadAPK for DOWNLOAD_COMPLETE broadcasts; each broadcast triggers a status
     * check of the task in mTaskId.
     */
    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            checkDownloadStatus();//检查下载状态
        }
    };

    /**
     * 下载apk
     *
     * @param url
     */
    @SuppressLint("MissingPermission")
    private void downloadAPK(String url, String versionName) {
        //创建请求
        DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));
        //禁止漫游时下载
        request.setAllowedOverRoaming(false);
        //设置文件类型
        MimeTypeMap mimeTypeMap = MimeTypeMap.getSingleton();
        String mimeString = mimeTypeMap.getMimeTypeFromExtension(
                MimeTypeMap.getFileExtensionFromUrl(url)
        );
        request.setMimeType(mimeString);
        //在通知栏中显示
        request.setNotificationVisibility(
                DownloadManager.Request.VISIBILITY_VISIBLE);
        request.setVisibleInDownloadsUi(true);
        // Version name plus current millis plus a fixed suffix, e.g. version "1.2" at time 1000
        // gives "1.21000dist.zip", so each download gets a distinct name.
        apkName = versionName + System.currentTimeMillis() + "dist.zip";
        String localFile = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).getAbsolutePath();
        //注册下载事件监听 > android.intent.action.DOWNLOAD_COMPLETE
        downloadManager = (DownloadManager) mActivity.getSystemService(Context.DOWNLOAD_SERVICE);
        // The system download and the OkGo download below fetch the same URL independently, and
        // either one can lead to installAPK.
        mTaskId = downloadManager.enqueue(request);//调用downLoadManager.enqueue进行下载
        Toast.makeText(mActivity, "正在下载 启动下载 ", Toast.LENGTH_SHORT).show();
        mActivity.registerReceiver(receiver, new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));

        // tag(this) labels the OkGo request with this instance.
        OkGo.<File>get(url)//
                .tag(this)//
                .execute(new FileCallback(apkName) {  //文件下载时，可以指定下载的文件目录和文件名
                    @Override
                    public void onSuccess(File file, Call call, Response response) {
                        installAPK(file);
                        if (dialog != null) {
                            dialog.setProgressPosition(100);
                        }
                        Log.d(TAG, "onSuccess: ");


                    }

                    @Override
                    public void onBefore(BaseRequest request) {
                        super.onBefore(request);
                        Log.d(TAG, "onBefore: ");

                        if (dialog != null) {
                            dialog.setProgressMax(100);
                            dialog.setProgressPosition(0);
                        }
                    }


                    @Override
                    public void downloadProgress(long currentSize, long totalSize, float progress, long networkSpeed) {
                        Log.d(TAG, "downloadProgress: ");

                        if (dialog != null) {
                            // progress is a fraction from 0 to 1, scaled to the max of 100 set in
                            // onBefore; e.g. 0.375 becomes 37 after the int cast.
                            dialog.setProgressPosition((int) (progress * 100));
                            Log.d(TAG, "downloadProgress: " + progress);

                        }

                    }


                });

    }

    private void checkDownloadStatus() {
        DownloadManager.Query query = new DownloadManager.Query();
        query.setFilterById(mTaskId);//筛选下载任务，传入任务ID，可变参数
        Cursor cursor = downloadManager.query(query);
        // An empty cursor (no row for mTaskId) skips the status switch; the cursor is closed
        // either way.
        if (cursor.moveToFirst()) {
            int status = cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_STATUS));
            // The PAUSED and PENDING cases have no break, so they run on into the RUNNING case;
            // only SUCCESSFUL leads to installAPK.
            switch (status) {
                case DownloadManager.STATUS_PAUSED:
                    Log.d(TAG, "checkDownloadStatus: >>>下载暂停");
                case DownloadManager.STATUS_PENDING:
                    Log.d(TAG, "checkDownloadStatus: >>下载延迟");
                case DownloadManager.STATUS_RUNNING:
                    //正在下载，不做任何事情
                    Log.d(TAG, "checkDownloadStatus: >>>正在下载");
                    break;
                case DownloadManager.STATUS_SUCCESSFUL:
                    //完成
                    Log.d(TAG, "checkDownloadStatus: >>>下载完成");

                    // Path rebuilt from the public Downloads directory and the current apkName;
                    // installAPK returns silently if no file exists there.
                    String apkPath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).getAbsolutePath() + File.separator + apkName;

                    installAPK(new File(apkPath));
                    break;
                case DownloadManager.STATUS_FAILED:
                    Log.d(TAG, "checkDownloadStatus: >>>下载失败");
                    break;
            }
        }
        cursor.close();
    }

    /**
     * 文件存在时通知下载监听
     *
     * @param file
     */
    protected void installAPK(File file) {
        // Missing files are ignored, so the listener only receives files that exist.
        if (!file.exists()) return;
        if (mDowloadListenner != null) {
            mDowloadListenner.onSuccess(file);
        }

    }


    /**
     * 检验Activity是否有效（未结束）
     *
     * @param context 需为Activity
     */
    private boolean isContextValid(Context context) {
        // A non-Activity context, such as an application context, fails this check.
        return context instanceof Activity
                && !((Activity) context).isFinishing();
    }


    /**
     * Callback for a finished download; both the OkGo path and the DownloadManager path can call
     * it.
     */
    public interface DowloadListenner {
        void onSuccess(File file);
    }


}
