/*
 * Stands in for the China Telecom one-key sign-in SDK (cn.com.chinatelecom.account.api): the
 * timeouts of a request, in ms.
 */
package cn.com.chinatelecom.account.api;

public class CtSetting {
    private final int connTimeout;
    private final int readTimeout;
    private final int totalTimeout;

    public CtSetting(int connTimeout, int readTimeout, int totalTimeout) {
        this.connTimeout = connTimeout;
        this.readTimeout = readTimeout;
        this.totalTimeout = totalTimeout;
    }

    @Override
    public String toString() {
        return connTimeout + "/" + readTimeout + "/" + totalTimeout + " ms";
    }
}
