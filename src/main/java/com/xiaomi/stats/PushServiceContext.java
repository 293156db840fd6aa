package com.xiaomi.stats;

import android.content.Context;

import com.xiaomi.push.service.XMPushService;

/**
 * The push service as the stats code sees it: its Context, for network and device info, and its
 * current connection, null while disconnected (kept current by StatsDotListener).
 */
public class PushServiceContext {
    public final Context context;
    /**
     * The field is volatile so that a thread reading it sees the latest connection without taking
     * a lock.
     */
    public volatile XMPushService.Connection connection;

    PushServiceContext(XMPushService service) {
        this.context = service;
        this.connection = service.getConnection();
    }
}
