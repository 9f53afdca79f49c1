/*
 * Drives legacy android.hardware.Camera capture for up to 16 camera indices, one Device per index,
 * and hands each throttled, cropped, I420-converted preview frame to ZmfVideo.onCapture. The outer
 * start claims a Device under its lock and opens the camera on a new looper thread, where
 * Device.start chooses format, size, frame rate and focus, queues three callback buffers and
 * starts the preview. A watchdog posted to Zmf._handler runs Device.run after 3 or 5 seconds and
 * reports a disconnect or a timeout. Errors pass through onErrorOccurred, which retries the same
 * capture id with Cam2View when one exists. The other public methods find the Device by capture id
 * and call its matching camera-parameter method while holding that Device's lock.
 */
package com.cyvabex.cloud.zmf;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.ImageFormat;
import android.graphics.Rect;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.os.Looper;
import android.os.SystemClock;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

@TargetApi(11)
class CamView extends VideoCapture {

	/**
	 * Per-index capture state. It holds the opened Camera, the direct buffers each frame passes
	 * through and the throttle clock. It acts as the preview and error callback and, as a
	 * Runnable, as the start watchdog. Its synchronized methods share one lock with the outer
	 * class's synchronized(device) blocks.
	 */
	@SuppressWarnings("deprecation")
	public class Device implements Camera.PreviewCallback, Camera.ErrorCallback, Runnable {

		CamView _view;
		Camera _camera;
		/**
		 * Sensor angle from getOrient (angles[1]); it drives the tap remapping in focus and the
		 * angles sent with each frame.
		 */
		int _camAngle;
		/**
		 * Set by the outer rotate without the lock; each frame reads it once into a local.
		 */
		int _rotateAngle;

		/**
		 * Keeps tap rectangles inside the camera area space, which runs from -1000 to 1000 on each
		 * axis.
		 */
		public int clamp(int pos, int min, int max) {
			// Clamp pos into [min, max]
			if (pos > max)
				return max;
			else if (pos < min)
				return min;
			return pos;
		}
		
		/**
		 * Maps a point in the w x h cropped frame to camera area coordinates, scaled by the full
		 * preview width and height, and returns a square of side 200*coefficient around it. Left
		 * and right come from x; top and bottom come from y. Example: x=320, y=240, w=width=640,
		 * h=height=480, coefficient 1 gives startY=0, startX=0, areaSize 200, and so
		 * Rect(-100,-100,100,100). With 1.5 the result is (-150,-150,150,150).
		 */
		public Rect calculateTapArea(float x, float y, float coefficient, int width, int height, int w, int h) {
			final int startX = (int) ((y - h * 0.5) / height * 2000.0);
			final int startY = (int) ((x - w * 0.5) / width * 2000.0);
		    int areaSize = Float.valueOf(200 * coefficient).intValue();
		    return new Rect(clamp(startY - areaSize / 2, -1000, 1000),
		    		clamp(startX - areaSize / 2, -1000, 1000),
		    		clamp(startY + areaSize / 2, -1000, 1000),
		    		clamp(startX + areaSize / 2, -1000, 1000));
		}

		/**
		 * Requested size, kept so onErrorOccurred can retry the same size with Cam2View.
		 */
		int _originWidth;
		int _originHeight;
		/**
		 * Preview size actually chosen in start.
		 */
		int _width;
		int _height;
		/**
		 * Non-null from the moment the outer start claims the slot until stop; the slot is busy
		 * while it is set.
		 */
		String _captureId;
		/**
		 * 1 when getOrient reports angles[0]==1, else -1. It selects the remap table in focus and
		 * the facing code and angle sign in onPreviewFrame.
		 */
		int _dir;
		ByteBuffer _previewBuf;
		ByteBuffer _bufI420;
		/**
		 * Source-format code passed to Zmf.convertToI420, set by the switch in start.
		 */
		int _format;
		/**
		 * Throttle clock: frames arriving less than _deltime ms after _lasttime are dropped.
		 */
		long _lasttime;
		int _deltime;
		/**
		 * True once setPreviewCallbackWithBuffer is used. Each frame array must then be handed
		 * back with addCallbackBuffer, or the pool of three runs dry.
		 */
		boolean _ownsBuffers;
		/**
		 * Set by the first accepted frame and read by the watchdog in run.
		 */
		boolean _previewIncomed;
		Timer timer;
		Looper _looper;

		/**
		 * Passes the params JSON text, or an empty string when params is null, to
		 * Zmf.onCaptureEnhance and returns its result.
		 */
		public int effect(int effect, JSONObject params, Object[] objs) {
			String paramString = "";
			if (null != params)
				paramString = params.toString();

			return  Zmf.onCaptureEnhance(effect, paramString);
		}

