/*
 * Drives the stats manager through a push service built by Robolectric. The manager is shared
 * across tests, and events wait in the stats collector's queue until a dot window is open. While
 * the window is open, a ping or buildUploadPacket turns queued events into a Thrift batch, newest
 * first, that fits the active network's byte limit. Batches are serialized with the compact
 * protocol and decoded back into maps keyed by field id. The batch keeps its device info in field
 * 2 and its stats in field 3, and each stat keeps its type in field 1, its value in 2, its network
 * in 3 and its host in 5.
 */
package com.xiaomi.stats;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.xiaomi.channel.commonutils.stats.StatsCollector;
import com.xiaomi.push.service.XMPushService;
import com.xiaomi.push.thrift.ChannelStatsType;
import com.xiaomi.push.thrift.ThriftStats;
import com.xiaomi.push.thrift.ThriftStatsBatch;

import java.time.Duration;
import java.util.*;

import org.apache.thrift.TException;
import org.apache.thrift.protocol.*;
import org.apache.thrift.transport.TMemoryBuffer;
import org.apache.thrift.transport.TMemoryInputTransport;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.util.ReflectionHelpers;

// instrumented, so that the manager's System.currentTimeMillis() follows Robolectric's clock
@Config(instrumentedPackages = "com.xiaomi.stats")
@RunWith(RobolectricTestRunner.class)
public class StatsDotManagerTest {
    /**
     * The manager is one instance shared by every test, which is why setUp clears the queue and
     * closes whatever window is left over.
     */
    private final StatsDotManager manager = StatsDotManager.getInstance();
    private ServiceController<XMPushService> controller;
    private XMPushService service;

    @Before
    public void setUp() {
        // A fresh service per test, destroyed in tearDown, so the packets it records start out
        // empty.
        controller = Robolectric.buildService(XMPushService.class).create();
        service = controller.get();
        StatsCollector.getInstance().getEvents().clear();
        // the dot left by another test ends: a fresh 1 s window, expired
        manager.enableDot(1);
        // One millisecond past the 1000 ms window.
        ShadowSystemClock.advanceBy(Duration.ofMillis(1001));
        manager.hasPendingStats();
    }

    @After
    public void tearDown() {
        controller.destroy();
    }

