/*
 * Invoked by CacheTask.fire with an entry's key, payload and firing time.
 */
package org.dalneza;

public interface ExpiryListener
{
    public void onExpired(String key, Object payload, long time);
}
