package com.selronex.business;

import com.selronex.listener.IOnSecondListener;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.CopyOnWriteArrayList;

/* 统一计时器
 * **/
public class UnifiedTimers {
	private Timer _theTimer = null;// 定时器
	public List<IOnSecondListener> _oneSecondEvent;
	public UnifiedTimers()// 构造方法
	{
		// A daemon timer: first tick after 1000 ms, then every 1000 ms. Listeners run on the
		// timer's thread; a tick goes over a snapshot of the list, so listeners may be added or
		// removed meanwhile, from any thread or from inside OneSecond.
		this._theTimer = new Timer(true);
		this._theTimer.schedule(new TimerTask() { 
            @Override  
            public void run(){
            	//秒事件
            	if(UnifiedTimers.this._oneSecondEvent != null && UnifiedTimers.this._oneSecondEvent.size()>0){
        			for (IOnSecondListener item : UnifiedTimers.this._oneSecondEvent) {
        				item.OneSecond();
        			}
        		}
            } 
        }, 1000,1000 );
	}
	/**
	 * Safe to call twice. A cancelled timer can't restart, so a new instance is needed.
	 */
	public void StopTimer()
	{
		if(this._theTimer!=null)
        {
            this._theTimer.cancel();
            this._theTimer =null;
        }
	}
	public void addOnSecondEvent(IOnSecondListener listener) { 
        if(listener!=null)  
        {
        	// Duplicates are kept; a listener added twice fires twice per tick.
        	if(this._oneSecondEvent==null) this._oneSecondEvent = new CopyOnWriteArrayList<IOnSecondListener>(); 
        	this._oneSecondEvent.add(listener);
        } 
    } 
	public void removeOnSecondEvent(IOnSecondListener listener) { 
        if(listener!=null && this._oneSecondEvent!=null && this._oneSecondEvent.size()>0)  
        {
        	for (IOnSecondListener item : this._oneSecondEvent)
        	{
        		// Matches by identity and removes every copy.
        		if(item==listener) this._oneSecondEvent.remove(item);
        	}
        } 
    } 

}
