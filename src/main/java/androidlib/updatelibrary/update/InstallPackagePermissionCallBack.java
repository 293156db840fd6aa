package androidlib.updatelibrary.update;

/**
 * 安装应用权限回调
 */
public interface InstallPackagePermissionCallBack {
    /**
     * 授予
     */
    void onGranted();

    /**
     * 拒绝
     */
    void onDenied();
}
