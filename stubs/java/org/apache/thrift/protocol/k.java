/*
 * Replaces the push SDK's obfuscated protocol factory org.apache.thrift.protocol.k.a_2: hands on
 * to libthrift's TCompactProtocol, the protocol the stats batch is measured and sent with.
 */
package org.apache.thrift.protocol;

import org.apache.thrift.transport.TTransport;

public final class k {
    private k() {
    }

    public static class a_2 {
        public TProtocol a(TTransport transport) {
            return new TCompactProtocol(transport);
        }
    }
}
