/*
 * Runs a background thread that sends message 1 to a Handler every interval milliseconds while
 * Enabled is true, after an optional startup delay. start sets IsRunning; onResume enables firing
 * and onPause disables it; Stop ends the loop. Enabled begins false, so nothing fires until
 * onResume is called.
 */
package com.selronex.common;

import android.os.Handler;

public class MyTimer extends Thread {
    public boolean Enabled = false;
    public boolean IsRunning = false;
    private int interval = 0;
    private int beforeInterval = 0;
    private Handler callback;
    private int elapsed = 0;

    public MyTimer(int _beforeInterval, int _interval, Handler taskCallback) {
        beforeInterval = _beforeInterval;
        interval = _interval;
        callback = taskCallback;
    }
    public MyTimer(int _interval, Handler taskCallback) {
        this(0, _interval, taskCallback);
    }

    @Override
    public void run() {
        //线程刚启动
        if (beforeInterval > 0) {
            try {
                Thread.sleep(beforeInterval);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }

        //线程循环检测，
        while (IsRunning) {
            if (Enabled && elapsed >= interval) {
                elapsed = 0;
                if (callback != null) {
                    callback.sendEmptyMessage(1);
                    // An interval of 0 fires once and then ends the thread.
                    if (interval == 0) {
                        return;
                    }
                }
            }
            try {
                Thread.sleep(10);
                // Time advances in 10 ms steps, so an interval of 25 fires after 30 ms.
                elapsed += 10;
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public synchronized void start() {
        IsRunning = true;
        super.start();
    }

    public void onPause() {
        Enabled = false;
    }

    public void onResume() {
        Enabled = true;
    }

    public void Stop() {
        IsRunning = false;
    }
}
