/*
 * Replaces the push SDK's obfuscated memory transport org.apache.thrift.transport.b: libthrift's
 * TMemoryBuffer (growing in-memory buffer), with a_() giving the number of bytes written to it.
 */
package org.apache.thrift.transport;

public class b extends TMemoryBuffer {
    public b(int size) {
        super(size);
    }

    public int a_() {
        return length();
    }
}
