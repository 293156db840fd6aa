/*
 * Runs one unit of work on a daemon thread and tracks whether it has started and finished. run
 * invokes the supplied Callback with callbackArg, or this object's own call when none was given,
 * between optional start and end handlers. Both state flags are read and written under one
 * ReentrantLock, so isStarted, isFinished and join see the worker thread's updates.
 */
package org.dalneza;

import java.util.concurrent.locks.ReentrantLock;

public class BackgroundTask implements Runnable, Callback
{
	/**
	 * 标识
	 */
    protected String tag = IdFactory.generateId();

	/**
	 * 用于控制任务开始与结束
	 */
	private Thread thread;

	/**
	 * 任务是否已经开始
	 */
	private boolean started;

	/**
	 * 任务是否已经结束
	 */
	private boolean finished;

	/**
	 * 生成该任务的所有者
	 */
	protected Callback callback;

	/**
	 * 所有者存储的数据
	 */
    protected Object callbackArg;

	/**
	 * 当任务开始时的handler
	 */
	protected EventHandler startListener;

	/**
	 * 传递给任务开始时的handler 的参数
	 */
    protected Object startArg;

	/**
	 * 当任务结束时的handler
	 */
	protected EventHandler endListener;

	/**
	 * 传递给任务结束时的handler 的参数
	 */
    protected Object endArg;

	/**
	 * 简单锁
	 */
	private ReentrantLock lock;

	/**
	 * 构造一个任务
	 */
	public BackgroundTask()
	{
		this(null, null);
	}

	public BackgroundTask(Callback callback, Object callbackArg)
	{
		this.callback = callback;
        this.callbackArg = callbackArg;

        //工具
		lock = new ReentrantLock();

		//状态
		started = false;
		finished = false;
	}
	
	/**
	 * 真正的任务，不要重写该函数
	 */
	@Override
	public final void run()
	{
		// The task is marked started before the work runs, so a start call made after this point
		// returns without creating another thread.
		notifyStart();
		
		//执行任务
		(callback == null ? this : callback).call(callbackArg);
		
		notifyEnd();
	}
	
	/**
	 * 真正的任务回调函数
	 */
	@Override
    public void call(Object arg)
	{
		Diagnostics.log("please overwrite onRunnerCallback for EtRunner");
	}
	
	/**
	 * 任务启动
	 */
	public void start()
	{
		if(isStarted()) return;
		
		thread = new Thread(this);
		// A daemon thread does not keep the JVM alive, so work still running at exit is cut off.
		thread.setDaemon(true);
		thread.start(); //只是启动了任务
	}
	
	/**
	 * join
	 */
	public void join()
	{
		if(!isStarted()) return;
		//是否已经结束啦
		if(isFinished()) return;
		//这家伙压根没启动呀
		if(thread == null) return;

		try
		{
			// Joining its own thread would wait forever, so a join made from inside the task
			// returns at once; threads are matched by name.
			if(Thread.currentThread().getName().equals(thread.getName()))
			{
				return;
			}
			thread.join(); //在需要一起走时调用
			Thread.sleep(1);
			return;
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}
	
	protected void notifyStart()
	{
		lock.lock();
		started = true;
		lock.unlock();
		if(startListener != null) startListener.handle(startArg);
	}
	
	protected void notifyEnd()
	{
		// The end handler runs before finished is set, so isFinished turns true only after the
		// handler returns.
		if(endListener != null) endListener.handle(endArg);
		
		lock.lock();
		finished = true;
		lock.unlock();
	}
	
	public boolean isStarted()
	{
		boolean rs = false;
		lock.lock();
		rs = started;
		lock.unlock();
		return rs;
	}
	
	public boolean isFinished()
	{
		boolean rs = false;
		lock.lock();
		rs = finished;
		lock.unlock();
		return rs;
	}
}
