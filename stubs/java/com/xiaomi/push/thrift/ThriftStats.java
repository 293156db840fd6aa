/*
 * Replaces the push SDK's thrift struct com.xiaomi.push.thrift.ThriftStats: one stats packet
 * (type, value, network, time, optional host), written field by field through a TProtocol.
 */
package com.xiaomi.push.thrift;

import org.apache.thrift.TException;
import org.apache.thrift.protocol.TField;
import org.apache.thrift.protocol.TProtocol;
import org.apache.thrift.protocol.TStruct;
import org.apache.thrift.protocol.TType;

public class ThriftStats {
    private static final TStruct STRUCT = new TStruct("ThriftStats");
    private static final TField TYPE = new TField("type", TType.I32, (short) 1);
    private static final TField VALUE = new TField("value", TType.I32, (short) 2);
    private static final TField NETWORK = new TField("network", TType.STRING, (short) 3);
    private static final TField TIME = new TField("time", TType.I32, (short) 4);
    private static final TField HOST = new TField("host", TType.STRING, (short) 5);

    // type and value are always written, so plain field writes reach the wire.
    public int type;
    public int value;
    private String network;
    private int time;
    private String host;

    public ThriftStats setType(int type) {
        this.type = type;
        return this;
    }

    public ThriftStats setValue(int value) {
        this.value = value;
        return this;
    }

    public ThriftStats setNetwork(String network) {
        this.network = network;
        return this;
    }

    public ThriftStats setTime(int time) {
        this.time = time;
        return this;
    }

    public ThriftStats setHost(String host) {
        this.host = host;
        return this;
    }

    public void write(TProtocol protocol) throws TException {
        protocol.writeStructBegin(STRUCT);
        protocol.writeFieldBegin(TYPE);
        protocol.writeI32(type);
        protocol.writeFieldEnd();
        protocol.writeFieldBegin(VALUE);
        protocol.writeI32(value);
        protocol.writeFieldEnd();
        if (network != null) {
            protocol.writeFieldBegin(NETWORK);
            protocol.writeString(network);
            protocol.writeFieldEnd();
        }
        protocol.writeFieldBegin(TIME);
        protocol.writeI32(time);
        protocol.writeFieldEnd();
        if (host != null) {
            protocol.writeFieldBegin(HOST);
            protocol.writeString(host);
            protocol.writeFieldEnd();
        }
        protocol.writeFieldStop();
        protocol.writeStructEnd();
    }
}