		/**
		 * Returns -1 with no open camera, -2 when torch mode is not listed, and 0 after setting
		 * torch or off.
		 */
		public int enableFlash(boolean enable) {
			if (null == _camera)
				return -1;

			Camera.Parameters camParam = _camera.getParameters();
			List<String> supportedModes = camParam.getSupportedFlashModes();
			if (supportedModes != null && supportedModes.contains(Camera.Parameters.FLASH_MODE_TORCH)) {
				camParam.setFlashMode(enable? Camera.Parameters.FLASH_MODE_TORCH: Camera.Parameters.FLASH_MODE_OFF);
				_camera.setParameters(camParam);
			} else {
				ZmfVideo.logInfo("falsh not supported");
				return -2;
			}
			return 0;
		}

		/**
		 * Remaps a normalized tap (0..1 per axis) into sensor orientation, using a different table
		 * for each _dir value. Any angle other than 0, 90 or 180 uses the 270 case. Example: _dir
		 * -1, _camAngle 90, tap (0.2, 0.3) becomes (0.3, 0.8).
		 */
		public int focus(float[] area, int unit, float x, float y) {
			if (_dir == -1) {
				switch (_camAngle) {
					case 0:
						break;
					case 90:
						float t = x; x = y; y = 1.0f - t;
						break;
					case 180:
						x = 1.0f - x; y = 1.0f - y;
						break;
					case 270:
					default:
						t = x; x = 1.0f - y; y = t;
						break;
				}
			} else {
				switch (_camAngle) {
					case 0:
						x = 1.0f - x;
						break;
					case 90:
						float t = x; x = y; y = t;
						break;
					case 180:
						y = 1.0f - y;
						break;
					case 270:
					default:
						t = x; x = 1.0f - y; y = 1.0f - t;
						break;
				}
			}
			final float PIX = 1.0f;
			final float WEIGHT = 1.5f;
			float px = 0f;
			float py = 0f;
			// Unit 0 treats area[0] and area[1] as margins on each side of the cropped frame.
			// Example: width 640, area[0]=20, x=0.5 gives 0.5*600+20=320.
			if(unit == 0){
				px = x * (_croppedSize[0] - area[0] * 2) + area[0];
				py = y * (_croppedSize[1] - area[1] * 2) + area[1];
			} else {
				// Otherwise area[2] and area[3] are centered visible fractions, and taps outside
				// them fall back to the frame center. Example: area[2]=0.5, x=0.6 is within 0.25
				// of the center, so px=(0.6-0.25)/0.5*640=448.
				if (Math.abs(x - 0.5) <= area[2] / 2.0 && Math.abs(y - 0.5) <= area[3] / 2.0) {
					px = (x - (1 - area[2]) / 2) / area[2] * _croppedSize[0];
					py = (y - (1 - area[3]) / 2) / area[3] * _croppedSize[1];
				} else {
					px = _croppedSize[0] / 2;
					py = _croppedSize[1] / 2;
					ZmfVideo.logInfo("focus at screen center");
				}
			}
			Rect focusRect = calculateTapArea(px,py, PIX, _width, _height, _croppedSize[0], _croppedSize[1]);
			Rect meteringRect = calculateTapArea(px,py, WEIGHT, _width, _height, _croppedSize[0], _croppedSize[1]);
			if (null == _camera)
				return -1;
			Camera.Parameters camParam = _camera.getParameters();

			if (camParam.getMaxNumFocusAreas() > 0) {
				List<Camera.Area> focusAreas = new ArrayList<Camera.Area>();
				// Weight 700 lies within the 1..1000 range that Camera.Area accepts. Setting
				// FOCUS_MODE_AUTO here replaces the continuous video mode chosen in start.
				focusAreas.add(new Camera.Area(focusRect, 700));
				camParam.setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);
				camParam.setFocusAreas(focusAreas);
				
			} else {
				ZmfVideo.logInfo("focus areas not supported");
			}
			if (camParam.getMaxNumMeteringAreas() > 0) {
				List<Camera.Area> meteringAreas = new ArrayList<Camera.Area>();
				meteringAreas.add(new Camera.Area(meteringRect, 700));
				camParam.setMeteringAreas(meteringAreas);
			} else {
				ZmfVideo.logInfo("metering areas not supported");
			}
			
			// A pending autofocus is cancelled before new areas are applied. If setParameters
			// throws, the error is logged and autofocus still runs with the camera's previous
			// parameters.
			_camera.cancelAutoFocus();
			try {
				_camera.setParameters(camParam);
			} catch (Exception e) {
				ZmfVideo.logError("Error setting parameters: " + e.getMessage());
			}
			_camera.autoFocus(new Camera.AutoFocusCallback() {
				@Override
				public void onAutoFocus(boolean success, Camera camera) {
					if (success) {
						ZmfVideo.logInfo("success focus");
					} else {
						ZmfVideo.logInfo("focus failse");
					}
				}
			});
			return 0;
		}

