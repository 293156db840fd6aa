/*
 * Answers server commands that ask for this device's log files and prunes old ones.
 * SdkManager.startDebugLog registers this listener with ProfileManager, and each onExpired call
 * fetches a command through HttpClient and deletes log files older than three days. A command with
 * code "00000" is parsed into app, device, user and time filters; if they match this install, log
 * files in the time range are read whole and posted one at a time as multipart data, each deleted
 * after the server accepts it.
 */
package org.ox.logging;

import android.content.Context;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.dalneza.ExpiryListener;
import org.dalneza.NetRequest;
import org.json.JSONException;
import org.json.JSONObject;
import org.ox.core.SdkConfig;
import org.ox.core.SdkLogger;
import org.ox.core2.SdkManager;
import org.ox.core.net.HttpClient;
import org.ox.core.net.RequestCallback;
import org.ox.core.util.DateUtils;
import org.ox.core.util.DeviceInfo;
import org.ox.core.util.FileUtils;
import org.ox.core.util.JsonUtils;

public class LogManager implements ExpiryListener {
	private static LogManager instance;

	/**
	 * The constructor ignores the context, and later calls return the first instance whatever
	 * context they pass.
	 */
	public static LogManager getInstance(Context context) {
		if (instance == null) {
			instance = new LogManager(context);
		}
		return instance;
	}

	private LogManager(Context context) {
	}

	@Override
	public void onExpired(String key, Object payload, long time) {
		fetchCommands();
		deleteExpiredFiles(3); // 保留3天
	}

	private void deleteExpiredFiles(int range) {
		try {
			File[] files = SdkLogger.getLogDir().listFiles();
			// Example: with range 3 the cutoff is now minus three days, and any file last modified
			// before it is deleted.
			Date date = DateUtils.addDays(new Date(), -range);
			// Any exception here, including from a null directory listing, ends the pass silently;
			// files not reached stay until a later call.
			for (File file : files) {
				// 删除 range 天前的日志文件
				if (file.lastModified() < date.getTime()) {
					FileUtils.delete(file);
				}
			}
		} catch (Exception ignored) {
		}
	}

	// 从服务端拉取命令
	public void fetchCommands() {
		HashMap<String, Object> paramMapping = new HashMap<String, Object>();
		SdkManager.putCommonParams(paramMapping);
		// getUrl logs an error and returns null if "path_command_push" is not in the API map.
		String url = SdkConfig.withBaseUrl(SdkManager.getUrl("path_command_push"));
		HttpClient client = new HttpClient();
		client.post(url).setJsonBody(new JSONObject(paramMapping).toString()).execute(new RequestCallback() {
			@Override
			public void onSuccess(String data) {
				SdkLogger.writeVerbose("logReport", "command request result" + data, null);
				JSONObject response = null;
				try {
					response = new JSONObject(data);
				} catch (JSONException e) {
					SdkLogger.writeVerbose("logReport", "command data cannot be converted to JSONObject", null);
				}
				// Only a parseable reply whose code is "00000" leads to handleCommand; a parse
				// failure leaves response null and is only logged.
				if (response != null && "00000".equals(response.optString("code"))) {
					handleCommand(response);
				}
			}

			@Override
			public void onFailure(String errorCode, String message) {
				SdkLogger.writeVerbose("logReport", "command request error", null);
			}
		});
	}

	private void handleCommand(JSONObject response) {
		try {
			String command = response.optString("command");
			// The command field is itself a JSON string and is parsed again; if that fails the
			// exception is ignored and nothing is uploaded.
			JSONObject commandObj = new JSONObject(command);
			String appId = commandObj.optString("app_id");
			String deviceId = commandObj.optString("dev_id");
			long beginTime = commandObj.optLong("begin_time");
			long endTime = commandObj.optLong("end_time");
			String userId = commandObj.optString("u_id");
			SdkLogger.writeVerbose("logReport", "mapIndexCommand: " + commandObj.toString(), null);
			uploadMatchingLogs(appId, deviceId, beginTime, endTime, userId);
		} catch (JSONException ignored) {
		}
	}

