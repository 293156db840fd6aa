/*
 * Keeps per-request state in three string-keyed maps: request parameters, JSON results read back
 * after a callback fires, and a general object map. The object map can be saved to and merged back
 * from storage through ContextUtils.
 */
package org.ox.core.action;

import android.text.TextUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;
import org.ox.base.OxRequestParam;
import org.ox.core.SdkLogger;
import org.ox.core.util.ContextUtils;
import org.ox.core.util.JsonUtils;

public class RequestStore {
  public HashMap<String, OxRequestParam> paramMap = new HashMap<>();
  public HashMap<String, JSONObject> jsonMap = new HashMap<>();
  public HashMap<String, Object> objectMap = new HashMap<>();

  public void putParam(String key, OxRequestParam param) {
    paramMap.put(key, param);
  }

  public OxRequestParam getParam(String key) {
    return paramMap.get(key);
  }

  public void removeParam(String key) {
    paramMap.remove(key);
  }

  public void putJson(String key, JSONObject json) {
    jsonMap.put(key, json);
  }

  public JSONObject getJson(String key) {
    return jsonMap.get(key);
  }

  public void removeJson(String key) {
    jsonMap.remove(key);
  }

  public void putObject(String key, Object value) {
    objectMap.put(key, value);
  }

  public Object getObject(String key) {
    return objectMap.get(key);
  }

  public void persistObjects(String key) {
    // An empty map is not saved, so an earlier saved copy is not overwritten with an empty object.
    if (objectMap.isEmpty()) return;
    ContextUtils.saveString(key, new JSONObject(objectMap).toString());
  }

  public void restoreObjects(String key) {
    String saved = ContextUtils.loadString(key);
    if (!TextUtils.isEmpty(saved)) {
      Map map = JsonUtils.toMap(saved);
      SdkLogger.writeInner("authLogin","phoneScript restored: " + (map != null ? map.size() : 0));
      if (map != null) {
        // putAll merges: restored entries replace keys with the same name, and other keys already
        // in memory stay.
        objectMap.putAll(map);
      }
    }
  }

  /**
   * Only the in-memory maps are emptied; any copy saved by persistObjects remains.
   */
  public void clear() {
    paramMap.clear();
    jsonMap.clear();
    objectMap.clear();
  }
}
