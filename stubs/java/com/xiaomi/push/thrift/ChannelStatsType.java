/*
 * Replaces the push SDK's thrift enum com.xiaomi.push.thrift.ChannelStatsType: the stats types
 * the push service's stats listener records, and the counter type of counter events.
 */
package com.xiaomi.push.thrift;

import org.apache.thrift.TEnum;

public enum ChannelStatsType implements TEnum {
    CONNECTED(1),
    DISCONNECTED(2),
    PING(3),
    CHANNEL_STATS_COUNTER(4);

    private final int value;

    ChannelStatsType(int value) {
        this.value = value;
    }

    @Override
    public int getValue() {
        return value;
    }
}
