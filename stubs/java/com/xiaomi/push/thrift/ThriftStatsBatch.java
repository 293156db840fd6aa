/*
 * Replaces the push SDK's thrift struct com.xiaomi.push.thrift.ThriftStatsBatch: the stats upload
 * (token, optional device info, list of ThriftStats). It keeps the given list by reference.
 */
package com.xiaomi.push.thrift;

import java.util.List;

import org.apache.thrift.TException;
import org.apache.thrift.protocol.TField;
import org.apache.thrift.protocol.TList;
import org.apache.thrift.protocol.TProtocol;
import org.apache.thrift.protocol.TStruct;
import org.apache.thrift.protocol.TType;

public class ThriftStatsBatch {
    private static final TStruct STRUCT = new TStruct("ThriftStatsBatch");
    private static final TField TOKEN = new TField("token", TType.STRING, (short) 1);
    private static final TField DEVICE_INFO = new TField("deviceInfo", TType.STRING, (short) 2);
    private static final TField STATS = new TField("stats", TType.LIST, (short) 3);

    private final String token;
    private final List<ThriftStats> stats;
    private String deviceInfo;

    public ThriftStatsBatch(String token, List<ThriftStats> stats) {
        this.token = token;
        this.stats = stats;
    }

    public ThriftStatsBatch setDeviceInfo(String deviceInfo) {
        this.deviceInfo = deviceInfo;
        return this;
    }

    public void write(TProtocol protocol) throws TException {
        protocol.writeStructBegin(STRUCT);
        protocol.writeFieldBegin(TOKEN);
        protocol.writeString(token);
        protocol.writeFieldEnd();
        if (deviceInfo != null) {
            protocol.writeFieldBegin(DEVICE_INFO);
            protocol.writeString(deviceInfo);
            protocol.writeFieldEnd();
        }
        protocol.writeFieldBegin(STATS);
        protocol.writeListBegin(new TList(TType.STRUCT, stats.size()));
        for (ThriftStats s : stats) {
            s.write(protocol);
        }
        protocol.writeListEnd();
        protocol.writeFieldEnd();
        protocol.writeFieldStop();
        protocol.writeStructEnd();
    }
}