		/**
		 * Without a camera this and the other exposure getters return 0 rather than an error code.
		 */
		public int getCurrentExposureCompensation() {
			int exposureCompensation = 0;
			if (null == _camera)
				return exposureCompensation;
			Camera.Parameters parameters = _camera.getParameters();
			exposureCompensation = parameters.getExposureCompensation();
			return exposureCompensation;
		}

		/**
		 * Returns -1 with no camera, -2 when zoom is unsupported, else the current zoom index.
		 */
		public int getCurrentZoom() {
			if (null == _camera)
				return -1;
			Camera.Parameters parameters = _camera.getParameters();
			if (parameters.isZoomSupported()) {
				int zoom = parameters.getZoom();
				return zoom;
			} else {
				ZmfVideo.logInfo("zoom not supported");
				return -2;
			}
		}

		public float getExposureCompensationStep() {
			float step = 0;
			if (null == _camera)
				return step;
			Camera.Parameters parameters = _camera.getParameters();
			step = parameters.getExposureCompensationStep();
			return step;
		}

		public int getMaxExposureCompensation() {
			int max = 0;
			if (null == _camera)
				return max;
			Camera.Parameters parameters = _camera.getParameters();
			max = parameters.getMaxExposureCompensation();
			return max;
		}

		public int getMaxZoom() {
			if (null == _camera)
				return -1;
			Camera.Parameters parameters = _camera.getParameters();
			if (parameters.isZoomSupported()) {
				int maxZoom = parameters.getMaxZoom();
				return maxZoom;
			} else {
				ZmfVideo.logInfo("zoom not supported");
				return -2;
			}
		}

		public int getMinExposureCompensation() {
			int min = 0;
			if (null == _camera)
				return min;
			Camera.Parameters parameters = _camera.getParameters();
			min = parameters.getMinExposureCompensation();
			return min;
		}

		public boolean hasFlash() {
			if (null == _camera)
				return false;
			Camera.Parameters parameters = _camera.getParameters();
			List<String> flashModes = parameters.getSupportedFlashModes();
			if (flashModes != null) {
				boolean supported = flashModes.contains(Camera.Parameters.FLASH_MODE_TORCH);
				return supported;
			}
			return false;
		}

		/**
		 * Reports only while a capture id is claimed. Server death gets the fixed code 12504; any
		 * other error passes the camera's own code as the code.
		 */
		@Override
		public synchronized void onError(int error, Camera camera) {
			if (_captureId != null) {
				if(error == Camera.CAMERA_ERROR_SERVER_DIED) {
					_view.onErrorOccurred(this, "{\"type\":\"Camera\",\"detail\":\"camera " + _captureId + " server died\"}",
							12504);
				} else {
					_view.onErrorOccurred(this, "{\"type\":\"Camera\",\"detail\":\"camera " + _captureId + " unknown error code " + error + "\"}", error);
				}
			}
		}

