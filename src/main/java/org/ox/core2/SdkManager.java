/*
 * Central singleton that starts the SDK and holds state its other classes share: a lazily created
 * RequestStore for values and request parameters, a static map from API names to paths, the
 * enabled flag and the global timeout. init2 keeps the context and notifier, prepares components,
 * restores saved script data, stores the init parameters and starts an InitTask, which refresh can
 * later rerun from those stored parameters. submitRequest stores a parameter under a new id for an
 * ActionThread, and notifyCallback pairs that parameter with the JSON stored under the same id and
 * hands both to the notifier. release clears this state and stops the log scheduler that
 * startDebugLog starts.
 */
package org.ox.core2;

import android.content.Context;
import android.telephony.TelephonyManager;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;
import org.ox.base.OxRequestParam;
import org.ox.base.OxRequestResult;
import org.ox.core.SdkLogger;
import org.ox.core.action.ActionThread;
import org.ox.core.action.InitTask;
import org.ox.core.action.RequestStore;
import org.ox.core.session.LoginFacade;
import org.ox.logging.LogManager;
import org.ox.core.util.ContextUtils;
import org.ox.core.util.JsonUtils;
import org.ox.core.util.NetworkUtils;
import org.ox.core.util.StringUtils;
import org.ox.core.util.codec.IdGenerator;
import org.ox.face.OxNotifier;

public class SdkManager {
	private Context context = null;
	private static SdkManager instance;
	private OxNotifier notifier = null;
	private InitTask initFlow = null;
	/**
	 * Empty until updateApiPaths runs, since registerApiPaths is only called from there in this
	 * class; getUrl returns null for names not present.
	 */
	private static HashMap<String, Object> apiPaths = new HashMap<>();
	/**
	 * Created on the first getDataStore call, so getValue and putValue work even before init2.
	 */
	private static RequestStore dataStore;
	private static boolean enabled = true;

	/**
	 * 全局 超时时间
	 */
	public static int timeout = 5000;

	private SdkManager() {
	}

	public static synchronized SdkManager getInstance() {
		if (instance == null) {
			instance = new SdkManager();
		}
		return instance;
	}

	public static Object getValue(String key) {
		return SdkManager.getInstance().getDataStore().getObject(key);
	}

	public static void putValue(String key, Object value) {
		SdkManager.getInstance().getDataStore().putObject(key, value);
	}

	/**
	 * 清除 脚本相关信息
	 */
	public static void clearPhoneScript() {
		// Passes the "oxPhoneScript" key to persistObjects; init2 reads the same key back with
		// restoreObjects.
		SdkManager.getInstance().getDataStore().persistObjects("oxPhoneScript");
	}

	public void setDebug(boolean debug) {
		SdkLogger.setDebugEnabled(debug);
		LoginFacade.getInstance().setDebug(debug);
	}

	/**
	 * HttpClient copies this value into its readTimeout only once, when HttpClient is initialized,
	 * so a change made after that does not affect its requests.
	 */
	public void setTimeout2(int timeout) {
		SdkManager.timeout = timeout;
	}

	/**
	 * 设置 是否启用
	 */
	public void setEnabled(boolean enabled) {
		// While false, HttpClient.encryptBody skips encryption and sends the body as plain JSON.
		SdkManager.enabled = enabled;
	}

	public boolean isEnabled() {
		return SdkManager.enabled;
	}

	public String getAesKey() {
		return (String) getDataStore().getObject("aes_key");
	}

	public boolean isInited() {
		// The null check comes first because casting a missing value to boolean would unbox null
		// and throw.
		return null != getValue("isInited") && (boolean) getValue("isInited");
	}

	public Context getContext() {
		return context;
	}

	public OxNotifier getNotifier() {
		return this.notifier;
	}

	public RequestStore getDataStore() {
		if (dataStore == null) {
			dataStore = new RequestStore();
		}
		return dataStore;
	}

	public static String getUrl(String name) {
		String url = (String) apiPaths.get(name);
		if (StringUtils.isEmpty(url)) {
			SdkLogger.logErrorMessage("url services", name + " : Non-existent network services");
		}
		return url;
	}

