/*
 * Picks a camera capture backend and answers device queries through the legacy Camera API and
 * DeviceFilter. The static factories return a concrete capture: the legacy view, Camera2, CameraX,
 * UVC, or a native driver when the library traits name it. Cameras are addressed by string ids of
 * the form "Camera@<index>", and each lookup by id walks the camera indices again to map the id
 * back to an index. The constructor records a back and a front id into ZmfVideo, and getCamParam
 * caches each camera's capability list in _param after the first query. Subclasses implement
 * start, stop, rotate and effect, while the flash, focus, zoom and exposure hooks here return -1
 * or 0 unless overridden.
 */
package com.cyvabex.cloud.zmf;

import android.content.Context;
import android.hardware.Camera;
import android.os.Build;
import android.view.SurfaceHolder;

import java.util.List;

import org.json.JSONObject;

public abstract class VideoCapture
{
	/**
	 * Camera indices handed to getCamParam must stay below this bound, since _param is sized by
	 * it.
	 */
	static final int				MAX_CAMERA_NUM = 16;
	/**
	 * Static, so one holder is shared by every instance and replaced through setPreviewDisplay.
	 */
	static SurfaceHolder			_previewHolder;
	/**
	 * Holds width, height and fps triples for each camera index; a slot stays null until
	 * getCamParam fills it.
	 */
	int[][]							_param;
	
	public VideoCapture(Context app)
	{
		_param = new int[MAX_CAMERA_NUM][];
		
		try {
			// The last back-facing camera wins CAPTURE_BACK and the last other one wins
			// CAPTURE_FRONT; with camera 0 facing back and camera 1 facing front they become
			// "Camera@0" and "Camera@1".
			for (int i = 0; i < Camera.getNumberOfCameras(); i++) {
				android.hardware.Camera.CameraInfo cameraInfo = DeviceFilter.getCameraInfo(i);
				if (cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_BACK)
					ZmfVideo.CAPTURE_BACK = getCameraId(i);
				else
					ZmfVideo.CAPTURE_FRONT = getCameraId(i);
			}
		} catch (Exception e) {		
			// A failure is only logged, so construction still succeeds and the ZmfVideo ids keep
			// their earlier values.
			e.printStackTrace();
			ZmfVideo.logError("getNumberOfCameras failed");
		}
	}

	public static VideoCapture createCamera1(Context app)
	{
		// Passes false, so this factory never takes the newer API path that create can choose.
		return new CamView(app, false);
	}
	
	public static VideoCapture createCamera2(Context app)
	{
		return new Cam2View(app);
	}

	public static VideoCapture createCameraX(Context app)
	{
		return new CamXView(app);
	}

	public static VideoCapture createUVCCamera(Context app)
	{
		try {
			// The UVC backend is built only when native init returns 0; a non-zero result or an
			// exception ends in logging and null.
			if (UVCCamera.uvcCamInit(app.getApplicationInfo().nativeLibraryDir, Build.VERSION.SDK_INT) == 0)
				return new UVCCamera(app);
		} catch (Exception e) {		
			ZmfVideo.logError("createUVCCamera " + e.getMessage());
		}
		ZmfVideo.logError("can't support capture on this version:" + Build.VERSION.SDK_INT);
		return null;
	}
	
	public static VideoCapture create(Context app, boolean allowNewApi)
	{
		// Avoid these preview sizes on MI 3
		if (Build.MODEL.equals("MI 3")) {
			DeviceFilter.avoidPreviewSize(176, 144);
			DeviceFilter.avoidPreviewSize(352, 288);
			DeviceFilter.avoidPreviewSize(704, 576);
			DeviceFilter.avoidPreviewSize(720, 576);
		}
		// The native driver is tried first when the traits contain the marker; a non-zero init or
		// an exception falls through silently to the legacy view.
		if (Zmf.zmfTraits().contains("CamDrv |")) {
			try {
				if (CamDrv.camdrvInit(app.getApplicationInfo().nativeLibraryDir, Build.VERSION.SDK_INT) == 0)
					return new CamDrv(app);
			} catch (Exception e) {		
			}
		}
		
		int osVersion = Build.VERSION.SDK_INT;
		// The newer path needs both the caller's permission and API level 29 or higher;
		// allowNewApi true on level 28 still passes false.
		return new CamView(app, allowNewApi && osVersion >= 29);
	}
	
	public static SurfaceHolder setPreviewDisplay(SurfaceHolder preview)
	{
		// The previous holder is returned so that a caller can put it back later.
		SurfaceHolder old = _previewHolder;
		_previewHolder = preview;
		return old;
	}
	
	public static String getCameraId(int n)
	{
		return "Camera@" + n;
	}
	
	public static String getCameraName(int n, boolean facingBack, int orientation)
	{
		return "Camera " + n + ", Facing " + (facingBack ? "back" : "front") + ", Orientation " + orientation;
	}
	
	public int getIndexById(String id)
	{	
		try {
			for(int i = 0; i < Camera.getNumberOfCameras(); i++) {
				DeviceFilter.getCameraInfo(i);
				// Ids must match exactly, so "Camera@1" maps to 1 only when at least two cameras
				// exist; otherwise the result is -1.
				if (id.equals(getCameraId(i)))
					return i;
			}
		} catch (Exception e) {		
			e.printStackTrace();
			ZmfVideo.logError("open failed:" + id);
			return -1;
		}
		return -1;
	}

	public String getCaptureBack()
	{	
		try {
			for(int i = 0; i < Camera.getNumberOfCameras(); i++) {
				android.hardware.Camera.CameraInfo cameraInfo = DeviceFilter.getCameraInfo(i);
				if (cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_BACK)
					return getCameraId(i);
			}
		} catch (Exception e) {		
			e.printStackTrace();
			ZmfVideo.logError("open back camera failed");
		}
		return null;
	}

