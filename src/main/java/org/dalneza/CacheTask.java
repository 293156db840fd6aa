/*
 * Holds one timed entry and decides, each time check is polled, whether it is due; fire then hands
 * key and payload to the listener. reset must run before the first check, because the first firing
 * is measured from startTime.
 */
package org.dalneza;

/**
 * 缓存任务
 */
public class CacheTask
{
    /** 任务开始的时间戳 */
    long startTime;
    /** 上次运行的过期时间戳 */
    long lastRun;
    /** 执行次数 */
    long count;
    /** 执行间隔时长 */
    long interval;

    long timeout;
    long limit;

    String key;
    Object payload;
    ExpiryListener listener;


    /**
     * 创建一个计时器任务
     * @param payload
     */
    public CacheTask(final ExpiryListener listener,
                     String key,
                     Object payload,
                     long timeout)
    {
        // A null key is stored as an empty string so the listener never receives null.
        key = key == null ? "" : key;

        this.listener = listener;
        this.key = key;
        this.payload = payload;
        this.timeout = timeout;
    }

    /**
     * 设置执行间隔时长
     * @param msec
     */
    public void setInterval(long msec)
    {
        this.interval = msec;
    }

    /**
     * 检测任务是否到期
     * @return
     *  0: 没到期啊，
     *  1: 到期了，该执行了，
     *  2: 已达到最大运行次数，可以停止计时了
     */
    public int check(long now)
    {
        // 首先检测最大运行次数
        int rt = limit > 0 && count >= limit ? 2 : 1;
        // A limit of 0 or less means no cap; once count reaches limit, the next due check returns
        // 2 instead of 1.
        int ret;

        // 其次检测是否到期了
        if (interval > 0 && count == 0)
        {
            // 如果是间隔时长，那么当执行次数为0时，不管递增1上限怎么设置，只要到时间了，都执行第一次
            ret = now - startTime >= interval ? rt : 0;
        }
        else
        {
            // 是递增1长度 或者 已执行，但没达到上限
            ret = (lastRun == 0 ? now - startTime >= timeout : now - lastRun >= timeout) ? rt : 0;
        }

        // 到期执行时记录本次时间并累加执行次数
        if (ret == 1)
        {
            // With startTime 1000, interval 1 and timeout 500: now 1001 fires and sets lastRun
            // 1001, now 1400 gives 0, now 1501 fires again.
            lastRun = now;
            count += 1;
        }

        return ret;
    }

    /**
     * 重置时间戳
     */
    public void reset()
    {
        startTime = System.currentTimeMillis();
        count = 0;
        lastRun = 0;
    }

    /**
     * 执行任务回调
     * @param now
     */
    public void fire(long now)
    {
        if (listener == null)
        {
            return;
        }

        listener.onExpired(key, payload, now);
    }
}