	/**
	 * 根据条件执行上传日志文件的任务的方法
	 *
	 * @param appId     app id
	 * @param deviceId  设备 id
	 * @param beginTime 起始时间
	 * @param endTime   结束时间
	 * @param userId    用户 id
	 */
	public void uploadMatchingLogs(String appId, String deviceId, long beginTime, long endTime, String userId) {
		String currentAppId = String.valueOf(SdkManager.getValue("app_id"));
		String currentDeviceId = DeviceInfo.getDeviceId(SdkManager.getInstance().getContext());
		String currentUserId = String.valueOf(SdkManager.getValue("uid"));

		boolean matches = true;
		// An empty filter accepts any value and a non-empty one must equal this install's value;
		// for example appId "" and userId "" pass when the device matches, while a beginTime of 0
		// or greater than endTime always rejects.
		if (!"".equals(appId) && !currentAppId.equals(appId)) {
			// app id 不匹配
			matches = false;
		}
		if (!"".equals(deviceId) && !currentDeviceId.equals(deviceId)) {
			// 设备 不匹配
			matches = false;
		}
		if (!"".equals(userId) && !currentUserId.equals(userId)) {
			// 用户 不匹配
			matches = false;
		}
		if (beginTime == 0L || endTime == 0L || beginTime > endTime) {
			// 开始时间须小于结束时间
			matches = false;
		}
		if (matches) {
			// 过滤筛选时间范围内的日志文件
			List<File> files = FileUtils.filterLogFiles(SdkLogger.getLogDir(), beginTime, endTime);
			uploadLogFiles(files);// 上传筛选出的日志文件
		}
	}

	/**
	 * 日志文件上传
	 */
	public void uploadLogFiles(List<File> logFiles) {
		String url = SdkConfig.withBaseUrl(SdkManager.getUrl("path_upload_log_file"));
		for (int i = 0; i < logFiles.size(); i++) {
			// Each file goes to the same URL with version=2.0 as the query; the result is only
			// logged, so one failed file does not stop the rest.
			boolean success = uploadLogFile(url + "?version=2.0", logFiles.get(i), true);
			SdkLogger.writeVerbose("file", "load success:" + success, null);
		}
	}

	/***
	 * 上传日志
	 *
	 * @param uploadUrl      上传的服务器路径 ,本地日志文件 上传成功后是否删除本地日志文件
	 */
	private static boolean uploadLogFile(String uploadUrl, File logFile, boolean deleteAfterUpload) {
		// Returns true only when the server replies with code "00000" and the local file is then
		// deleted; with deleteAfterUpload false it stays false.
		boolean isSuccess = false;
		if (logFile == null) {
			return isSuccess;
		}

		try {
			HashMap<String, Object> paramMapping = new HashMap<String, Object>();
			SdkManager.putCommonParams(paramMapping);

			Map fileMapping = new HashMap();
			byte[] logBytes = readFileBytes(logFile);
			Map<String, byte[]> fileBytes = new HashMap<String, byte[]>();
			fileBytes.put(logFile.getName(), logBytes);
			// The file part is named "logFile" and maps the file's name to its bytes; the common
			// parameters go as form fields, with an empty map as the second argument and 4000 as
			// the timeout.
			fileMapping.put("logFile", fileBytes);
			String result = NetRequest.postMultipartText(uploadUrl, createEmptyMap(), paramMapping,
					fileMapping, 4000);
			SdkLogger.writeVerbose("ox", "upLoadLogFile result: " + result, null);
			JSONObject jsonObject = JsonUtils.parseObject(result);
			if (jsonObject != null && "00000".equals(jsonObject.opt("code"))) {
				if (deleteAfterUpload) {
					isSuccess = logFile.delete();// 上传成功后 是否直接删除本地日志文件
				}
			}

		} catch (Exception e) {
			Log.e("ox", "upLoadLogFile: " + e.getMessage());
		}
		return isSuccess;
	}

	private static Map<String, String> createEmptyMap() {
		return new HashMap<String, String>();
	}

	private static byte[] readFileBytes(File file) throws IOException {
		long length = file.length();
		// A length above Integer.MAX_VALUE cannot fit in a Java array, so null is returned instead
		// of reading.
		if (length > Integer.MAX_VALUE) {
			// File is too large
			System.out.println("file too big...");
			return null;
		}

		try (FileInputStream is = new FileInputStream(file)) {
			// Create the byte array to hold the data
			byte[] bytes = new byte[(int) length];

			// Read in the bytes
			int offset = 0;
			int numRead = 0;
			// read may return fewer bytes than asked, so the loop continues from offset until the
			// array is full or read returns -1; a file that ends early then throws IOException.
			while (offset < bytes.length && (numRead = is.read(bytes, offset, bytes.length - offset)) >= 0) {
				offset += numRead;
			}

			// Ensure all the bytes have been read in
			if (offset < bytes.length) {
				throw new IOException("Could not completely read file " + file.getName());
			}
			return bytes;
		}
	}
}