		/**
		 * Runs on the capture thread's looper. Each return path hands data back to the camera when
		 * buffers are owned, so the three-buffer pool stays full.
		 */
		@Override
		public void onPreviewFrame(byte[] data, Camera camera) {
			if (data == null)
				return;

			// Example at 30 fps (_deltime 33) with _lasttime 1000: a frame at 1020 is dropped. A
			// frame at 1100 is kept, and the loop below moves _lasttime to 1099, the last 33 ms
			// step not past now, so no backlog of credit builds up.
			long currenttime = SystemClock.elapsedRealtime();
			if (currenttime - _lasttime < _deltime) {
				// Pulls the clock back if _lasttime is ahead of the current time, so later frames
				// are not all dropped.
				if (currenttime < _lasttime) {
					_lasttime = currenttime;
				}
				if (_ownsBuffers)
					camera.addCallbackBuffer(data);
				return; // Skip frame
			}

			// Saturate
			do {
				_lasttime += _deltime;
			} while (_lasttime + _deltime <= currenttime);

			int rotated = _rotateAngle;

			_previewIncomed = true;
			// A change in frame length reallocates the staging buffer and zeroes _croppedSize, so
			// the crop is computed again for the new size.
			if (_previewBuf == null || data.length != _previewBuf.capacity()) {
				try {
					_previewBuf = ByteBuffer.allocateDirect(data.length)
							.order(ByteOrder.nativeOrder());
				} catch (Throwable e) {
					if (_ownsBuffers)
						camera.addCallbackBuffer(data);
					ZmfVideo.Zmf_TESSAR_RECORD("ce_event_cost", new int[]{-1, 203, 2}, 1, false);
					ZmfVideo.logError("Failed to allocateDirect()");
					return;
				}
				_croppedSize[1] = 0;
				_croppedSize[0] = 0;
			}
			_previewBuf.position(0);
			_previewBuf.put(data);
			if (_ownsBuffers)
				camera.addCallbackBuffer(data);

			// & -8 rounds down to a multiple of 8; for example, 1084 becomes 1080.
			if (_croppedSize[0] == 0)
				_croppedSize[0] = (_width & -8);
			if (_croppedSize[1] == 0)
				_croppedSize[1] = (_height & -8);
			// Centered crop offsets, rounded down to a multiple of 4. Width 1084 with crop 1080
			// gives (4>>1) & -4 = 0.
			int l = ((_width - _croppedSize[0]) >> 1) & -4;
			int t = ((_height- _croppedSize[1]) >> 1) & -4;
			// Convert
			if (0 != Zmf.convertToI420(_bufI420, _format, _previewBuf,
					_width, _height, rotated, l, t,
				    _croppedSize)) {
				ZmfVideo.Zmf_TESSAR_RECORD("ce_event_cost", new int[]{-1, 203, 1}, 1, false);
				ZmfVideo.logError("Zmf_ConvertToI420 failed");
				return;
			}
			// Example: _camAngle 90 with rotated 270 gives 180. Adding 360 keeps the value
			// non-negative before the modulo.
			int degree = (360 + _camAngle - rotated) % 360;
			// Example: _camAngle 270, captureOrientation 90, _dir -1 gives (360+270-90)%360 = 180.
			int deltaAngle = (360 + _camAngle + ZmfVideo.captureOrientation() * _dir) % 360;
			// The facing code is 1 when _dir is 1, else 2.
			ZmfVideo.onCapture(_captureId, (_dir == 1 ? 1 : 2), deltaAngle, degree, _croppedSize, _bufI420);

			// swap width,height if portrait/reverseLandscape
			if (rotated == 90 || rotated == 270) {
				int t_w = _croppedSize[0];
				_croppedSize[0] = _croppedSize[1];
				_croppedSize[1] = t_w;
			}
		}

		/**
		 * Watchdog posted by the outer start. It reports a disconnect (12505) while _camera is
		 * still unset, or a timeout (12503) when no frame has been accepted yet.
		 */
		@Override
		public synchronized void run() {
			if (_captureId != null) {
				if (_camera == null) {
					_view.onErrorOccurred(this, "{\"type\":\"Camera\",\"detail\":\"camera " + _captureId + " disconnected\"}",
							12505);
				} else if (!_previewIncomed) {
					_view.onErrorOccurred(this, "{\"type\":\"Camera\",\"detail\":\"camera " + _captureId + " timeout\"}",
							12503);
				}
			}
		}

		/**
		 * Rejects values outside the camera's min..max with -2. It locks auto exposure after
		 * applying the value.
		 */
		public int setExposureCompensation(int exposureCompensation) {
			if (null == _camera)
				return -1;
			Camera.Parameters parameters = _camera.getParameters();
			if (exposureCompensation > parameters.getMaxExposureCompensation()
					|| exposureCompensation < parameters
							.getMinExposureCompensation()) {
				return -2;
			}
			parameters.setExposureCompensation(exposureCompensation);
			parameters.setAutoExposureLock(true);
			_camera.setParameters(parameters);
			return 0;

		}

		/**
		 * Values above the maximum are lowered to it before being applied.
		 */
		public int setZoom(int zoom) {
			if (null == _camera)
				return -1;
			Camera.Parameters parameters = _camera.getParameters();
			if (parameters.isZoomSupported()) {
				int maxZoom = parameters.getMaxZoom();
				if (zoom > maxZoom) {
					zoom = maxZoom;
				}
				parameters.setZoom(zoom);
				_camera.setParameters(parameters);
				return 0;
			} else {
				ZmfVideo.logInfo("zoom not supported");
				return -2;
			}
		}

		
		/**
		 * Preview target used when _previewHolder is null, since the preview needs a surface or
		 * texture to run.
		 */
		private SurfaceTexture _preview = new SurfaceTexture(0);
		private int[] _croppedSize = new int[2]; // Actual video size (maybe less than (_width, _height))

