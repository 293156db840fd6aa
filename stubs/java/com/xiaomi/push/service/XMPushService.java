/*
 * Stands in for the push SDK's service host com.xiaomi.push.service.XMPushService. There is no
 * push server here: connect, ping and disconnect are driven by whoever runs the service, which
 * hands each event to the ServiceListenerRegistry; sendPacket keeps what would go over the wire.
 * On create it attaches the stats manager, as the host does.
 */
package com.xiaomi.push.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.xiaomi.channel.commonutils.logger.PushLogger;
import com.xiaomi.stats.StatsDotManager;

import java.util.ArrayList;
import java.util.List;

public class XMPushService extends Service {
    private Connection connection;
    private final List<byte[]> sentPackets = new ArrayList<>();

    /** The connection to a push server host. */
    public static class Connection {
        private final String host;

        Connection(String host) {
            this.host = host;
        }

        public String getHost() {
            return host;
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        StatsDotManager.getInstance().attach(this);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onDestroy() {
        disconnect(0);
        ServiceListenerRegistry.getInstance().clear();
        super.onDestroy();
    }

    /** The current connection, null while disconnected. */
    public Connection getConnection() {
        return connection;
    }

    public void connect(String host) {
        connection = new Connection(host);
        ServiceListenerRegistry.getInstance().notifyConnected(this);
    }

    public void disconnect(int reason) {
        if (connection != null) {
            ServiceListenerRegistry.getInstance().notifyDisconnected(this, reason);
            connection = null;
        }
    }

    public void ping() {
        if (connection != null) {
            ServiceListenerRegistry.getInstance().notifyPing(this);
        }
    }

    public void sendPacket(byte[] packet) {
        sentPackets.add(packet);
        PushLogger.log("sent " + packet.length + " bytes to " + connection.getHost());
    }

    public List<byte[]> getSentPackets() {
        return sentPackets;
    }
}
