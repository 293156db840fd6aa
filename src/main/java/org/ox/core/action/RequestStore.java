package org.ox.core.action;

import android.text.TextUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;
import org.ox.base.OxRequestParam;
import org.ox.core.SdkLogger;
import org.ox.core.util.ContextUtils;
import org.ox.core.util.JsonUtils;

/**
 * Per-request data keyed by request id: input params, JSON results and free-form objects. The maps
 * are plain HashMaps with no synchronization.
 */
public class RequestStore {
  public HashMap<String, OxRequestParam> paramMap = new HashMap();
  public HashMap<String, JSONObject> jsonMap = new HashMap();
  public HashMap<String, Object> objectMap = new HashMap();

  public void putParam(String k, OxRequestParam v) {
    paramMap.put(k, v);
  }

  public OxRequestParam getParam(String k) {
    return paramMap.get(k);
  }

  public void removeParam(String k) {
    paramMap.remove(k);
  }

  public void putJson(String k, JSONObject v) {
    jsonMap.put(k, v);
  }

  public JSONObject getJson(String k) {
    return jsonMap.get(k);
  }

  public void removeJson(String k) {
    jsonMap.remove(k);
  }

  public void putObject(String k, Object v) {
    objectMap.put(k, v);
  }

  public Object getObject(String k) {
    return objectMap.get(k);
  }

  /**
   * Saves objectMap as one JSON string under key; an empty map writes nothing and leaves any
   * earlier saved value.
   */
  public void persistObjects(String key) {
    if (objectMap.isEmpty()) return;
    JSONObject jsonRt = new JSONObject(objectMap);
    String value = jsonRt.toString();
    ContextUtils.saveString(key, value);
  }

  /**
   * Merges saved entries into objectMap, overwriting same keys and keeping all others.
   */
  public void restoreObjects(String key) {
    String phoneScriptStr = ContextUtils.loadString(key);
    if (!TextUtils.isEmpty(phoneScriptStr)) {
      Map map = JsonUtils.toMap(phoneScriptStr);
      SdkLogger.writeInner("authLogin","phoneScript restored: " + (map != null ? map.size() : 0));
      if (map != null) {
        objectMap.putAll(map);
      }
    }
  }

  public void clear() {
    paramMap.clear();
    jsonMap.clear();
    objectMap.clear();
  }
}
