/*
 * Process-wide settings kept in static fields. InitTask fills the server addresses, then
 * overwrites the face limits and status from the fetched config. withBaseUrl prefixes a path with
 * the verification server.
 */
package org.ox.core;

public class SdkConfig {
  public static boolean enabled = true;

  public static String verificationServer = "";
  public static String reportServer = "";
  public static String fetchConfigPath = "/req/api/client/Sdk/fetchConfig";
  public static float faceHeightMaxPx = 2048;
  public static float faceWidthMaxPx = 2048;
  public static long faceFileMaxSize = 2097152L;
  public static String sdkStatus = "0";

  public static String withBaseUrl(String path) {
    return getBaseUrl() + path;
  }

  private static String getBaseUrl() {
    return verificationServer;
  }
}
