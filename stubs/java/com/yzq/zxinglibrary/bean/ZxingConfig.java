// Stands in for the yzq zxing scan library's ZxingConfig (library not served): the scan
// screen's settings, passed as the intent extra "zxingConfig".
package com.yzq.zxinglibrary.bean;

import java.io.Serializable;

public class ZxingConfig implements Serializable {
}
