/*
 * Replaces the push SDK's com.xiaomi.channel.commonutils.stats.StatsCollector: the queue of stats
 * events, newest at the tail. getEvents() is the live list that the stats manager drains.
 */
package com.xiaomi.channel.commonutils.stats;

import com.xiaomi.push.thrift.ThriftStats;

import java.util.LinkedList;

public class StatsCollector {
    private static final StatsCollector INSTANCE = new StatsCollector();

    private final LinkedList<StatsEvent> events = new LinkedList<>();

    public static StatsCollector getInstance() {
        return INSTANCE;
    }

    public LinkedList<StatsEvent> getEvents() {
        return events;
    }

    /** Queues a ready-made packet (event type 0). */
    public synchronized void add(ThriftStats stats) {
        StatsEvent event = new StatsEvent();
        event.payload = stats;
        events.addLast(event);
    }

    /** Queues a counter event: type (not 0) names the counter, value is its count. */
    public synchronized void add(int type, int value) {
        StatsEvent event = new StatsEvent();
        event.type = type;
        event.value = value;
        events.addLast(event);
    }

    public synchronized int size() {
        return events.size();
    }

    public static class StatsEvent {
        public int type;
        public int value;
        public Object payload;
    }
}
