package base;

/**
 * These are plain string keys whose values equal their names. Compare them with equals.
 */
public class ResumeParams {
    public final static String QQ_LOGIN = "QQ_LOGIN";//  qq 登录
    public final static String WX_LOGIN = "WX_LOGIN";//  微信 登录
    public final static String WX_PAY = "WX_PAY";// 微信 支付
    public final static String PUSH_INFO = "PUSH_INFO";//推送信息
    public final static String UM_SHARE = "UM_SHARE";//友盟分享
    public final static String CLICK_NOTIFICATION = "CLICK_NOTIFICATION";//点击通知
    public final static String CHECK_UPDATE = "CHECK_UPDATE";//检查更新
}
