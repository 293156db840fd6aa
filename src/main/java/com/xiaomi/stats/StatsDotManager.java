/*
 * Collects stats events and, while a time-limited "dot" mode is on, packs the newest queued events
 * into a Thrift compact-protocol batch that stays within a byte limit. A single shared instance
 * holds the state. attach must run first, because newStatsPacket, packStats and buildUploadPacket
 * read pushService. hasPendingStats checks the dot window's expiry on each call, and
 * buildUploadPacket uses it to decide whether to call packStats. packStats drains events from the
 * tail of the collector's list and removes each one only after its bytes fit.
 */
package com.xiaomi.stats;

import com.xiaomi.channel.commonutils.android.DeviceUtils;
import com.xiaomi.channel.commonutils.logger.PushLogger;
import com.xiaomi.channel.commonutils.network.NetworkUtils;
import com.xiaomi.channel.commonutils.stats.StatsCollector;
import com.xiaomi.push.service.ServiceListenerRegistry;
import com.xiaomi.push.service.XMPushService;
import com.xiaomi.push.thrift.ChannelStatsType;
import com.xiaomi.push.thrift.ThriftStats;
import com.xiaomi.push.thrift.ThriftStatsBatch;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.NoSuchElementException;

import org.apache.thrift.TException;
import org.apache.thrift.protocol.TProtocol;
import org.apache.thrift.protocol.TCompactProtocol;
import org.apache.thrift.transport.TMemoryBuffer;

/**
 * The holder class builds the instance on the first getInstance call. The synchronized methods and
 * getServiceContext all lock that same instance.
 */
public class StatsDotManager {
    private String token;
    private int dotDurationMs;
    private long dotStartTime;
    private PushServiceContext pushService;
    private boolean dotEnabled = false;
    private StatsCollector statsCollector = StatsCollector.getInstance();

    public static StatsDotManager getInstance() {
        return SingletonHolder.INSTANCE;
    }

    private ThriftStats buildStatsPacket(StatsCollector.StatsEvent statsEvent) {
        ThriftStats stats;
        // A type 0 event carries a ready-made packet as payload, and any other payload yields
        // null. Any other type becomes a counter packet built from newStatsPacket.
        if (statsEvent.type == 0) {
            stats = statsEvent.payload instanceof ThriftStats ? (ThriftStats) statsEvent.payload : null;
        } else {
            stats = newStatsPacket();
            stats.setType(ChannelStatsType.CHANNEL_STATS_COUNTER.getValue());
            stats.setValue(statsEvent.type);
            stats.setValue(statsEvent.value);
        }
        return stats;
    }


    private ThriftStatsBatch packStats(int sizeLimit) {
        List<ThriftStats> statsList = new ArrayList<>();
        TMemoryBuffer buffer = new TMemoryBuffer(sizeLimit);
        TProtocol protocol = new TCompactProtocol.Factory().getProtocol(buffer);
        ThriftStatsBatch batch = new ThriftStatsBatch(this.token, statsList);
        // Device info is added only off Wi-Fi, where the limit is the smaller 375 bytes.
        if (!NetworkUtils.isWifiConnected(pushService.context)) {
            batch.setDeviceInfo(DeviceUtils.getDeviceInfo(pushService.context));
        }
        try {
            // The batch header is written into the same buffer first, so its bytes count toward
            // sizeLimit before any event.
            batch.write(protocol);
        } catch (TException e) {
        }
        LinkedList<StatsCollector.StatsEvent> events = this.statsCollector.getEvents();
        try {
            while (events.size() > 0) {
                // Events are taken from the tail, so the most recently queued are sent first.
                ThriftStats stats = buildStatsPacket(events.getLast());
                if (stats != null) {
                    stats.write(protocol);
                }
                // stop once the serialized size goes past the limit
                if (buffer.length() > sizeLimit) {
                    return batch;
                }
                if (stats != null) {
                    statsList.add(stats);
                }
                // An event whose packet is null is still removed, which drops it without sending.
                events.removeLast();
            }
            return batch;
        } catch (NoSuchElementException e) {
        } catch (TException e) {
        }
        return batch;

    }

    public static PushServiceContext getServiceContext() {
        synchronized (SingletonHolder.INSTANCE) {
            return SingletonHolder.INSTANCE.pushService;
        }
    }


    /**
     * Nothing else switches dot mode off; this check only runs when hasPendingStats is called.
     */
    private void resetDotIfExpired() {
        if (this.dotEnabled && System.currentTimeMillis() - this.dotStartTime > this.dotDurationMs) {
            this.dotEnabled = false;
            this.dotStartTime = 0L;
        }
    }

    public void enableDot(int sec) {
        if (sec > 0) {
            // Capped at 604800000 ms (7 days). Multiplied as long, so large values cannot
            // overflow past this cap.
            long durationMs = sec * 1000L;
            if (durationMs > 604800000) {
                durationMs = 604800000;
            }
            // Calling again with the same duration while enabled keeps the original start time. A
            // new duration or a disabled state restarts the window from now.
            if (this.dotDurationMs != durationMs || !this.dotEnabled) {
                this.dotEnabled = true;
                this.dotStartTime = System.currentTimeMillis();
                // The cap keeps the value within int range.
                this.dotDurationMs = (int) durationMs;
                PushLogger.log("enable dot duration = " + durationMs + " start = " + this.dotStartTime);
            }
        }
    }

    /**
     * Each call replaces the context, resets token to "" and registers another listener.
     */
    public synchronized void attach(XMPushService service) {
        this.pushService = new PushServiceContext(service);
        this.token = "";
        ServiceListenerRegistry.getInstance().addListener(new StatsDotListener(this));
    }

    synchronized void enqueue(ThriftStats thriftStats) {
        this.statsCollector.add(thriftStats);
    }

    /**
     * Returns the flag without the expiry check, so it can read true after the window has passed.
     */
    public boolean isDotEnabled() {
        return this.dotEnabled;
    }

    boolean hasPendingStats() {
        resetDotIfExpired();
        if (this.dotEnabled && this.statsCollector.size() > 0) {
            return true;
        }
        return false;
    }

    synchronized ThriftStatsBatch buildUploadPacket() {
        ThriftStatsBatch thriftStatsBatch = null;
        if (hasPendingStats()) {
            // The byte limit is 750 on Wi-Fi and 375 otherwise.
            thriftStatsBatch = packStats(NetworkUtils.isWifiConnected(this.pushService.context) ? 750 : 375);
        }
        return thriftStatsBatch;
    }

    synchronized ThriftStats newStatsPacket() {
        ThriftStats thriftStats = new ThriftStats();
        thriftStats.setNetwork(NetworkUtils.getNetworkName(this.pushService.context));
        thriftStats.type = 0;
        thriftStats.value = 1;
        // Time is stored in whole seconds since the epoch, cast to int.
        thriftStats.setTime((int) (System.currentTimeMillis() / 1000));
        // Host is set only when a connection exists.
        if (this.pushService.connection != null) {
            thriftStats.setHost(this.pushService.connection.getHost());
        }
        return thriftStats;
    }

    static class SingletonHolder {
        static final StatsDotManager INSTANCE = new StatsDotManager();
    }
}
