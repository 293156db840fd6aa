/*
 * Reads the app's package name and a digest of its signing certificate from PackageManager.
 */
package org.ox.core.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import org.ox.core.util.codec.Digest;

public class PackageUtils {

    public static String getPackageName(Context context) {
        return context.getPackageName();
    }

    /**
     * @return 应用签名证书的摘要, 取不到时为 ""
     */
    public static String getPackageSign(Context context) {
        try {
            // Only the first signature is used, even if the package has more than one.
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES);
            if (info.signatures != null && info.signatures.length > 0) {
                // The certificate's character form is hashed with Digest.hash, giving 32 lowercase
                // hex characters.
                return Digest.hash(info.signatures[0].toCharsString());
            }
        } catch (Exception e) {
        }
        // Reached when there is no signature or when any exception was swallowed above.
        return "";
    }
}
