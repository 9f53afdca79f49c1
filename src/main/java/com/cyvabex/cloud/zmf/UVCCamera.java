/*
 * Captures video from USB cameras as a VideoCapture implementation by passing an opened USB
 * connection to the native uvcCam* calls. start saves the width, height and frame rate in a Device
 * entry keyed by device name. It then connects at once when permission is held, or requests
 * permission and finishes the connection in the broadcast receiver. processConnect opens the
 * connection, parses the bus and device numbers from the name, and opens a native handle using the
 * H.264 choice last set by effect, then starts capture. If the connect fails after a grant, the
 * entry is torn down through stop. Facing and rotation requests are refused, and orientation is
 * reported as fixed values.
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

import org.json.JSONObject;

@SuppressLint("NewApi")
class UVCCamera extends VideoCapture {
    /**
     * uvcCamOpen takes the connection's file descriptor and an H.264 flag; a returned handle of 0
     * is treated as a failure.
     */
    public static native int uvcCamInit(String path, int flags);
    public static native int uvcCamTerm();
    private static native long uvcCamOpen(int vid, int pid, int fd, int busnum, int devnum, String devstr, int h264);
    private static native int uvcCamStart(long handle, int width, int height, int fps);
    private static native int uvcCamStop(long handle);
    private static native int uvcCamClose(long handle);
    
    private final UsbManager mUsbManager;
    /**
     * The hashCode suffix gives each instance its own permission action, so grants meant for one
     * instance do not reach another.
     */
    private final String ACTION_USB_PERMISSION = ACTION_USB_PERMISSION_BASE + hashCode();
    private final int mDeviceClass = 239;;
    private final int mDeviceSubClass = 2;;
    /**
     * Set by effect and read only when a device is opened, so a change applies to later connects
     * and not to running captures.
     */
    private int mCaptureH264 = 0;
    /**
     * Reacts to permission results and detach notices; exceptions inside are swallowed.
     */
    private final BroadcastReceiver mUsbReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if(destroyed) return;
            try {
                final String action = intent.getAction();
                if (ACTION_USB_PERMISSION.equals(action)) {
                    synchronized (UVCCamera.this) {
                        final UsbDevice device = intent.getParcelableExtra(UsbManager.EXTRA_DEVICE);
                        
                        if (intent.getBooleanExtra(UsbManager.EXTRA_PERMISSION_GRANTED, false)) {
                            // A grant connects the stored entry; if that fails, the entry is
                            // removed through stop, which also reports the capture as stopped.
                            if (device != null && processConnect(device) != 0) {
                                processCancel(device);
                            }
                        } else {
                            // A denial removes the pending entry through stop before the
                            // permission error is reported.
                            processCancel(device);
                            ZmfVideo.onErrorOccurred("{\"type\":\"Camera\",\"detail\":\"failed to request usb permission\"}", 12500);
                        }
                    }
                }
                else if (UsbManager.ACTION_USB_DEVICE_ATTACHED.equals(action)) {
                    final UsbDevice device = intent.getParcelableExtra(UsbManager.EXTRA_DEVICE);
                }
                else if (UsbManager.ACTION_USB_DEVICE_DETACHED.equals(action)) {
                    final UsbDevice device = intent.getParcelableExtra(UsbManager.EXTRA_DEVICE);
                    // A detach of an open camera is only reported; the entry stays until stop or
                    // stopAll.
                    if(device != null) {
                        String devname = device.getDeviceName();
                        Device dev = openedDevice.get(devname);
                        if(dev != null) {
                            ZmfVideo.onErrorOccurred("{\"type\":\"Camera\",\"detail\":\"camera " + devname + " USB camera detached\"}", 12501);
                        }
                    }
                }
			} catch(Exception e) {}
        }
    };
    
    private static final String ACTION_USB_PERMISSION_BASE = "com.zenrimex.USB_PERMISSION.";
    
    /**
     * Set by terminate and checked by the receiver and by processConnect.
     */
    private volatile boolean destroyed;
    private Context mAppCtx;
    private PendingIntent mPermissionIntent = null;
    
    /**
     * Per-device state: start fills the size and frame rate, processConnect fills the connection
     * and handle; a handle of 0 skips the native release calls.
     */
    public class Device {
        public UsbDeviceConnection mConnection;
        public long handle;
        public int mWidth;
        public int mHeight;
        public int mFps;
    }
    /**
     * Keyed by device name from start until stop, including while a permission request is pending.
     */
    HashMap<String, Device> openedDevice = new HashMap<String, Device>();
    
    public UVCCamera(Context appctx) {
        super(appctx);
        mUsbManager = (UsbManager)appctx.getSystemService(Context.USB_SERVICE);
        // API 31 and above require an explicit mutability flag; it is mutable so the system can
        // attach the device and grant extras.
        if(Build.VERSION.SDK_INT >= 31) {
            mPermissionIntent = PendingIntent.getBroadcast(appctx, 0, new Intent(ACTION_USB_PERMISSION), PendingIntent.FLAG_MUTABLE);
        } else {
            mPermissionIntent = PendingIntent.getBroadcast(appctx, 0, new Intent(ACTION_USB_PERMISSION), 0);
        }
        final IntentFilter filter = new IntentFilter(ACTION_USB_PERMISSION);
        filter.addAction(UsbManager.ACTION_USB_DEVICE_DETACHED);
        appctx.registerReceiver(mUsbReceiver, filter, null, null);
        mAppCtx = appctx;
        destroyed = false;
    }

    /**
     * The strict list backs getCount, getIndexById and getName, so their indexes agree with each
     * other.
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
     * Returns -1 when destroyed, when there is no stored entry, on an unparseable name, or when
     * the connection or native open fails; otherwise it returns uvcCamStart's result.
     */
    private int processConnect(UsbDevice device) {
        if(destroyed) return -1;
        
        Device d = openedDevice.get(device.getDeviceName());
        if(d == null) return -1;
        
        String devname = device.getDeviceName();
        String[] v = null;
        // For a name such as /dev/bus/usb/003/005, the split yields busnum 3 and devnum 5 from the
        // last two parts.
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
            // The connection is kept in the entry before the native open, so stop closes it even
            // if uvcCamOpen fails.
            d.mConnection = mUsbManager.openDevice(device);
            if(d.mConnection == null) {
                ZmfVideo.logError("failed to open usb connection " + device.getDeviceName());
                return -1;
            }
            {
                // mCaptureH264 is read here at connect time, which can come later than start when
                // permission was pending.
                d.handle = uvcCamOpen(device.getVendorId(), device.getProductId(), d.mConnection.getFileDescriptor(), busnum, devnum, devname, mCaptureH264);
                if (d.handle != 0) {
                    return uvcCamStart(d.handle, d.mWidth, d.mHeight, d.mFps);
                } else {
                    return -1;
                }
            }
        } else {
            ZmfVideo.logError("failed to open get usbfs " + device.getDeviceName());
            return -1;
        }
    }

    /**
     * Only bit 0x40 of type is read: type 0x41 sets mCaptureH264 to 1 and type 0x01 sets it to 0;
     * info and objs are ignored, and 0 is always returned.
     */
    @Override
    public int effect(int type, JSONObject info, Object[] objs) {
        // format
        if((type & 0x40) != 0) {
            mCaptureH264 = 1;
        } else {
            mCaptureH264 = 0;
        }
        return 0;
    }

    /**
     * Returns null for every device.
     */
    @Override
    public int[] getCamParam(String devstr) {
        return null;
    }
    
    @Override
    public int getCount() {
        List<UsbDevice> deviceList = getDeviceList();
        return deviceList.size();
    }

    /**
     * Returns the position in the strict list, or -1; getOrient uses it to check that the device
     * is listed.
     */
    @Override
    public int getIndexById(String devstr) {
        List<UsbDevice> deviceList = getDeviceList();
        for(int i=0; i<deviceList.size(); i++) {
            if(deviceList.get(i).getDeviceName().equals(devstr)) {
                return i;
            }
        }
        return -1;
    }
    
    /**
     * vst needs two slots: vst[0] gets the name that start and stop take as devstr, and vst[1]
     * gets the product name.
     */
    @Override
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
     * For any device in the strict list, writes the fixed values 2, 0 and 0 into iFacing, so
     * iFacing needs three slots; otherwise returns -1.
     */
    @Override
    public int getOrient(String devstr, int[] iFacing) {
        if(getIndexById(devstr) < 0) return -1;
        iFacing[0] = 2;
        iFacing[1] = 0;
        iFacing[2] = 0;
        return 0;
    }
    
    /**
     * Returns -1 if already open or not found, -2 if the permission request throws, 0 while
     * permission is pending, and otherwise the processConnect result.
     */
    @Override
    public int start(String devstr, int mWidth, int mHeight, int mFps) {
        Device d = openedDevice.get(devstr);
        if(d != null) {
            ZmfVideo.logError(devstr + " already opened.");
            return -1;
        }
        
        UsbDevice device = null;
        // The non-strict list lets start open any device of the listed class and subclass,
        // including ones the strict list omits.
        List<UsbDevice> deviceList = getDeviceList(false);
        for(int i=0; i<deviceList.size(); i++) {
            if(deviceList.get(i).getDeviceName().equals(devstr)) {
                device = deviceList.get(i);
            }
        }
        if(device == null) {
            ZmfVideo.logError("can't find usb camera:" + devstr);
            return -1;
        }
        
        d = new Device();
        d.mWidth = mWidth;
        d.mHeight = mHeight;
        d.mFps = mFps;
        // The entry is stored before permission is asked, so the receiver can find the requested
        // size and frame rate.
        openedDevice.put(device.getDeviceName(), d);
        
        if(!mUsbManager.hasPermission(device)) {
            try {
                mUsbManager.requestPermission(device, mPermissionIntent);
            } catch(Exception e) {
                ZmfVideo.logError("failed to request usb permission:" + devstr);
                this.processCancel(device);
                return -2;
            }
        } else {
            return this.processConnect(device);
        }
        
        // Reached only after a permission request was sent; the result arrives through the
        // receiver.
        return 0;
    }
    
    /**
     * Ignores names that are not open and returns 0 in every case; the native stream is stopped
     * and closed before the USB connection.
     */
    @Override
    public int stop(String devstr) {
        Device d = openedDevice.get(devstr);
        if(d != null) {
            if(d.handle != 0) {
                uvcCamStop(d.handle);
                uvcCamClose(d.handle);
            }
            if(d.mConnection != null) {
                d.mConnection.close();
            }
            openedDevice.remove(devstr);
            ZmfVideo.onCaptureDidStop(devstr);
        }
        return 0;
    }
    
    /**
     * Releases each entry in place and clears the map afterwards, because calling stop inside the
     * loop would remove entries during the iteration.
     */
    @Override
    public int stopAll() {
        Set<Map.Entry<String, Device>> set = openedDevice.entrySet();
        Iterator<Map.Entry<String, Device>> it = set.iterator();
        while(it.hasNext()) {
            Map.Entry<String, Device> entry = it.next();
            Device d = entry.getValue();
            if(d.handle != 0) {
                uvcCamStop(d.handle);
                uvcCamClose(d.handle);
            }
            if(d.mConnection != null) {
                d.mConnection.close();
            }
            ZmfVideo.onCaptureDidStop(entry.getKey());
        }
        openedDevice.clear();
        return 0;
    }
    
    /**
     * destroyed is set before unregistering, so broadcasts in flight are ignored and later
     * processConnect calls return -1.
     */
    @Override
    public void teminate() {
        destroyed = true;
        mAppCtx.unregisterReceiver(mUsbReceiver);
    }

    /**
     * Facing changes are refused with -1 for every device.
     */
    @Override
    public int face(String devstr, int iRot) {
        return -1;
    }

    /**
     * Rotation is refused with -1 for every device.
     */
    @Override
    public int rotate(String devstr, int iRot) {
        return -1;
    }

    /**
     * No device is reported as a front camera.
     */
    @Override
    public String getCaptureFront() {
        return null;
    }

    /**
     * No device is reported as a back camera.
     */
    @Override
    public String getCaptureBack() {
        return null;
    }

    // ----------------------------------------------------------------------
           
    private List<UsbDevice> getDeviceList(boolean strict) {
        // Builds a new list each call; in strict mode a device passes if it has any interface, or
        // if its product name contains webcam or camera, ignoring case.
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
