/*
 * Drives USB audio input devices through the native uacMic* calls, keyed by the device name that
 * UsbManager reports. start stores the requested sample rate and channel count in a Device entry
 * in openedDevice. It then connects at once when permission is already held, or asks for
 * permission and leaves the connection to the broadcast receiver. processConnect opens the USB
 * connection, hands its file descriptor plus the bus and device numbers to uacMicOpen, then starts
 * capture. stop and stopAll release the native handle and the connection and report each stopped
 * input. terminate marks the instance destroyed so later broadcasts and connects are ignored, then
 * unregisters the receiver and ends the native side.
 */
package com.cyvabex.cloud.zmf;

import android.annotation.SuppressLint;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbManager;
import android.os.Build;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

@SuppressLint("NewApi")
class UACMic {
    /**
     * uacMicInit and uacMicTerm are static and cover the native layer as a whole; the per-device
     * calls take the handle returned by uacMicOpen, where 0 is treated as a failed open.
     */
    public static native int uacMicInit(String path, int flags);
    public static native int uacMicTerm();
    private static native long uacMicOpen(int vid, int pid, int fd, int busnum, int devnum, String devstr);
    private static native int uacMicStart(long handle, int iSampleRateHz, int iChannels);
    private static native int uacMicStop(long handle);
    private static native int uacMicClose(long handle);

