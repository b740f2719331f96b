/*
 * Single-instance front end for the device link. startCollector picks a reader (Bluetooth LE,
 * classic Bluetooth, Wi-Fi or serial port) from the device's settings, subscribes two internal
 * relays to it and starts reading. Each realtime signal and notification from the reader is then
 * passed, in registration order, to the listener lists here. Calling startCollector while a reader
 * is active tears that reader down first, and stopCollector unsubscribes, stops and disconnects
 * it.
 */
package com.selronex.controller;

import android.content.pm.PackageManager;

import com.selronex.common.ApplicationCache;
import com.selronex.entity.EvaluateDevice;
import com.selronex.entity.NotifycationInfo;
import com.selronex.eventargs.SignalEventArgs;
import com.selronex.listener.INotifycationListener;
import com.selronex.listener.ISignalCollect;
import com.selronex.listener.ISignalEventListener;
import com.selronex.unitl.signal.BlueToothConnect;
import com.selronex.unitl.signal.Bluetooth;
import com.selronex.unitl.signal.SerialPort;
import com.selronex.unitl.signal.Wifi;

import java.util.ArrayList;
import java.util.List;

/**
 * 驾培数据采集
 *
 */
public class SignalCollector {
    private static SignalCollector _Unitl = null;
    private ISignalCollect _Collect;
    private List<INotifycationListener> lstNotifycation;

    /**
     * Relay attached to whichever reader is active, so outside listeners stay registered when the
     * reader changes.
     */
    private ISignalEventListener SingalCollector_RTSingalEvent = new ISignalEventListener() {

        @Override
        public void RTSignalEvent(SignalEventArgs arg) {
            RefreshRTSignal(arg);
        }
    };

    private INotifycationListener Notifycation_Event = new INotifycationListener() {

        @Override
        public void NotifycationEvent(NotifycationInfo arg) {
            RefreshNotfycation(arg);

        }
    };

    public void SetINotifycationListener(INotifycationListener listener) {
        if (lstNotifycation == null) {
            lstNotifycation = new ArrayList<INotifycationListener>();
        }
        lstNotifycation.add(listener);
    }

    public void ReMoveINotifycationListener(INotifycationListener listener) {
        if (lstNotifycation != null && lstNotifycation.contains(listener)) {
            lstNotifycation.remove(listener);
        }
    }

    public void RefreshNotfycation(NotifycationInfo arg) {
        if (lstNotifycation != null) {
            for (INotifycationListener listener : lstNotifycation) {
                listener.NotifycationEvent(arg);
            }
        }
    }

    public List<ISignalEventListener> lstReader;

    /**
     * Duplicates are kept, so a listener added twice is called twice per signal.
     */
    public void addSignalEventListener(ISignalEventListener listener) {
        if (lstReader == null) {
            lstReader = new ArrayList<ISignalEventListener>();
        }
        lstReader.add(listener);
    }

    /**
     * Creates the list if absent so removal never meets null; removing an unregistered listener
     * changes nothing.
     */
    public void removeSignalEventListener(ISignalEventListener listener) {
        if (lstReader == null) {
            lstReader = new ArrayList<ISignalEventListener>();
        }
        lstReader.remove(listener);
    }

    /**
     * 实时数据更新
     *
     * @param arg
     */
    public void RefreshRTSignal(SignalEventArgs arg) {
        // Listeners run in the order they were added, e.g. Interaction's display listener before
        // its GPS matching listener.
        if (lstReader != null && lstReader.size() > 0) {
            for (ISignalEventListener item : lstReader) {
                item.RTSignalEvent(arg);
            }
        }
    }

    public static SignalCollector getInstantiation() {
        if (_Unitl == null) {
            _Unitl = new SignalCollector();
        }
        return _Unitl;
    }

    public void startCollector(EvaluateDevice device) {
        if (_Collect == null) {
            // A null DC counts as Bluetooth; LE is used only when the platform reports the LE
            // feature and DH is exactly "4.0", otherwise classic Bluetooth.
            if (device.DC == null || device.DC.equals("bluetooth")) {
                if (ApplicationCache.Context.getPackageManager()
                        .hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)
                        && device.DH != null
                        && device.DH.equals("4.0")) {
                    _Collect = BlueToothConnect.GetInstance(ApplicationCache.Context);
                } else {
                    _Collect = Bluetooth.getInstantiation();
                }
            } else if (device.DC.equals("wifi")) {
                _Collect = Wifi.getInstantiation(ApplicationCache.Context);
            } else if (device.DC.equals("seriport")) {
                _Collect = SerialPort.getInstantiation(ApplicationCache.Context);
            }
            // Relays are subscribed before startRead so the first data read is delivered.
            _Collect.addSignalEventListener(SingalCollector_RTSingalEvent);
            _Collect.addNotifycationListener(Notifycation_Event);
            _Collect.startRead(device);
        } else {
            // Relays are detached before stopping so the closing reader's last events reach no
            // listeners; the new reader is then chosen exactly as in the first branch.
            _Collect.removeSignalEventListener(SingalCollector_RTSingalEvent);
            _Collect.removeNotifycationListener(Notifycation_Event);
            _Collect.stopRead();
            _Collect.disconnect();
            _Collect = null;
            if (device.DC == null || device.DC.equals("bluetooth")) {
                if (ApplicationCache.Context.getPackageManager()
                        .hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)
                        && device.DH != null
                        && device.DH.equals("4.0")) {
                    _Collect = BlueToothConnect.GetInstance(ApplicationCache.Context);
                } else {
                    _Collect = Bluetooth.getInstantiation();
                }
            } else if (device.DC.equals("wifi")) {
                _Collect = Wifi.getInstantiation(ApplicationCache.Context);
            } else if (device.DC.equals("seriport")) {
                _Collect = SerialPort.getInstantiation(ApplicationCache.Context);
            }
            _Collect.addSignalEventListener(SingalCollector_RTSingalEvent);
            _Collect.addNotifycationListener(Notifycation_Event);
            _Collect.startRead(device);
        }
    }

    /**
     * 关闭数据读取
     */
    public void stopCollector() {
        // Does nothing when no reader is active; clearing _Collect makes the next startCollector
        // take the fresh-start branch.
        if (_Collect != null) {
            _Collect.removeSignalEventListener(SingalCollector_RTSingalEvent);
            _Collect.removeNotifycationListener(Notifycation_Event);
            _Collect.stopRead();
            _Collect.disconnect();
            _Collect = null;
        }

    }
}