		/**
		 * Called on the capture thread under the device lock. _camera is assigned only after
		 * startPreview succeeds, so the watchdog and parameter calls see null until then.
		 */
		@SuppressLint("NewApi")
		public void start(Camera camera, int width, int height, int fps) throws Exception {
			_originWidth = width;
			_originHeight = height;
			// Example: fps 30 gives a 33 ms frame interval for the throttle.
			_deltime = 1000 / fps;
			_lasttime = SystemClock.elapsedRealtime();
			if (fps > 60)
				fps = 60;

			_croppedSize[1] = 0;
			_croppedSize[0] = 0;
			_previewIncomed = false;
			// Set the preview size and frame rate
			Camera.Parameters parameters = camera.getParameters();
			// AVC_RES is 524288 pixels. A 1280x720 request (921600) asks for JPEG preview when
			// offered; 640x480 (307200) keeps the default format.
			int comparePixel = width * height;
			final int AVC_RES = 512*1024;
			if (comparePixel >= AVC_RES) {
				if (parameters.getSupportedPreviewFormats().contains(ImageFormat.JPEG))
					parameters.setPreviewFormat(ImageFormat.JPEG);
				else
					ZmfVideo.logWarn("video can't support mjpeg, FPS maybe slowly");
			}
			int format = parameters.getPreviewFormat();
			// UNKNOWN or NV16 is replaced by NV21 if it is offered, else by the first supported
			// format. If the result is still UNKNOWN or NV16, or the list is empty, the switch below
			// throws.
			if (format == ImageFormat.UNKNOWN || format == ImageFormat.NV16) {
				List<Integer> supported = parameters.getSupportedPreviewFormats();
				int sz = supported.size();
				if (sz > 0) {
					if (supported.contains(ImageFormat.NV21))
						format = ImageFormat.NV21;
					else
						format = supported.get(0);
					parameters.setPreviewFormat(format);
				}
				ZmfVideo.logInfo("unset preview format: change to " + format);
			}
			switch (format) {
			case ImageFormat.UNKNOWN:
			case ImageFormat.NV16:
				throw new Exception("invalid format");
			case ImageFormat.NV21:
				_format = 13;
				break;
			case ImageFormat.YUY2:
				_format = 9;
				break;
			case ImageFormat.YV12:
				_format = 10;
				break;
			case ImageFormat.RGB_565:
				_format = 7;
				break;
			case ImageFormat.YUV_420_888:
				_format = 1;
				break;
			case ImageFormat.JPEG:
				_format = 12;
				break;
			default:
				break;
			}
			ZmfVideo.logInfo("CamView enable preview format " + _format);
			// Picks the filtered size with the smallest weighted error. Example for a 1280x720
			// request: 1280x960 scores 240*1280=307200, while 1280x640 scores 80*1280*2=204800, so
			// 1280x640 wins.
			int dist = Integer.MAX_VALUE;
			for (Camera.Size size : DeviceFilter.filterPreviewSizes(parameters.getSupportedPreviewSizes())) {
				int dw = (size.width - width) * height;
				int dh = (size.height - height) * width;
				if (dw < 0)
					dw *= -2;
				if (dh < 0)
					dh *= -2;
				int d = dw + dh;
				if (d < dist) { // Smaller sizes are penalized twice as much
					dist = d;
					_width = size.width;
					_height = size.height;
				}
			}
			parameters.setPreviewSize(_width, _height);
			// Logged and recorded when the chosen size has fewer pixels than requested.
			if (_width * _height < (width * height)) {
				ZmfVideo.Zmf_TESSAR_RECORD("ce_event0", new int[] { -1, 204 }, 1, false);
				ZmfVideo.logWarn("The acquisition resolution is less than the set resolution!");
			}
			ZmfVideo.logInfo("CamView enable preview size " + _width + " x "
					+ _height);
			List<int[]> ranges = parameters.getSupportedPreviewFpsRange();
			if (ranges == null) {
				// Without FPS ranges, takes the smallest listed rate at or above fps, else the
				// largest; 999 marks that none qualified. Example: fps 25 with [15,24,30] gives
				// 30.
				List<Integer> rates = parameters.getSupportedPreviewFrameRates();
				Integer rate = Integer.valueOf(999);
				Integer rateMax = Integer.valueOf(0);
				for (Integer r : rates) {
					if (r >= fps)
						rate = Math.min(r, rate);
					rateMax = Math.max(r, rateMax);
				}
				if (rate == 999)
					rate = rateMax;
				parameters.setPreviewFrameRate(rate);
				ZmfVideo.logInfo("CamView enable preview FPS " + rate);
			} else { // Choose the nearest one
				// Ranges are in fps*1000. The first range is taken as is. Later ones win if their
				// max is closer above the target, closer below it while both are below, or above
				// it while the held max is below. On an equal max, the lower min is kept. Example
				// at 30 fps with [15000,15000], [15000,30000], [30000,30000]: the result is
				// [15000,30000].
				int nearest_min = 0;
				int nearest_max = 0;
				for (int[] range : ranges) {
					if (nearest_min == 0 || nearest_max == 0) {
						nearest_min = range[0];
						nearest_max = range[1];
						continue;
					}
					int floatA = nearest_max - fps * 1000;
					int floatB = range[1] - fps * 1000;
					if (floatA == floatB) {
						nearest_min = Math.min(range[0], nearest_min);
					} else if ((floatA >= 0 && floatB >= 0) && floatA > floatB) {
						nearest_min = range[0];
						nearest_max = range[1];
					} else if ((floatA <= 0 && floatB <= 0) && floatA < floatB) {
						nearest_min = range[0];
						nearest_max = range[1];
					} else if (floatA < 0 && floatB > 0) {
						nearest_min = range[0];
						nearest_max = range[1];
					}
				}
				ZmfVideo.logInfo("CamView enable preview FPS " + nearest_min + " , " + nearest_max);
				parameters.setPreviewFpsRange(nearest_min, nearest_max);
			}
			// Use continuous video auto focus if supported
			List<String> mode = parameters.getSupportedFocusModes();
			if (mode.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO)) {
				parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO);
				ZmfVideo.logInfo("CamView use continuous video focus mode");
			}
			if (parameters.isVideoStabilizationSupported()) {
				ZmfVideo.logDebug("video stabilization default value "
						+ parameters.getVideoStabilization());
				parameters.setVideoStabilization(true);
				ZmfVideo.logInfo("CamView enable video stabilization");
			} else {
				ZmfVideo.logInfo("CamView video stabilization is not supported");
			}

			// From the filled array, angles[0] gives the facing, angles[1] the sensor angle and
			// angles[2] the display orientation.
			int angles[] = new int[3];
			getOrient(_captureId, angles);
			_camAngle = angles[1];

			if (angles[0] == 1){
				_dir = 1;
			}
			else {
				_dir = -1;
			}

			// Add 3 buffers for video capturing. getBitsPerPixel gives -1 for JPEG, which has no
			// fixed size per pixel, so its frames get the room of a 16-bit one.
			int bitsPerPixel = ImageFormat.getBitsPerPixel(format);
			// Example: NV21 at 12 bits, 1280x720 gives 1382400 bytes; JPEG at 16 bits gives
			// 1843200.
			int buffersize = _width * _height * (bitsPerPixel > 0 ? bitsPerPixel : 16) / 8;
			for (int i = 0; i < 3; ++i)
				camera.addCallbackBuffer(new byte[buffersize]);
			camera.setPreviewCallbackWithBuffer(this);
			_ownsBuffers = true;
			if (_previewHolder != null)
				camera.setDisplayOrientation(angles[2]);

			// Alloc tmp buffer for image processing
			comparePixel = _width * _height * 3 / 2;
			if ((_bufI420 == null || comparePixel > _bufI420.capacity()) &&
					(_bufI420 = ByteBuffer.allocateDirect(comparePixel)
									.order(ByteOrder.nativeOrder())) == null) {
				ZmfVideo.Zmf_TESSAR_RECORD("ce_event_cost", new int[]{-1, 203, 2}, 1, false);
				ZmfVideo.logError("Failed to allocateDirect()");
				return;
			}

			camera.setParameters(parameters);
			if (_previewHolder != null)
				camera.setPreviewDisplay(_previewHolder);
			else
				camera.setPreviewTexture(_preview);
			camera.startPreview();
			ZmfVideo.logInfo("CamView camera startPreview");
			_camera = camera;
			camera.setErrorCallback(this);
			// Checks once, 4 s after start, whether capture succeeded; the first run cancels the
			// timer, so the 1 s period never repeats.
			timer = new Timer();
			TimerTask task = new TimerTask() {
				@Override
				public void run() {
					if (Zmf.IsOnVideoCaptureSuccess(_captureId) != 0) {
						Zmf.TESSAR_RECORD("ce_event0", new int[]{-1, 260}, 1, false);
						ZmfVideo.logError("No video data is collected");
					}
					if (timer != null)
						timer.cancel();
					timer = null;
				}
			};
			if (null != timer)
				timer.schedule(task, 4000, 1000);
		}

		/**
		 * Removes the pending watchdog and quits the looper so the capture thread's Looper.loop
		 * returns. Callbacks are detached before release. onCaptureDidStop fires only if a camera
		 * was open. Clearing _captureId frees the slot for the next start.
		 */
		public void stop(int idx, String captureId) {
			Zmf._handler.removeCallbacks(this);
			if (_looper != null) {
				_looper.quit();
				_looper = null;
			}
			if (_camera != null) {
				_camera.setErrorCallback(null);
				try {
					_camera.stopPreview();
					_camera.setPreviewDisplay(null);
					if (_ownsBuffers)
						_camera.setPreviewCallbackWithBuffer(null);
					else
						_camera.setPreviewCallback(null);
				} catch (Throwable e) {
					ZmfVideo.logError("Failed to setPreviewDisplay(null)");
				}
				_camera.release();
				_camera = null;
				ZmfVideo.onCaptureDidStop(captureId);
			}
			if (null != timer)
				timer.cancel();
			timer = null;
			_previewBuf = null;
			_captureId = null;
		}
	}

	/**
	 * The slot index comes from getIndexById and is also the index passed to Camera.open. The
	 * constructor fills every slot.
	 */
	private Device[] _devices = new Device[16];
	private Cam2View _cam2view = null;

	@TargetApi(11)
	public CamView(Context context, boolean enableCam2) {
		super(context);
		for (int i = 0; i < _devices.length; ++i) {
			_devices[i] = new Device();
			_devices[i]._view = this;
		}
		if (enableCam2)
			_cam2view = new Cam2View(context);
	}

	/**
	 * Like the other per-id methods below, looks up the slot and calls through under the Device
	 * lock. Returns the fallback value when the id maps to no slot.
	 */
	@Override
	public int enableFlash(String captureId, boolean enable) {
		int idx = getIndexById(captureId);
		if (idx >= 0 && idx < _devices.length) {
			Device camera = _devices[idx];
			if (camera != null) {
				synchronized (camera) {
					return camera.enableFlash(enable);
				}
			}
		}
		return -1;
	}

	/**
	 * Calls every slot with the same arguments. It stops at the first -1 and otherwise returns the
	 * last slot's result.
	 */
	@Override
	public int effect(int effect, JSONObject params, Object[] objs) {
		int ret = 0;
		for (int i = 0; i < _devices.length; ++i) {
			ret = _devices[i].effect(effect, params, objs);
			if (ret == -1)
				return -1;
		}
		return ret;
	}

	@Override
	public boolean hasFlash(String captureId) {
		int idx = getIndexById(captureId);
		if (idx >= 0 && idx < _devices.length) {
			Device camera = _devices[idx];
			if (camera != null) {
				synchronized (camera) {
					return camera.hasFlash();
				}
			}
		}
		return false;
	}

	@Override
	public int focusAtPoint(String captureId, float[] area, int unit, float x, float y) {
		int idx = getIndexById(captureId);
		if (idx >= 0 && idx < _devices.length) {
			Device camera = _devices[idx];
			if (camera != null) {
				synchronized (camera) {
					return camera.focus(area, unit, x, y);
				}
			}
		}
		return -1;
	}

	
	@Override
	public int getCurrentExposureCompensation(String captureId) {
		int idx = getIndexById(captureId);
		if (idx >= 0 && idx < _devices.length) {
			Device camera = _devices[idx];
			if (camera != null) {
				synchronized (camera) {
					return camera.getCurrentExposureCompensation();
				}
			}
		}
		return 0;
	}

	@Override
	public int getCurrentZoom(String captureId) {
		int idx = getIndexById(captureId);

		if (idx >= 0 && idx < _devices.length) {
			Device camera = _devices[idx];
			if (camera != null) {
				synchronized (camera) {
					return camera.getCurrentZoom();
				}
			}
		}
		return -1;
	}

	@Override
	public float getExposureCompensationStep(String captureId) {
		int idx = getIndexById(captureId);
		if (idx >= 0 && idx < _devices.length) {
			Device camera = _devices[idx];
			if (camera != null) {
				synchronized (camera) {
					return camera.getExposureCompensationStep();
				}
			}
		}
		return 0;
	}

	@Override
	public int getMaxExposureCompensation(String captureId) {
		int idx = getIndexById(captureId);
		if (idx >= 0 && idx < _devices.length) {
			Device camera = _devices[idx];
			if (camera != null) {
				synchronized (camera) {
					return camera.getMaxExposureCompensation();
				}
			}
		}
		return 0;
	}

	@Override
	public int getMaxZoom(String captureId) {
		int idx = getIndexById(captureId);
		if (idx >= 0 && idx < _devices.length) {
			Device camera = _devices[idx];
			if (camera != null) {
				synchronized (camera) {
					return camera.getMaxZoom();
				}
			}
		}
		return -1;
	}

	@Override
	public int getMinExposureCompensation(String captureId) {
		int idx = getIndexById(captureId);
		if (idx >= 0 && idx < _devices.length) {
			Device camera = _devices[idx];
			if (camera != null) {
				synchronized (camera) {
					return camera.getMinExposureCompensation();
				}
			}
		}
		return 0;
	}


	/**
	 * With Cam2View present and a known device, copies the id and requested size before stop
	 * clears them. It then retries with Cam2View at 30 fps after 1 s and reports the original
	 * error only if that start fails. Otherwise it reports right away.
	 */
	public void onErrorOccurred(final Device camera, final String json, final int code) {
		if (_cam2view != null && camera != null) {
			// Fall back to camera2 when the legacy camera fails
			for (int i = 0; i < _devices.length; ++i) {
				if (_devices[i] == camera) {
					final String captureId = camera._captureId;
					final int width = camera._originWidth;
					final int height = camera._originHeight;
					camera.stop(i, captureId);
					Zmf._handler.postDelayed(new Runnable() {
						@Override
						public void run() {
							if (_cam2view.start(captureId, width, height, 30) != 0) {
								_cam2view.stop(captureId);
								ZmfVideo.onErrorOccurred(json, code);
							}
						}
					}, 1000);
					return;
				}
			}
		}
		ZmfVideo.onErrorOccurred(json, code);
	}
	
	/**
	 * Clears _previewIncomed so the flag again reflects only frames after the change; always
	 * returns 0.
	 */
	@Override
	public int rotate(String captureId, int degree) {
		int idx = getIndexById(captureId);
		if (idx >= 0 && idx < _devices.length) {
			Device camera = _devices[idx];
			if (camera != null) {
				camera._rotateAngle = degree;
				camera._previewIncomed = false;
			}
		}
		return 0;
	}

	@Override
	public int setExposureCompensation(String captureId, int exposureCompensation) {
		int idx = getIndexById(captureId);
		if (idx >= 0 && idx < _devices.length) {
			Device camera = _devices[idx];
			if (camera != null) {
				synchronized (camera) {
					return camera.setExposureCompensation(exposureCompensation);
				}
			}
		}
		return -1;
	}

	@Override
	public int setZoom(String captureId, int zoom) {
		int idx = getIndexById(captureId);
		if (idx >= 0 && idx < _devices.length) {
			Device camera = _devices[idx];
			if (camera != null) {
				synchronized (camera) {
					return camera.setZoom(zoom);
				}
			}
		}
		return -1;
	}

	/**
	 * Claims the slot by setting _captureId under the lock, and returns -12001 if it is already
	 * busy. The new thread returns early if stop cleared the id first. Camera.open runs on a
	 * thread with a prepared looper, so camera callbacks are delivered there. Looper.loop then
	 * blocks until Device.stop quits it.
	 */
	@Override
	public int start(final String captureId, final int iWidth, final int iHeight, final int iFps) {
		final int index = getIndexById(captureId);
		if (index < 0 || index >= _devices.length)
			return -1;
		final Device device = _devices[index];
		if (device == null)
			return -1;
		synchronized (device) {
			if (device._camera != null || device._looper != null || device._captureId != null) {
				Zmf.TESSAR_RECORD("ce_event0", new int[] { -1, 259 }, 1, false);
				ZmfVideo.logError(captureId + " already started");
				return -12001;
			}
			device._captureId = captureId;
		}
		Thread thread = new Thread(new Runnable() {
			@Override
			public void run() {
				Looper.prepare();
				synchronized (device) {
					if (device._captureId == null) // Already stopped
						return;
					device._looper = Looper.myLooper();
					Camera camera = null;
					try {
						camera = Camera.open(index);
						device.start(camera, iWidth, iHeight, iFps);
					} catch (Throwable e) {
						// On failure the watchdog is removed and error 12502 goes through
						// onErrorOccurred, which may fall back to Cam2View.
						Zmf._handler.removeCallbacks(device);
						Zmf.TESSAR_RECORD("ce_event0", new int[] { -1, 248 }, 1, false);
						onErrorOccurred(device, "{\"type\":\"Camera\",\"detail\":\"camera " + captureId + e.getLocalizedMessage() + "\"}", 12502);
						if (camera != null)
							camera.release();
					}
				}
				Looper.loop();
			}
		});
		// Priority 3 is below Thread.NORM_PRIORITY (5).
		thread.setPriority(3);
		thread.start();
		// The watchdog fires after 3 s when Cam2View can take over, otherwise after 5 s.
		Zmf._handler.postDelayed(device, _cam2view != null ? 3 * 1000 : 5 * 1000);
		return 0;
	}

	/**
	 * An id now held by Cam2View after a fallback is stopped there. Returns -12035 when the slot
	 * is idle and -12036 when the id maps to no slot.
	 */
	@Override
	public int stop(String captureId) {
		int idx = getIndexById(captureId);
		if (idx >= 0 && idx < _devices.length) {
			Device camera = _devices[idx];
			if (camera != null) {
				synchronized (camera) {
					if (_cam2view != null && captureId.equals(_cam2view._captureId))
						_cam2view.stop(captureId);
					else if (camera._captureId != null)
						camera.stop(idx, captureId);
					else {
						ZmfVideo.logError("captureStop: " + captureId + " already stopped");
						return -12035;
					}
				}
				return 0;
			}
		}
		ZmfVideo.logError("captureStop: " + captureId + " not found");
		return -12036;
	}

	/**
	 * Stops every Cam2View capture, then every slot that still holds a capture id.
	 */
	@Override
	public int stopAll() {
		if (_cam2view != null)
			_cam2view.stopAll();
		for (int i = 0; i < _devices.length; ++i) {
			synchronized (_devices[i]) {
				Device camera = _devices[i];
				String captureId = camera._captureId;
				if (captureId != null)
					camera.stop(i, captureId);
			}
		}
		return 0;
	}
};
