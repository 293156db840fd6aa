// Stands in for the yzq zxing scan library's com.yzq.zxinglibrary.common.Constant: the result extra
// of CaptureActivity that holds the decoded text.
package com.yzq.zxinglibrary.common;

public class Constant {

    public static final String CODED_CONTENT = "codedContent";
}
