/*
 * Prints how many stats events a push service queues and how the manager then batches them, with
 * the network name, cycle count and dot window read from system properties. Cycles run first with
 * no window open, so events only pile up. Then a window opens and pings upload batches until the
 * queue drains, and each batch sent is decoded and summarized.
 */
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
import org.robolectric.shadows.ShadowLog;

/** Example: a push service whose stats are batched (-Dstats.network, .cycles, .dot; see README). */
@RunWith(RobolectricTestRunner.class)
public class StatsDotRun {
    @Test
    public void run() throws Exception {
        // Sends Robolectric's log output to stdout alongside the summary lines.
        ShadowLog.stream = System.out;
        String network = System.getProperty("stats.network", "MOBILE");
        XMPushService service = Robolectric.buildService(XMPushService.class).create().get();
        // Any name other than WIFI gets the mobile type, but it is still reported under the name
        // given.
        StatsDotManagerTest.setNetwork(service, "WIFI".equals(network)
                ? ConnectivityManager.TYPE_WIFI : ConnectivityManager.TYPE_MOBILE, network);
        StatsCollector queue = StatsCollector.getInstance();
        int cycles = Integer.getInteger("stats.cycles", 30);
        for (int i = 0; i < cycles; i++) {
            service.connect("localhost:5222");
            service.ping();
            // The disconnect values cycle through 0, 1 and 2.
            service.disconnect(i % 3);
        }
        System.out.println("dot off, " + network + ": " + cycles + " connect/ping/disconnect cycles, "
                + queue.size() + " events queued, " + service.getSentPackets().size() + " batches sent");

        StatsDotManager.getInstance().enableDot(Integer.getInteger("stats.dot", 60));
        service.connect("localhost:5222");
        // each ping is counted, then uploads what fits, until the queue is empty
        for (int i = 0; i < 100 && queue.size() > 0; i++) {
            service.ping();
        }
        for (byte[] packet : service.getSentPackets()) {
            Map<Integer, Object> batch = StatsDotManagerTest.decode(packet);
            List<Map<Integer, Object>> stats = StatsDotManagerTest.stats(batch);
            // stats.get(0) is the newest stat in the batch.
            System.out.println("batch: " + packet.length + " bytes, " + stats.size() + " stats, device info "
                    + batch.get(2) + ", newest " + stats.get(0));
        }
        System.out.println(queue.size() + " events left (stat fields: 1 type, 2 value, 3 network, 4 time, 5 host)");
    }
}
