package org.dalneza;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.locks.ReentrantLock;

/**
 * 定时任务管理器
 */
public class CacheManager implements Callback
{
	/**
	 * The worker runs runLoop on its own daemon thread, with this manager as its callback.
	 */
	private BackgroundTask worker = new BackgroundTask(this, null);
	// register runs on the caller's thread while the worker walks and removes entries.
	private Map<String, CacheTask> entries = new ConcurrentHashMap<String, CacheTask>();
	private ReentrantLock stateLock = new ReentrantLock();
	private ReentrantLock entriesLock = new ReentrantLock();
	private boolean running = false;

	
	@Override
	public void call(Object arg)
	{
		runLoop();
	}
	
	private void runLoop()
	{
		while(isRunning())
		{
			long now = Clock.now();

			// Iterating over a key snapshot lets entries.remove run inside the loop without
			// changing the list being walked.
			List<String> ks = MapUtil.keyList(entries);
			if(ks != null)
			{
				for(String key : ks)
				{
					CacheTask ctask = entries.get(key);
					if(ctask == null)
					{
						continue;
					}
						
					int ret = ctask.check(now);
					if(ret == 1)
					{
						// 到期了，执行任务
						ctask.fire(now);
					}
					else if(ret == 2)
					{
						// 删除
						entries.remove(key);
					}
				}
			}
			
			// 休息一下，不然很消耗CPU.
			Diagnostics.sleep(1);
		}
	}
	
	public boolean isRunning()
	{
		// Read under stateLock, the lock start and stop write the flag under, so the worker sees
		// a stop.
		boolean rs = false;
		
		stateLock.lock();
		rs = running;
		stateLock.unlock();
		
		return rs;
	}
	
    public void register(ExpiryListener listener, String key, Object payload, long timeout)
    {
    	CacheTask ctask = new CacheTask(listener, key, payload, timeout);
    	ctask.reset();
    	// With an interval of 1 ms, the first expiry fires about 1 ms after register, and later
    	// ones every timeout ms.
    	ctask.setInterval(1);
    	
    	entriesLock.lock();
    	// Registering an existing key replaces its task and restarts that task's timing.
    	entries.put(key, ctask);
    	entriesLock.unlock();
    }

	public void start()
	{		
		if(isRunning())
		{
			return;
		}
		
		stateLock.lock();
		running = true;
		stateLock.unlock();
		worker.start();
	}
	
	public void stop()
	{
		if(!isRunning())
		{
			return;
		}
		
		stateLock.lock();
		running = false;
		stateLock.unlock();

		// Blocks until runLoop sees running as false, which can take up to about one sleep period.
		worker.join();
		// A BackgroundTask runs once, so a later start needs a new worker.
		worker = new BackgroundTask(this, null);
	}
}
