/*
 * Holds the base address and update request strings as public mutable statics.
 */
package base;

public class UrlConst {
    public static String URL_HOME = "http://xxx.com";

    // 更新app
    public static String APK_DOWNLOAD_URL = "url";
    public static String METHOD_UPDATE_APP = "method=updateapp&data=0";
}
