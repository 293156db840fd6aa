package org.ox.core.net;

/**
 * Http返回处理接口
 */
public interface RequestCallback {
	/**
	 * 请求成功回调方法
	 *
	 * @param result http返回数据
	 */
	void onSuccess(String result);

	/**
	 * 请求出错回调方法
	 *
	 * @param errorCode  错误码
	 * @param msg        错误描述信息
	 */
	void onFailure(String errorCode, String msg);

}
