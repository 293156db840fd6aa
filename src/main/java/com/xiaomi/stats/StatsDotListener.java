/*
 * Turns push-service connection events into stats. Connect and disconnect each queue a packet on
 * the shared StatsDotManager, and connect and ping also try an upload. Uploading asks the manager
 * for a batch, writes it with the Thrift compact protocol into memory and sends the bytes through
 * the service. The connection held in the manager's PushServiceContext is set before the connect
 * record is made.
 */
package com.xiaomi.stats;

import com.xiaomi.channel.commonutils.logger.PushLogger;
import com.xiaomi.channel.commonutils.stats.StatsCollector;
import com.xiaomi.push.service.ServiceListenerRegistry;
import com.xiaomi.push.service.XMPushService;
import com.xiaomi.push.thrift.ChannelStatsType;
import com.xiaomi.push.thrift.ThriftStats;
import com.xiaomi.push.thrift.ThriftStatsBatch;

import java.util.Arrays;

import org.apache.thrift.TException;
import org.apache.thrift.protocol.TCompactProtocol;
import org.apache.thrift.transport.TMemoryBuffer;

/**
 * Records the push service's connection events as stats and, while the connection is up and the
 * dot is on, sends the queued stats in one batch.
 */
class StatsDotListener implements ServiceListenerRegistry.Listener {
    private final StatsDotManager manager;

    StatsDotListener(StatsDotManager manager) {
        this.manager = manager;
    }

    @Override
    public void onConnected(XMPushService service) {
        // Set before recording so that the CONNECTED packet is built while the new connection is
        // in place.
        StatsDotManager.getServiceContext().connection = service.getConnection();
        record(ChannelStatsType.CONNECTED, 1);
        upload(service);
    }

    @Override
    public void onDisconnected(XMPushService service, int reason) {
        // Recorded before the connection is cleared, so the packet still names the host.
        record(ChannelStatsType.DISCONNECTED, reason);
        StatsDotManager.getServiceContext().connection = null;
    }

    @Override
    public void onPing(XMPushService service) {
        // A ping only adds to a StatsCollector counter, under the manager's lock, and queues no
        // packet.
        synchronized (manager) {
            StatsCollector.getInstance().add(ChannelStatsType.PING.getValue(), 1);
        }
        upload(service);
    }

    private void record(ChannelStatsType type, int value) {
        ThriftStats stats = manager.newStatsPacket();
        stats.setType(type.getValue());
        stats.setValue(value);
        manager.enqueue(stats);
    }

    private void upload(XMPushService service) {
        ThriftStatsBatch batch = manager.buildUploadPacket();
        // Null means there is nothing to send now, so no serialization happens.
        if (batch == null) {
            return;
        }
        // 750 bytes is only the starting capacity; length() counts the bytes actually written, and
        // Arrays.copyOf trims the backing array to that count.
        TMemoryBuffer buffer = new TMemoryBuffer(750);
        try {
            batch.write(new TCompactProtocol.Factory().getProtocol(buffer));
        } catch (TException e) {
            // On a write failure the error is logged and nothing is sent.
            PushLogger.log("stats batch not written: " + e);
            return;
        }
        service.sendPacket(Arrays.copyOf(buffer.getArray(), buffer.length()));
    }
}
