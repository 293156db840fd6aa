/*
 * Stands in for the push SDK's com.xiaomi.push.service.ServiceListenerRegistry: keeps the
 * listeners of the push service host (XMPushService) and hands them its connection events.
 */
package com.xiaomi.push.service;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class ServiceListenerRegistry {
    private static final ServiceListenerRegistry INSTANCE = new ServiceListenerRegistry();

    private final List<Listener> listeners = new CopyOnWriteArrayList<>();

    public interface Listener {
        void onConnected(XMPushService service);

        void onDisconnected(XMPushService service, int reason);

        void onPing(XMPushService service);
    }

    public static ServiceListenerRegistry getInstance() {
        return INSTANCE;
    }

    public void addListener(Listener listener) {
        listeners.add(listener);
    }

    void clear() {
        listeners.clear();
    }

    void notifyConnected(XMPushService service) {
        for (Listener listener : listeners) {
            listener.onConnected(service);
        }
    }

    void notifyDisconnected(XMPushService service, int reason) {
        for (Listener listener : listeners) {
            listener.onDisconnected(service, reason);
        }
    }

    void notifyPing(XMPushService service) {
        for (Listener listener : listeners) {
            listener.onPing(service);
        }
    }
}