	public String getCaptureFront()
	{	
		try {
			for(int i = 0; i < Camera.getNumberOfCameras(); i++) {
				android.hardware.Camera.CameraInfo cameraInfo = DeviceFilter.getCameraInfo(i);
				// Any camera not facing back counts as front, and the first such index is
				// returned, whereas the constructor keeps the last.
				if (cameraInfo.facing != Camera.CameraInfo.CAMERA_FACING_BACK)
					return getCameraId(i);
			}
		} catch (Exception e) {		
			e.printStackTrace();
			ZmfVideo.logError("open front camera failed");
		}
		return null;
	}
	
	public int getCount()
	{	
		return Camera.getNumberOfCameras();
	}

	public int getName(int n, String[] name)
	{	
		// name needs at least two slots; on failure both are set to empty strings and -1 is
		// returned.
		try {
			android.hardware.Camera.CameraInfo cameraInfo = DeviceFilter.getCameraInfo(n);
			name[0] = getCameraId(n);
			name[1] = getCameraName(n, cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_BACK, cameraInfo.orientation);
			return 0;
		} catch (Exception e) {		
			e.printStackTrace();
			ZmfVideo.logError("open failed:" + n);
			name[0] = name[1] = "";
			return -1;
		}
	}
	
	public int getOrient(String id, int[] orient)
	{	
		// return:cam, initRotation, tagRotation
		int n = getIndexById(id);
		if (n < 0)
			return -1;
		try {
			android.hardware.Camera.CameraInfo cameraInfo = DeviceFilter.getCameraInfo(n);
			// Front cameras report 1 and back cameras 2, with the rotation normalised into 0..359;
			// a front camera at 270 gives 270 and 90, while a back camera at 90 gives 90 and 90.
			if (cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
				orient[0] = 1;
				orient[1] = (cameraInfo.orientation + 360) % 360;
				orient[2] = (360 - orient[1]) % 360;
			} else {
				orient[0] = 2;
				orient[1] = orient[2] = (cameraInfo.orientation + 360) % 360;
			}
			return 0;
		} catch (Exception e) {		
			e.printStackTrace();
			ZmfVideo.logError("open failed:" + id);
			return -1;
		}
	}
	
	public int face(String id, int mode)
	{
		int n = getIndexById(id);
		if (n < 0) {
			ZmfVideo.logError("no capture:" + id);
			return -1;
		}
		CaptureInfo info = DeviceFilter.getCameraInfo(n);
		// Mode 1 forces the front facing and mode 2 the back facing. Any other mode clears the
		// override and leaves facing as it is.
		info.override = true;
		if (mode == 1)
			info.facing = Camera.CameraInfo.CAMERA_FACING_FRONT;
		else if (mode == 2)
			info.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
		else
			info.override = false;
		return 0;
	}
		
	public int[] getCamParam(String id)
	{
		int n = getIndexById(id);
		if (n < 0) {
			ZmfVideo.logError("no capture:" + id);
			return null;
		}
		
		int cid = 1;
		List<Integer> fpslist;
		List<Camera.Size> sizelist;
		int[] param = _param[n];
		// A cached list is returned without opening the camera again.
		if (param != null)
			return param;
		
		Camera camera;
		try {
			// The camera is opened only to read its parameters and is released at once; if opening
			// throws, null is returned and nothing is cached.
			camera = Camera.open(n);
		} catch (Exception e) {
			e.printStackTrace();
			ZmfVideo.logError("open failed:" + id);
			return null;
		}
		Camera.Parameters parameter = camera.getParameters();		
		camera.release();
		fpslist = parameter.getSupportedPreviewFrameRates();
		sizelist = parameter.getSupportedPreviewSizes();

		// The highest supported rate, never below 1, is attached to every size; rates {15, 30}
		// with sizes 640x480 and 320x240 give {640,480,30, 320,240,30}.
		if (fpslist != null) {
			for (int f : fpslist) {
				if (f > cid)
					cid = f;
			}
		}
		if (sizelist != null) {
			param = new int[3 * sizelist.size()];
			_param[n] = param;
			int k = 0;
			for (Camera.Size s : sizelist) {
				param[k++] = s.width;
				param[k++] = s.height;
				param[k++] = cid;
			}
		} else {
			// With no size list, a single 352x288 entry at rate 1 is cached.
			param = new int[]{352, 288, 1};
			_param[n] = param;
		}
		return param;
	}
	
	public void teminate()
	{
	}
	
	public abstract int start(String id, int width, int height, int cfps);
	public abstract int stop(String id);
	public abstract int stopAll();
	
	public abstract int rotate(String id, int orient);
	public abstract int effect(int id, JSONObject des, Object[] val);
	/**
	 * Each optional control defaults to no flash, -1 or 0 until a subclass overrides it.
	 */
	public boolean hasFlash(String id)
	{
		return false;
	}
	
	public int enableFlash(String id, boolean auto)
	{
		return -1;
	}
	
	public int focusAtPoint(String id, float touch[], int x, float y, float weight)
	{
		return -1;
	}
	
	public int getCurrentZoom(String id)
	{
		return -1;
	}
	
	public int getMaxZoom(String id)
	{
		return -1;
	}
	
	public int setZoom(String id, int zoom)
	{
		return -1;
	}
	
	public int getCurrentExposureCompensation(String id){
		return 0;
	}
	public int setExposureCompensation(String id, int value){
		return -1;
	}
	public float getExposureCompensationStep(String id){
		return 0;
	}
	public int getMaxExposureCompensation(String id){
		return 0;
	}
	public int getMinExposureCompensation(String id){
		return 0;
	}
}
