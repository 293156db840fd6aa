// Stands in for the yzq zxing scan library's CaptureActivity (library not served): the screen
// the app starts for a QR scan result.
package com.yzq.zxinglibrary.android;

import android.app.Activity;

public class CaptureActivity extends Activity {
}