    /**
     * The shadow's factory takes no type name, but the manager reports the name, as field 3 of a
     * stat, so it is set on the hidden field through reflection before the info is made active.
     */
    static void setNetwork(Context context, int type, String name) {
        NetworkInfo info = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, type, 0, true,
                NetworkInfo.State.CONNECTED);
        ReflectionHelpers.setField(info, "mTypeName", name);
        shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(info);
    }

    /**
     * The buffer grows as needed, and its backing array can be longer than what was written, so it
     * is cut to length().
     */
    static byte[] serialize(ThriftStatsBatch batch) throws TException {
        TMemoryBuffer buffer = new TMemoryBuffer(750);
        batch.write(new TCompactProtocol.Factory().getProtocol(buffer));
        return Arrays.copyOf(buffer.getArray(), buffer.length());
    }

    // a struct as field id to value, a list as a list of structs
    static Map<Integer, Object> decode(byte[] bytes) throws TException {
        return read(new TCompactProtocol(new TMemoryInputTransport(bytes)));
    }

    /**
     * Reads fields until STOP, recursing into each element of a list as a struct. i32 fields
     * become Integer, and any other type is read as a string.
     */
    private static Map<Integer, Object> read(TProtocol p) throws TException {
        Map<Integer, Object> struct = new HashMap<>();
        p.readStructBegin();
        for (TField f = p.readFieldBegin(); f.type != TType.STOP; f = p.readFieldBegin()) {
            List<Map<Integer, Object>> items = new ArrayList<>();
            // Only list fields enter this loop, so other fields leave items empty.
            for (int i = f.type == TType.LIST ? p.readListBegin().size : 0; i > 0; i--) {
                items.add(read(p));
            }
            struct.put((int) f.id, f.type == TType.LIST ? items : f.type == TType.I32 ? (Object) p.readI32() : p.readString());
        }
        return struct;
    }

    @SuppressWarnings("unchecked")
    static List<Map<Integer, Object>> stats(Map<Integer, Object> batch) {
        return (List<Map<Integer, Object>>) batch.get(3);
    }

    @Test
    public void pushServiceSendsRecordedEventsWhileDotIsOn() throws Exception {
        setNetwork(service, ConnectivityManager.TYPE_MOBILE, "MOBILE");
        // Without a window, connecting queues an event but sends nothing.
        service.connect("push.example:5222");
        assertTrue(service.getSentPackets().isEmpty());

        manager.enableDot(60);
        service.ping();
        // The ping is counted and then everything queued goes out in a single packet, which leaves
        // the queue empty.
        assertEquals(1, service.getSentPackets().size());
        assertEquals(0, StatsCollector.getInstance().size());
        List<Map<Integer, Object>> sent = stats(decode(service.getSentPackets().get(0)));
        // Newest first: the ping's counter stat comes before the earlier CONNECTED stat, which
        // carries the network name and the host.
        assertEquals(2, sent.size());
        assertEquals(ChannelStatsType.CHANNEL_STATS_COUNTER.getValue(), sent.get(0).get(1));
        assertEquals(ChannelStatsType.CONNECTED.getValue(), sent.get(1).get(1));
        assertEquals("MOBILE", sent.get(1).get(3));
        assertEquals("push.example:5222", sent.get(1).get(5));

        service.disconnect(7);
        // The value passed to disconnect shows up as field 2 of the DISCONNECTED stat.
        Map<Integer, Object> disconnected = stats(decode(serialize(manager.buildUploadPacket()))).get(0);
        assertEquals(ChannelStatsType.DISCONNECTED.getValue(), disconnected.get(1));
        assertEquals(7, disconnected.get(2));
        assertEquals("push.example:5222", disconnected.get(5));
    }

    @Test
    public void dotWindowEndsAfterItsDurationAndIsCappedAtSevenDays() {
        manager.enqueue(manager.newStatsPacket());
        // With no window open, nothing is pending and no packet is built, even with an event
        // queued.
        assertFalse(manager.hasPendingStats());
        assertNull(manager.buildUploadPacket());

        manager.enableDot(10);
        ShadowSystemClock.advanceBy(Duration.ofSeconds(6));
        // Enabling again at 6 s does not move the end: the window still closes 10 s after the
        // first call, at 6 + 4 s, and 1 ms later it has ended.
        manager.enableDot(10);
        assertTrue(manager.hasPendingStats());
        ShadowSystemClock.advanceBy(Duration.ofSeconds(4));
        assertTrue(manager.hasPendingStats());
        ShadowSystemClock.advanceBy(Duration.ofMillis(1));
        assertFalse(manager.hasPendingStats());
        assertNull(manager.buildUploadPacket());
        // Once the window has ended, the queued event stays in the collector.
        assertEquals(1, StatsCollector.getInstance().size());

        // 3,000,000 s is about 34.7 days, so the cap applies: the window is still open at exactly
        // 7 days and has ended 1 ms later.
        manager.enableDot(3_000_000);
        ShadowSystemClock.advanceBy(Duration.ofDays(7));
        assertTrue(manager.hasPendingStats());
        ShadowSystemClock.advanceBy(Duration.ofMillis(1));
        assertFalse(manager.hasPendingStats());
    }

    private void checkBatchIsNewestThatFit(int network, String name, int limit, boolean deviceInfo) throws TException {
        setNetwork(service, network, name);
        for (int i = 0; i < 100; i++) {
            // Values 1000 to 1099, so the newest event holds 1099.
            manager.enqueue(manager.newStatsPacket().setValue(1000 + i));
        }
        manager.enableDot(30);
        Map<Integer, Object> batch = decode(serialize(manager.buildUploadPacket()));
        List<Map<Integer, Object>> sent = stats(batch);
        int n = sent.size();
        for (int i = 0; i < n; i++) {
            // The i-th stat sent is the i-th newest event.
            assertEquals(1099 - i, sent.get(i).get(2));
        }
        assertEquals(deviceInfo, batch.containsKey(2));

        // as the manager measures: the header with an empty list, then packets of one size each
        ThriftStatsBatch header = new ThriftStatsBatch("", new ArrayList<>()).setDeviceInfo((String) batch.get(2));
        // The bytes one packet adds to a batch, measured as the difference between a batch with
        // one packet and a batch with none.
        int packet = serialize(new ThriftStatsBatch("", Arrays.asList(manager.newStatsPacket().setValue(1000)))).length
                - serialize(new ThriftStatsBatch("", new ArrayList<>())).length;
        // The count is floored, e.g. a 30-byte header and 12-byte packets under 375 bytes give
        // (375 - 30) / 12 = 28.
        assertEquals((limit - serialize(header).length) / packet, n);

        List<StatsCollector.StatsEvent> left = StatsCollector.getInstance().getEvents();
        assertEquals(100 - n, left.size());
        // The events left are the 100 - n oldest, and the newest of them, 1099 - n, sits at the
        // end of the queue.
        assertEquals(1099 - n, ((ThriftStats) left.get(left.size() - 1).payload).value);
        // Cleared so that the second network's run starts with an empty queue.
        left.clear();
    }

    @Test
    public void batchHoldsNewestEventsUnderTheNetworksByteLimit() throws TException {
        checkBatchIsNewestThatFit(ConnectivityManager.TYPE_WIFI, "WIFI", 750, false);
        // Mobile halves Wi-Fi's 750-byte limit, and only the mobile batch carries device info.
        checkBatchIsNewestThatFit(ConnectivityManager.TYPE_MOBILE, "MOBILE", 375, true);
    }

    @Test
    public void counterEventsBecomeCounterPackets() throws TException {
        // A counter event's value is carried over as the value of a counter packet.
        StatsCollector.getInstance().add(9, 42);
        manager.enableDot(30);
        Map<Integer, Object> packet = stats(decode(serialize(manager.buildUploadPacket()))).get(0);
        assertEquals(ChannelStatsType.CHANNEL_STATS_COUNTER.getValue(), packet.get(1));
        assertEquals(42, packet.get(2));
    }
}
