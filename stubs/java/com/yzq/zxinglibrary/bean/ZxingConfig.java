// Stands in for the yzq zxing scan library's com.yzq.zxinglibrary.bean.ZxingConfig (not served by
// a registry): the scan page's settings, handed over as an Intent extra; the callers set none.
package com.yzq.zxinglibrary.bean;

import java.io.Serializable;

/**
 * This stub holds no settings, unlike the library's class, which carries scan options such as beep
 * and vibration.
 */
public class ZxingConfig implements Serializable {
}
