package com.xiaomi.stats;

import android.net.ConnectivityManager;

import com.xiaomi.channel.commonutils.stats.StatsCollector;
import com.xiaomi.push.service.XMPushService;

import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLog;

/**
 * Example: a push service whose stats are batched. The service records -Dstats.cycles connect,
 * ping and disconnect cycles (default 30) while the dot is off, then the dot is enabled for
 * -Dstats.dot seconds (default 60) and it reconnects and pings until the queue is sent, in batches
 * under the byte limit of the network -Dstats.network (WIFI or MOBILE, default MOBILE).
 */
@RunWith(RobolectricTestRunner.class)
public class StatsDotRun {
    @Test
    public void run() throws Exception {
        ShadowLog.stream = System.out;
        String network = System.getProperty("stats.network", "MOBILE");
        String host = System.getProperty("stats.host", "localhost:5222");
        ServiceController<XMPushService> controller = Robolectric.buildService(XMPushService.class).create();
        XMPushService service = controller.get();
        StatsDotManagerTest.setNetwork(service, "WIFI".equals(network)
                ? ConnectivityManager.TYPE_WIFI : ConnectivityManager.TYPE_MOBILE, network);
        System.out.println("push service created on " + network + ", stats manager attached");

        int cycles = Integer.getInteger("stats.cycles", 30);
        for (int i = 0; i < cycles; i++) {
            service.connect(host);
            service.ping();
            service.disconnect(i % 3);
        }
        System.out.println("dot off: " + cycles + " connect/ping/disconnect cycles, "
                + StatsCollector.getInstance().size() + " events queued, " + service.getSentPackets().size() + " batches sent");

        StatsDotManager.getInstance().enableDot(Integer.getInteger("stats.dot", 60));
        service.connect(host);
        // each ping is counted, then uploads what fits, until the queue is empty
        for (int i = 0; i < 100 && StatsCollector.getInstance().size() > 0; i++) {
            service.ping();
        }
        List<byte[]> packets = service.getSentPackets();
        for (int i = 0; i < packets.size(); i++) {
            Map<Short, Object> batch = StatsDotManagerTest.decode(packets.get(i));
            List<Map<Short, Object>> stats = StatsDotManagerTest.stats(batch);
            System.out.println("batch " + (i + 1) + ": " + packets.get(i).length + " bytes, " + stats.size() + " stats"
                    + (batch.containsKey((short) 2) ? ", device info \"" + batch.get((short) 2) + "\"" : "")
                    + ", newest " + stats.get(0) + ", oldest " + stats.get(stats.size() - 1));
        }
        System.out.println(StatsCollector.getInstance().size() + " events left");
        System.out.println("fields: 1 type, 2 value, 3 network, 4 time, 5 host");
        controller.destroy();
    }
}
