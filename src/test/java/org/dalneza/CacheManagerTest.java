/*
 * Tests the cache task's timing rule by passing explicit times to check, then starts and stops a
 * cache manager twice. The manager must call a registered expiry listener on a thread of its own
 * and end that thread when stopped.
 */
package org.dalneza;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Test;

public class CacheManagerTest {

    @Test
    public void checkFollowsIntervalTimeoutAndLimit() {
        // The last argument, 1000, is the timeout that spaces the runs after the first one.
        CacheTask task = new CacheTask(null, "k", null, 1000);
        // Reset sets the startTime that every time below is measured from.
        task.reset();
        task.setInterval(100);
        long start = task.startTime;
        assertEquals(0, task.check(start + 99));     // interval not yet over
        assertEquals(1, task.check(start + 100));    // first run after the interval
        assertEquals(0, task.check(start + 1099));   // then every timeout ms
        assertEquals(1, task.check(start + 1100));
        assertEquals(2, task.count);
        task.limit = 2;
        // Reaching the limit returns 2, and lastRun stays where the last counted run left it.
        assertEquals(2, task.check(start + 5000));   // limit reached: no run counted
        assertEquals(start + 1100, task.lastRun);
    }

    @Test
    public void managerFiresListenerOnItsThreadAndStops() throws Exception {
        CacheManager manager = new CacheManager();
        for (int round = 0; round < 2; round++) { // started again after a stop
            final CountDownLatch fired = new CountDownLatch(1);
            final Thread[] firedOn = new Thread[1];
            final Object[] payload = new Object[1];
            manager.register(new ExpiryListener() {
                @Override
                public void onExpired(String key, Object value, long interval) {
                    // Recorded so the test can check that the callback ran off the test thread and
                    // that the thread has ended after stop.
                    firedOn[0] = Thread.currentThread();
                    payload[0] = key + value;
                    fired.countDown();
                }
            }, "job", "data", 60000L);
            manager.start();
            // Waits at most 5 s for the first expiry.
            assertTrue(fired.await(5, TimeUnit.SECONDS));
            assertNotSame(Thread.currentThread(), firedOn[0]);
            assertEquals("jobdata", payload[0]);
            manager.stop();
            assertFalse(manager.isRunning());
            // stop must have ended the manager's thread by the time it returns.
            assertFalse(firedOn[0].isAlive());
        }
    }
}