    private final UsbManager mUsbManager;
    /**
     * Appending this instance's hashCode makes the permission action unique per instance, so the
     * receiver only reacts to grants this instance requested.
     */
    private final String ACTION_USB_PERMISSION = ACTION_USB_PERMISSION_BASE + hashCode();
    /**
     * Only devices whose class and subclass equal these two values are listed by getDeviceList.
     */
    private final int mDeviceClass = 239;;
    private final int mDeviceSubClass = 2;;
    /**
     * Handles permission results and detach notices for devices in openedDevice; any exception
     * thrown inside is swallowed so it cannot escape onReceive.
     */
    private final BroadcastReceiver mUsbReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if(destroyed) return;
            try {
                final String action = intent.getAction();
                if (ACTION_USB_PERMISSION.equals(action)) {
                    synchronized (UACMic.this) {
                        final UsbDevice device = intent.getParcelableExtra(UsbManager.EXTRA_DEVICE);

                        // A grant connects the entry that start already stored; a failure is
                        // reported only if that entry is still present, and the entry is left in
                        // the map.
                        if (intent.getBooleanExtra(UsbManager.EXTRA_PERMISSION_GRANTED, false)) {
                            if (device != null) {
                                int ret = processConnect(device);
                                if (ret != 0 && openedDevice.containsKey(device.getDeviceName())) {
                                    Zmf.audioErrorOccurred("input " + device.getDeviceName() + ": failed to start usb mic", ret);
                                }
                            }
                        } else {
                            // A denial removes the pending entry through stop, which also reports
                            // the input as stopped, before the permission error is raised.
                            processCancel(device);
                            Zmf.audioErrorOccurred("input usb: failed to request usb permission", 12500);
                        }
                    }
                }
                else if (UsbManager.ACTION_USB_DEVICE_ATTACHED.equals(action)) {
                    final UsbDevice device = intent.getParcelableExtra(UsbManager.EXTRA_DEVICE);
                }
                else if (UsbManager.ACTION_USB_DEVICE_DETACHED.equals(action)) {
                    final UsbDevice device = intent.getParcelableExtra(UsbManager.EXTRA_DEVICE);
                    // A detach only raises an error for devices this instance has open; it does
                    // not stop or remove them here.
                    if(device != null) {
                        String devname = device.getDeviceName();
                        Device dev = openedDevice.get(devname);
                        if(dev != null) {
                            Zmf.audioErrorOccurred("input " + devname + ":USB mic detached", 12501);
                        }
                    }
                }
            } catch(Exception e) {}
        }
    };

    private static final String ACTION_USB_PERMISSION_BASE = "com.zenrimex.USB_PERMISSION.";

    /**
     * Set by terminate and read by the receiver and by processConnect, which may run on other
     * threads, hence volatile.
     */
    private volatile boolean destroyed;
    private Context mAppCtx;
    private PendingIntent mPermissionIntent = null;

    /**
     * Per-device state: start fills the sample rate and channel count, processConnect fills the
     * connection and native handle; a handle of 0 means there is nothing native to release.
     */
    public class Device {
        public UsbDeviceConnection mConnection;
        public long handle;
        public int iSampleRateHz;
        public int iChannels;
    }
    /**
     * Keyed by UsbDevice.getDeviceName; an entry exists from start until stop, including while a
     * permission request is pending.
     */
    HashMap<String, Device> openedDevice = new HashMap<String, Device>();

    public UACMic(Context appctx) {
        mUsbManager = (UsbManager)appctx.getSystemService(Context.USB_SERVICE);
        // From API 31 a PendingIntent must declare its mutability; it is mutable so the system can
        // add the device and grant extras to the broadcast.
        if(Build.VERSION.SDK_INT >= 31) {
            mPermissionIntent = PendingIntent.getBroadcast(appctx, 0, new Intent(ACTION_USB_PERMISSION), PendingIntent.FLAG_MUTABLE);
        } else {
            mPermissionIntent = PendingIntent.getBroadcast(appctx, 0, new Intent(ACTION_USB_PERMISSION), 0);
        }
        final IntentFilter filter = new IntentFilter(ACTION_USB_PERMISSION);
        filter.addAction(UsbManager.ACTION_USB_DEVICE_DETACHED);
        // Registered on the context passed in, which terminate later uses to unregister.
        appctx.registerReceiver(mUsbReceiver, filter, null, null);
        mAppCtx = appctx;
        destroyed = false;
    }

    /**
     * The strict list is used for counting and naming devices.
     */
    private List<UsbDevice> getDeviceList() {
        return getDeviceList(true);
    }

    private void processCancel(UsbDevice device) {
        if(device != null) {
            this.stop(device.getDeviceName());
        }
    }

    /**
     * Returns -1 when destroyed, when start stored no entry, when the name cannot be split into
     * enough parts, or when the connection or native open fails; otherwise it returns
     * uacMicStart's result.
     */
    private int processConnect(UsbDevice device) {
        if(destroyed) return -1;

        Device d = openedDevice.get(device.getDeviceName());
        if(d == null) return -1;

        String devname = device.getDeviceName();
        String[] v = null;
        // A name such as /dev/bus/usb/001/002 splits into six parts, and the last two give busnum
        // 1 and devnum 2.
        if (!TextUtils.isEmpty(devname)) v = devname.split("/");
        if ((v != null) && (v.length > 2))
        {
            final StringBuilder sb = new StringBuilder(v[0]);
            for (int i = 1; i < v.length - 2; i++)
            {
                sb.append("/").append(v[i]);
            }
            final int busnum = Integer.parseInt(v[v.length - 2]);
            final int devnum = Integer.parseInt(v[v.length - 1]);
            // The connection is stored in the entry before the native open, so stop can close it
            // even when uacMicOpen returns 0.
            d.mConnection = mUsbManager.openDevice(device);
            if(d.mConnection == null) {
                ZmfAudio.logError("failed to open usb connection " + device.getDeviceName());
                return -1;
            }
            {
                // The native side receives the already opened file descriptor together with the
                // parsed bus and device numbers.
                d.handle = uacMicOpen(device.getVendorId(), device.getProductId(), d.mConnection.getFileDescriptor(), busnum, devnum, devname);
                if (d.handle != 0) {
                    return uacMicStart(d.handle, d.iSampleRateHz, d.iChannels);
                } else {
                    return -1;
                }
            }
        } else {
            ZmfAudio.logError("failed to open get usbfs " + device.getDeviceName());
            return -1;
        }
    }

    /**
     * Counts the strict list, rebuilt on each call.
     */
    public int getCount() {
        List<UsbDevice> deviceList = getDeviceList();
        return deviceList.size();
    }

    /**
     * Index i refers to the freshly built strict list; vst needs two slots, vst[0] gets the name
     * used as devstr by start and stop, and vst[1] gets the product name.
     */
    public int getName(int i, String[] vst) {
        List<UsbDevice> deviceList = getDeviceList();
        if(deviceList.size() > i) {
            UsbDevice device = deviceList.get(i);
            vst[0] = device.getDeviceName();
            vst[1] = device.getProductName();
            return 0;
        } else {
            return -1;
        }
    }

    /**
     * Returns -1 if devstr is already open or not found, -2 if the permission request throws, 0
     * while a permission request is pending, and otherwise the processConnect result.
     */
    public int start(String devstr, int iSampleRateHz, int iChannels) {
        Device d = openedDevice.get(devstr);
        if(d != null) {
            ZmfAudio.logError(devstr + " already opened.");
            return -1;
        }

        UsbDevice device = null;
        // The lookup uses the non-strict list, so start accepts any device of the listed class and
        // subclass, even one the strict list leaves out.
        List<UsbDevice> deviceList = getDeviceList(false);
        for(int i=0; i<deviceList.size(); i++) {
            if(deviceList.get(i).getDeviceName().equals(devstr)) {
                device = deviceList.get(i);
                break;
            }
        }
        if(device == null) {
            ZmfAudio.logError("can't find usb camera:" + devstr);
            return -1;
        }

        d = new Device();
        d.iSampleRateHz = iSampleRateHz;
        d.iChannels = iChannels;
        // The entry is stored before permission is asked, so the permission broadcast can find the
        // requested settings.
        openedDevice.put(device.getDeviceName(), d);

        if(!mUsbManager.hasPermission(device)) {
            try {
                mUsbManager.requestPermission(device, mPermissionIntent);
            } catch(Exception e) {
                ZmfAudio.logError("failed to request usb permission:" + devstr);
                this.processCancel(device);
                return -2;
            }
        } else {
            return this.processConnect(device);
        }

        // Reached only after a permission request has been sent; the outcome arrives later through
        // the receiver.
        return 0;
    }

    /**
     * Does nothing for a name that is not in openedDevice, and returns 0 in every case.
     */
    public int stop(String devstr) {
        Device d = openedDevice.get(devstr);
        if(d != null) {
            if(d.handle != 0) {
                // The native stream is stopped before its handle is closed, and both happen before
                // the USB connection underneath is closed.
                uacMicStop(d.handle);
                uacMicClose(d.handle);
            }
            if(d.mConnection != null) {
                d.mConnection.close();
            }
            openedDevice.remove(devstr);
            ZmfAudio.onInputDidStop(devstr);
        }
        return 0;
    }

    /**
     * Releases each entry in place and clears the map after the loop, because calling stop would
     * remove entries while they are being iterated.
     */
    public int stopAll() {
        Set<Map.Entry<String, Device>> set = openedDevice.entrySet();
        Iterator<Map.Entry<String, Device>> it = set.iterator();
        while(it.hasNext()) {
            Map.Entry<String, Device> entry = it.next();
            Device d = entry.getValue();
            if(d.handle != 0) {
                uacMicStop(d.handle);
                uacMicClose(d.handle);
            }
            if(d.mConnection != null) {
                d.mConnection.close();
            }
            ZmfAudio.onInputDidStop(entry.getKey());
        }
        openedDevice.clear();
        return 0;
    }

    /**
     * destroyed is set first so that broadcasts still arriving are ignored; the result of
     * uacMicTerm is returned.
     */
    public int terminate() {
        destroyed = true;
        mAppCtx.unregisterReceiver(mUsbReceiver);
        return uacMicTerm();
    }

    // ----------------------------------------------------------------------

    private List<UsbDevice> getDeviceList(boolean strict) {
        // Builds a fresh list on each call; in strict mode a device passes if it has any
        // interface, or if its product name contains webcam or camera, ignoring case.
        final List<UsbDevice> result = new ArrayList<UsbDevice>();

        final HashMap<String, UsbDevice> usb_devices = mUsbManager.getDeviceList();
        if(usb_devices != null) {
            final Iterator<UsbDevice> iterator = usb_devices.values().iterator();
            while (iterator.hasNext()) {
                final UsbDevice device = iterator.next();
                if ((device.getDeviceClass() == mDeviceClass)
                        && (device.getDeviceSubclass() == mDeviceSubClass)) {
                    if (!strict ||
                                // in strict mode accept devices that have interfaces
                            (device.getInterfaceCount() > 0)
                                // or devices named as a webcam or camera
                            || device.getProductName().toLowerCase().contains("webcam")
                            || device.getProductName().toLowerCase().contains("camera")
                        ) {
                        result.add(device);
                    }
                }
            }
        }

        return result;
    }
}