	public void init2(Context context, OxRequestParam oxRequestParam, OxNotifier notifier) {
		this.notifier = notifier;
		this.context = context.getApplicationContext();
		initComponents();
		getDataStore().restoreObjects("oxPhoneScript");
		// Stored under "app_init_params" so refresh can restart initialization without the caller
		// passing the parameters again.
		getDataStore().putParam("app_init_params", oxRequestParam);
		startInit(oxRequestParam, this.notifier);
	}

	private void initComponents() {
		ContextUtils.init(this.context);
		getDeviceManager().setContext(this.context);
		getDeviceManager().initSdk();
	}

	/**
	 * 获取数据收集逻辑门面类
	 */
	public LoginFacade getDeviceManager() {
		return LoginFacade.getInstance();
	}

	/**
	 * 启动初始化流程
	 */
	public void startInit(OxRequestParam oxRequestParam, OxNotifier notifier) {
		// Marks the SDK uninitialized before the new InitTask starts, so isInited reads false
		// until "isInited" is set again.
		putValue("isInited", false);
		this.initFlow = new InitTask();
		initFlow.setRequestParam(oxRequestParam);
		initFlow.setListener(notifier);
		initFlow.start();
	}

	/**
	 * <pre>
	 * refresh SDK
	 * </pre>
	 */
	public void refresh() {
		try {
			OxRequestParam oxRequestParam = SdkManager.getInstance().getDataStore().getParam("app_init_params");
			if (null != oxRequestParam) {
				// The InitTask started by refresh reports to this notifier, which only logs
				// result.getStrData(); the notifier given to init2 is not called for it.
				startInit(oxRequestParam, new OxNotifier() {
					@Override
					public void onActionResult(OxRequestResult result) {
						SdkLogger.writeInner("refreshSdk", result.getStrData());
					}
				});
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 更新API 接口的 path
	 */
	public static void updateApiPaths(JSONObject data) {
		try {
			// Defaults are put first and server entries after, so a key in data replaces its
			// default: data {"path_reg": "/x"} makes getUrl("path_reg") return "/x". Non-default
			// keys from an earlier update stay, because the map is not cleared here.
			SdkManager.registerApiPaths();//首先重置 path
			if (null != data) {
				Map<String, Object> pathMap = JsonUtils.toMap(data);//更新 url
				apiPaths.putAll(pathMap);
			}
		} catch (Exception e) {
			// A conversion failure is only logged; the defaults put just before it stay in place.
			SdkLogger.writeError("apiPath", "server api json format exception!", e);
		}
	}

	public TelephonyManager getTelephonyManager() {
		// Returns null until init2 has set the context.
		if (context != null) {
			return (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		}
		return null;
	}

	/**
	 * <pre>
	 * 请求
	 *
	 * @param param 请求参数
	 * </pre>
	 */
	public void submitRequest(OxRequestParam param) {
		// The parameter is stored under the current time in milliseconds and only that id goes to
		// ActionThread; notifyCallback later reads the parameter and response JSON by the same id.
		String id = String.valueOf(System.currentTimeMillis());
		getDataStore().putParam(id, param);
		ActionThread action = new ActionThread(id);
		action.start();
	}

	/**
	 * <pre>
	 * 获取网络信息
	 *
	 * @return 网络类型
	 * </pre>
	 */
	public String getNetworkType() {
		return NetworkUtils.getNetworkType(context);
	}

	private ProfileManager getTaskScheduler() {
		return ProfileManager.getInstance();
	}

	/**
	 * 开启定时上传日志的操作
	 */
	public void startDebugLog() {
		LogManager logReportManager = LogManager.getInstance(context);
		// Registering only while the scheduler isn't running keeps repeated calls from adding the
		// "debug_log" task a second time.
		if (!getTaskScheduler().isRunning()) {
			getTaskScheduler().register(logReportManager, "debug_log", null, 60000L); // 1 分钟, 本地轮洵
			getTaskScheduler().start();
		}
	}

	private void stopTaskScheduler() {
		if (getTaskScheduler().isRunning()) {
			getTaskScheduler().stop();
		}
	}

	public void release() {
		this.notifier = null;
		// The notifier is dropped first, so notifyCallback delivers nothing from here on, and the
		// script data is persisted before the store is cleared.
		SdkManager.clearPhoneScript();
		getDataStore().clear();
		SdkManager.apiPaths.clear();
		if (null != initFlow) {
			initFlow.join();
		}
		stopTaskScheduler();
	}

	/**
	 * 响应回调 OxNotifier
	 *
	 * @param requestId 请求 id
	 */
	public synchronized void notifyCallback(String requestId) {
		try {
			OxRequestParam oxRequestParam = getDataStore().getParam(requestId);
			JSONObject data = getDataStore().getJson(requestId);
			// If the notifier, parameter or response is missing, nothing is delivered and both
			// stored entries are kept; they are removed only after onActionResult returns without
			// throwing.
			if (notifier != null && oxRequestParam != null && data != null) {
				OxRequestResult oxRequestResult = new OxRequestResult();
				oxRequestResult.setActionType(oxRequestParam.getActionType());
				oxRequestResult.setStrData(data.toString());
				oxRequestResult.setParam(oxRequestParam);
				notifier.onActionResult(oxRequestResult);
				getDataStore().removeParam(requestId); // 移除 request 参数
				getDataStore().removeJson(requestId); // 移除 response 数据
			}
		} catch (Exception e) {
			SdkLogger.logError("notifyCallBackResult", "Exception", e);
		}
	}

	/**
	 * 放入公共参数
	 */
	public static void putCommonParams(HashMap<String, Object> param) {
		// Values missing from the store go in as null; version "2.0" and os_type "a" are fixed,
		// and temp_code is a fresh IdGenerator.buildRequestId value on each call.
		param.put("app_token", getValue("appToken"));
		param.put("uid", getValue("uid"));
		param.put("app_id", getValue("app_id"));
		param.put("version", "2.0");//接口版本号
		param.put("os_type", "a"); // a:安卓
		param.put("temp_code", IdGenerator.buildRequestId());
	}

	/**
	 * 注册默认的 API 路径
	 */
	private static void registerApiPaths() {
		// These are the default paths that updateApiPaths puts back before applying server data;
		// getUrl looks them up by these names.
		apiPaths.put("path_verify_developer", "/req/api/client/Developer/verify");
		apiPaths.put("path_reg", "/req/api/client/Sdk/reg");
		apiPaths.put("path_verify_by_sai", "/req/api/client/Sdk/verifyBySai");
		apiPaths.put("path_verify_by_sms_start", "/req/api/client/Sdk/verifyBySmsStart"); //发送验证码
		apiPaths.put("path_verify_by_sms_check", "/req/api/client/Sdk/verifyBySmsCheck"); //验证码验证
		apiPaths.put("path_verify_by_voice_start", "/req/api/client/Sdk/verifyByVoiceCodeStart"); //发送验证码
		apiPaths.put("path_verify_by_voice_check", "/req/api/client/Sdk/verifyByVoiceCheck"); //验证码验证
		apiPaths.put("path_check_factor3_name_id_mob", "/req/api/client/Sdk/verifyByNameIdNoMobile");//实名认证
		apiPaths.put("path_bind_tel", "/req/api/client/Sdk/bindTel");//绑定手机号
		apiPaths.put("path_fetch_config", "/req/api/client/Sdk/fetchConfig");//获取配置信息
		apiPaths.put("path_network_check", "/req/api/client/Network/check");//网络状况检测
		apiPaths.put("path_fetch_one_key_config", "/req/api/client/Sdk/fetchOneKeyConfig");
		apiPaths.put("path_verify_by_one_key", "/req/api/client/Sdk/verifyByOneKey");//一键登录
		apiPaths.put("path_verify_by_name_id", "/req/api/client/Sdk/verifyByNameIdNo");//身份证认证
		apiPaths.put("path_verify_by_name_id_mob", "/req/api/client/Sdk/verifyByNameIdNoMobile");//身份证手机号认证
		apiPaths.put("path_get_tel_by_operator", "/req/api/client/Sdk/getTelByOperator");//运营商上报手机号
		apiPaths.put("path_second_number_check", "/req/api/client/Sdk/secondNumberCheck");//手机号二次校验
		//离线日志
		apiPaths.put("path_upload_log_file", "/req/api/client/Log/uploadLog");//上传日志
		apiPaths.put("path_command_push", "/req/api/client/Command/commandPush");//日志下载命令
		apiPaths.put("path_sdk_init", "/req/api/client/Developer/init");//SDK 初始化
	}

}
