/*
 * Holds one process-wide Android Camera behind a lazily created singleton and sets it up for
 * barcode scanning. Construction opens the camera at once. openCamera finds the front and rear
 * camera indices, picks a facing, and retries the default open up to ten times. setDefaultSettings
 * then chooses preview size, frame rate, ISO, focus area and mode, NV21 format and picture size in
 * one parameter set. Later calls act on the open camera: flash, autofocus reset, display rotation,
 * full-size capture, and a light-sensor listener that switches the torch. Most operations catch
 * and log exceptions instead of passing them on.
 */
package com.brivavio.ddscanner.camera;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.ImageFormat;
import android.graphics.Point;
import android.graphics.Rect;
import android.hardware.Camera;
import android.hardware.Camera.Area;
import android.hardware.Camera.CameraInfo;
import android.hardware.Camera.Parameters;
import android.hardware.Camera.PictureCallback;
import android.hardware.Camera.Size;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Build;
import android.view.Display;
import android.view.Surface;
import android.view.WindowManager;

import com.brivavio.ddscanner.util.LogUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class CameraManager implements SensorEventListener {
	
	/**
	 * Shared instance, created by getInstance and cleared by destroyInstance.
	 */
	private static CameraManager instance = null;
	/**
	 * When true, as the constructor sets it, CameraPreview leaves the camera open between sessions
	 * and never calls openCamera itself.
	 */
	public boolean keepCameraInitialized;
	private Context appContext;
	
	/**
	 * Single callback buffer reused for every preview frame; Android fills a callback buffer only
	 * if it can hold a whole frame at the current preview size.
	 */
	public byte[] previewBuffer = null;
	private Boolean isCameraOpen = false;
	/**
	 * Set true only when macro or auto focus is chosen; continuous-picture focus leaves it false.
	 */
	public boolean isAutoFocusSupported = false;
	/**
	 * Camera id later passed to Camera.getCameraInfo for orientation; -1 until a camera opens.
	 */
	private int openCameraIndex = -1;
	/**
	 * Last matching index per facing found by exploreCameraOptions; -1 means none found.
	 */
	private int rearFacingCameraIndex = -1;
	private int frontFacingCameraIndex = -1;
	private Camera camera = null;
	/**
	 * Requested facing; openCamera overrides it when only one facing exists.
	 */
	private Boolean useFrontFacingCamera = false;
	private Boolean isFlashEnabled = false;
	/**
	 * Preview size last applied by setDefaultSettings, returned by getCurrentPreviewSize while the
	 * camera is closed.
	 */
	private Size currentPreviewSize = null;
	private PictureCallback fullPictureCallback = null;
	
	private int lastImageWidth = 0;
	private int lastImageHeight = 0;
	/**
	 * Holds the array passed to setLastImage as is, not a copy, with its size in the two fields
	 * above.
	 */
	private byte[] baLastImage = null;
	/**
	 * Static, so the value is shared across instances even though an instance method changes it.
	 */
	private static int DECODES_PER_AF = 5;
	
	private Sensor lightSensor = null;
	private SensorManager sensorManager = null;
	private int flashLightMode;
	/**
	 * getInstance 
	 */
	public static CameraManager getInstance(Context ctx) {
		if (instance == null) {
			instance = new CameraManager(ctx);
		}
		return instance;
	}
	
	/**
	 * destroy instance
	 */
	public static void destroyInstance() {
		LogUtils.trace();
		if (instance != null) {
			instance.closeCamera();
			instance = null;
		}
	}
	
	/**
	 * isCameraOpen
	 */
	public Boolean isCameraOpen() {
		return isCameraOpen;
	}
	
	public int getOpenCameraIndex() {
		return openCameraIndex;
	}
	
	public Camera getCamera() {
		return camera;
	}

	/**
	 * Negative values are ignored; zero is accepted.
	 */
	public void setDecoderAttemptsPerAFCycle(int np) {
		if (np >= 0) {
			DECODES_PER_AF = np;

		}
	}

	public int getDecoderAttemptsPerAFCycle() {
		return DECODES_PER_AF;
	}
	
	/**
	 * Returns false if the camera is already open, if no camera index was found, or if opening
	 * fails. Returns true only after a camera object is obtained. When only one facing exists, the
	 * preference is forced to it; with both present, the stored preference stands.
	 */
	public boolean openCamera() {
		LogUtils.trace();
		try {
			if (!isCameraOpen) {
				exploreCameraOptions();
				if (frontFacingCameraIndex >= 0 && rearFacingCameraIndex == -1) {
					useFrontFacingCamera = true;
				} else if (frontFacingCameraIndex == -1 && rearFacingCameraIndex >= 0) {
					useFrontFacingCamera = false;
				} else if (frontFacingCameraIndex == -1 && rearFacingCameraIndex == -1) {
					return false;
				}
				Boolean success = false;
				
				if (useFrontFacingCamera) {
					success = openFrontFacingCameraIfAvailable();
				}
				// Covers the rear preference and a failed front open: Camera.open() is retried up
				// to ten times, one second apart, so this can block about ten seconds, and after
				// ten failures camera stays null and false is returned.
				if (!success) {
					int i = 0;
					while (i < 10) {
						try {
							camera = Camera.open();
							break;
						} catch (Exception e) {
							i++;
							LogUtils.d("BRIVAVIOLog", "Camera Open Fails = "+i);
							Thread.sleep(1000);
						}
					}
					// Index 0 is recorded for this path and later read by getDisplayOrientation.
					openCameraIndex = 0;
				}
				if (camera != null) {
					isCameraOpen = true;
					// A failure inside setDefaultSettings is only logged and does not undo the
					// open.
					setDefaultSettings();
					return true;
				}
			}
		} catch (Exception e) {
			LogUtils.e(e);
			return false;
		}
		return false;
	}
	
	/**
	 * Does nothing when no camera is held; isCameraOpen is cleared only after release returns.
	 */
	public void closeCamera() {
		LogUtils.trace();
		try {
			if (camera != null) {
				camera.release();
				camera = null;
				isCameraOpen = false;
			}
		} catch (Exception e) {
			LogUtils.e(e);
		}
	}
	
	/**
	 * The new camera gets default settings only; no preview display or callbacks are attached
	 * here.
	 */
	public void reopenCamera() {
		LogUtils.trace();
		closeCamera();
		openCamera();
	}
	
	/**
	 * Asks the live camera while open, otherwise returns the size stored by setDefaultSettings,
	 * which is null if no camera ever opened.
	 */
	public Size getCurrentPreviewSize() {
		LogUtils.trace();
		if (camera != null && isCameraOpen) {
			return camera.getParameters().getPreviewSize();
		}
		return (currentPreviewSize != null) ? currentPreviewSize : null;
	}
	
	/**
	 * Reopens only when the requested facing differs from the current preference.
	 */
	public void switchToFrontFacingCamera(Boolean front) {
		LogUtils.trace();
		if (front && !useFrontFacingCamera) {
			useFrontFacingCamera = true;
			reopenCamera();
		} else if (!front && useFrontFacingCamera) {
			useFrontFacingCamera = false;
			reopenCamera();
		}
	}

	public Boolean usingFrontCamera() {
		return useFrontFacingCamera;
	}

	/**
	 * Picks the size whose pixel count is nearest 1,000,000 among sizes within 0.4 of the screen's
	 * aspect ratio and holding 307,200 to 921,600 pixels; the 78,400 margin caps the top. On a
	 * 1920x1080 screen (ratio 1.778): 1280x720 passes at distance 78,400; 1024x768 fails on ratio
	 * (off by 0.444); 960x540 passes at distance 481,600, so 1280x720 wins.
	 */
	public Size getOptimalPreviewSize() {
		LogUtils.trace();
		// Needs an open camera; with none, this line throws before the try block.
		Parameters params = camera.getParameters();
		List<Size> sizeList = params.getSupportedPreviewSizes();
		if (sizeList == null) {
			return params.getPreviewSize();
		}
		// This local hides the field of the same name and starts as the first listed size, which
		// is returned when no size passes or the display lookup throws.
		Size currentPreviewSize = sizeList.get(0);
		try {
			WindowManager wm = (WindowManager)appContext.getSystemService(Context.WINDOW_SERVICE);
			Display display = wm.getDefaultDisplay();
			// Long side over short side, so the ratio does not depend on current screen rotation.
			Point backLandscapeSize = new Point(Math.max(display.getWidth(), display.getHeight()), Math.min(display.getWidth(), display.getHeight()));
			float rootSqrtScreen =  (float)backLandscapeSize.x / (float)backLandscapeSize.y;

			int smallestHeightDiff = Integer.MAX_VALUE;
			
			int maxPixelCount = 2073600;	// 1920x1080
			int minPixelCount = 307200;		// 640x480
			int colibrationPixelCount = 1000000;
			int minimumPixelDiffCount = 78400; // 80x980
			float maxSqrtErrorDiff = .4F;

			for (Size size : sizeList) {
				float rootSqrtImage = (float)size.width / (float)size.height;
				int pixelCount = (size.width)*(size.height);
				if (Math.abs(rootSqrtScreen - rootSqrtImage) <= maxSqrtErrorDiff && (colibrationPixelCount-pixelCount) >= minimumPixelDiffCount &&
						pixelCount <= maxPixelCount && pixelCount >= minPixelCount) {
					if (Math.abs(colibrationPixelCount-pixelCount) < smallestHeightDiff) {
						smallestHeightDiff = Math.abs(colibrationPixelCount-pixelCount);
						currentPreviewSize = size;
					}
				}
			}
		} catch (Exception e) {	
			LogUtils.e(e);
		}
		return currentPreviewSize;
	}

	public boolean isFlashEnabled() {
		LogUtils.trace();
		return isFlashEnabled;
	}

	/**
	 * Prefers torch, then on. When neither is listed, the flag is cleared but the mode is left
	 * alone. If the device lists no flash modes, neither changes. Any exception, including one
	 * from a closed camera, is only logged.
	 */
	public void enableFlash(boolean enable) {
		LogUtils.trace();
		try {
			Parameters params = camera.getParameters();
			if (enable) {
				List<String> flashList = params.getSupportedFlashModes();
				if (flashList != null) {
					if (flashList.contains(Parameters.FLASH_MODE_TORCH)) {
						params.setFlashMode(Parameters.FLASH_MODE_TORCH);
						isFlashEnabled = true;
					} else if (flashList.contains(Parameters.FLASH_MODE_ON)) {
						params.setFlashMode(Parameters.FLASH_MODE_ON);
						isFlashEnabled = true;
					} else {
						isFlashEnabled = false;
					}
				}
			} else {
				params.setFlashMode(Parameters.FLASH_MODE_OFF);
				isFlashEnabled = false;
			}
			camera.setParameters(params);
		} catch (Exception e) {
			LogUtils.e(e);
	   	}
	}

	public int getLastImageWidth() {
		return lastImageWidth;
	}

	public int getLastImageHeight() {
		return lastImageHeight;
	}

	public byte[] getLastImage() {
		return baLastImage;
	}
	public void setLastImage(byte[] ba, int width, int height) {
		baLastImage = ba;
		lastImageWidth = width;
		lastImageHeight = height;
	}
	
	/**
	 * Unknown rotation values count as 0 degrees. Before API 9 a sensor mounted at 90 degrees is
	 * assumed, so ROTATION_90 gives (90-90+360)%360 = 0.
	 */
	public void adjustCameraDisplayOrientation(int rotation) {
		LogUtils.trace();
		int degrees = 0;
        switch (rotation) {
        	case Surface.ROTATION_0: degrees = 0; break;
            case Surface.ROTATION_90: degrees = 90; break;
            case Surface.ROTATION_180: degrees = 180; break;
            case Surface.ROTATION_270: degrees = 270; break;
        }
        try {
        	int result ;
        	if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD){
        		result = getDisplayOrientation(openCameraIndex, degrees);
        	}else{
        		result = (90 - degrees + 360) % 360;
        	}
        	camera.setDisplayOrientation(result);
		} catch (Exception e) {
			 LogUtils.e(e);
		}
	}
	
	/**
	 * CameraPreview registers itself here; takeFullSizePicture passes this callback as the JPEG
	 * callback.
	 */
	public void setFullFrameCallback(PictureCallback pictureCallback) {
		LogUtils.trace();
		fullPictureCallback = pictureCallback;
	}

	/**
	 * No shutter or raw callback is given, so only JPEG data reaches fullPictureCallback.
	 */
	public void takeFullSizePicture() {
		LogUtils.trace();
		try {
			camera.takePicture(null, null, fullPictureCallback);
		} catch (Exception e) {
			 LogUtils.e(e);
		}
	}
	
	@SuppressWarnings("deprecation")
	public void killAutofocus() {
		try {
			camera.cancelAutoFocus();
			Parameters p = camera.getParameters();
			String cfm = p.getFocusMode();
			List<String> fl = p.getSupportedFocusModes();
			if (fl.contains(Parameters.FOCUS_MODE_INFINITY)) {
				p.setFocusMode(Parameters.FOCUS_MODE_INFINITY);
			} else if (fl.contains(Parameters.FOCUS_MODE_CONTINUOUS_VIDEO)) {
				p.setFocusMode(Parameters.FOCUS_MODE_CONTINUOUS_VIDEO);
			} else if (fl.contains(Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
				p.setFocusMode(Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
			}
			camera.setParameters(p);
			// The same Parameters object is reused, so the two applied sets differ only in focus
			// mode.
			p.setFocusMode(cfm);
			camera.setParameters(p);
		} catch (Exception e) {
		   LogUtils.e(e);
		}
	}
	
	@SuppressWarnings("deprecation")
	private void setDefaultSettings() {
		LogUtils.trace();
		try {
			Parameters params = camera.getParameters();
			Size ps = getOptimalPreviewSize();
			params.setPreviewSize(ps.width, ps.height);
			currentPreviewSize = ps;
			setHighestFrameRate(params);
			
			// iso-values and iso are vendor keys outside the public API. ISO 800 is chosen if
			// listed as 800 or ISO800; otherwise ISO is left unchanged.
			String isoValues = params.get("iso-values");
			if (isoValues != null) {
				String isos[] = isoValues.split(",");
				if (isos != null && isos.length > 0) {
					for (String iso : isos) {
						if (iso.equals("800") || iso.toUpperCase().equals("ISO800")) {
							params.set("iso", iso);
							break;
						}
					}
				}
			}
			setFocusArea(params);
			// Continuous-picture focus is preferred and leaves isAutoFocusSupported false; macro
			// and auto focus need explicit autoFocus calls, so the flag is set for them.
			List<String> fl = params.getSupportedFocusModes();
			if (fl != null) {
				if (fl.contains(Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
					params.setFocusMode(Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
				} else if (fl.contains(Parameters.FOCUS_MODE_MACRO)) {
					params.setFocusMode(Parameters.FOCUS_MODE_MACRO);
					isAutoFocusSupported = true;
				} else if (fl.contains(Parameters.FOCUS_MODE_AUTO)) {
					params.setFocusMode(Parameters.FOCUS_MODE_AUTO);
					isAutoFocusSupported = true;
				}
			}
			List<Integer> previewFormats = params.getSupportedPreviewFormats();
			// previewBuffer is sized for NV21, at 1.5 bytes per pixel.
			if (previewFormats != null && previewFormats.contains(ImageFormat.NV21)) {
				params.setPreviewFormat(ImageFormat.NV21);
			}
			if (params.isZoomSupported()) {
				params.setZoom(0);
			}
			List<Size> pss = params.getSupportedPictureSizes();
			if (pss != null && pss.size()>0) {
				// The first supported picture size is used whatever its dimensions; the list order
				// comes from the device.
				Size fps = params.getSupportedPictureSizes().get(0);
				params.setPictureSize(fps.width, fps.height);
			}
			params.setJpegQuality(100);
			camera.setParameters(params);
		} catch (Exception e) {
		   LogUtils.e(e);
		}
	}
	
	/**
	 * Picks the supported range with the highest fps, preferring the highest lower bound, e.g. ranges
	 * {15000,30000},{30000,30000} give 30000..30000.
	 */
	private void setHighestFrameRate(Parameters parameters) {
		try {
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.GINGERBREAD) return;
			List<int[]> fpsRange = parameters.getSupportedPreviewFpsRange();
			if (fpsRange != null) {
				int maxFps = 0;
				int minFps = 0;
				Iterator<int[]> iter = fpsRange.iterator();
				while (iter.hasNext()) {
					int fps[] = iter.next();
					// Entries without exactly two values are skipped; if no range has a positive
					// maximum, the device default range stays.
					if (fps.length == 2) {
						int mx = Math.max(fps[0], fps[1]);
						int mn = Math.min(fps[0], fps[1]);
						if (mx > maxFps || (mx == maxFps && mn > minFps)) {
							maxFps = mx;
							minFps = mn;
						}
					}
				}
				if (maxFps > 0) {
					parameters.setPreviewFpsRange(minFps, maxFps);
				}
			}
		} catch (Exception e) {
			LogUtils.e(e);
		}
	}
	
	@SuppressLint("NewApi")
	private void setFocusArea(Parameters parameters) {
		try {
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH) return;
			int maxNumFocusAreas = parameters.getMaxNumFocusAreas();
			if (maxNumFocusAreas > 0) {
				List<Area> focusAreas = new ArrayList<Area>();
				Rect rectFocus = new Rect(-333,-333,333,333);
				focusAreas.add(new Area(rectFocus, 1000));
				parameters.setFocusAreas(focusAreas);
			}
		} catch (Exception e) {
			LogUtils.e(e);
		}
	}
	
	@TargetApi(9)
	private int getDisplayOrientation(int cameraId, int degrees) {
		try {
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.GINGERBREAD) return -1;
			CameraInfo info = new CameraInfo();
			Camera.getCameraInfo(cameraId, info);
	        int result;
	        if (info.facing == CameraInfo.CAMERA_FACING_FRONT) {
	            result = (info.orientation + degrees) % 360;
	            result = (360 - result) % 360;  
	        } else {  // back-facing
	            result = (info.orientation - degrees + 360) % 360;
	        }
	        return result;
		} catch (Exception e) {
			LogUtils.e(e);
			return -1;
		}
	}
	
	@TargetApi(9)
	private Boolean openFrontFacingCameraIfAvailable () {
		try {
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.GINGERBREAD) return false;
		    for (int i = 0; i < Camera.getNumberOfCameras(); i++) {
		    	CameraInfo info = new CameraInfo();
		    	Camera.getCameraInfo(i, info);
		        if (info.facing == CameraInfo.CAMERA_FACING_FRONT) {
		            camera = Camera.open(i);
		            openCameraIndex = i;
		            return true;
		        }
		    }
		} catch (Exception e) {
			LogUtils.e(e);
		}
	    return false;
	}
	
	@TargetApi(9)
	private void exploreCameraOptions () {
		try {
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.GINGERBREAD) return;
		    for (int i = 0; i < Camera.getNumberOfCameras(); i++) {
		    	CameraInfo info = new CameraInfo();
		    	Camera.getCameraInfo(i, info);
		        if (info.facing == CameraInfo.CAMERA_FACING_FRONT) {
		            frontFacingCameraIndex = i;
		        } else if (info.facing == CameraInfo.CAMERA_FACING_BACK) {
		        	rearFacingCameraIndex = i;
		        }
		    }
		} catch (Exception e) {
			LogUtils.e(e);
		}
	}
	
	/**
	 * Private, so getInstance is the only way in. A failed open here leaves the instance with no
	 * camera rather than throwing.
	 */
	private CameraManager(Context ctx) {
		LogUtils.trace();
		this.appContext = ctx;
		keepCameraInitialized = true;
		// one 1280x720 NV21 frame
		previewBuffer = new byte[1280 * 720 * 3 / 2];
		openCamera();
	}
	
	/**
	 * Registers this manager for light readings at normal rate, after which onSensorChanged drives
	 * the torch; returns false only when an exception is thrown.
	 */
	public boolean enableAutoFlash() {
		boolean fSuccess = true;
		
		try{
			// Function fails if unsupported.
			LogUtils.trace();
			
			sensorManager = (SensorManager) appContext.getSystemService(Context.SENSOR_SERVICE);
			lightSensor = sensorManager.getDefaultSensor(Sensor.TYPE_LIGHT);
			sensorManager.registerListener(this, lightSensor, SensorManager.SENSOR_DELAY_NORMAL);
					
	   }
	   catch(Exception e){
		   LogUtils.e(e);
	   		fSuccess = false;
	   }
	   return fSuccess;
	}

	/**
	 * Turns the flash off before unregistering. If enableAutoFlash never ran, sensorManager is
	 * null, so the flash still goes off but false is returned.
	 */
	public boolean disableAutoFlash() {
		boolean fSuccess = true;
		
		try{
			// Function fails if unsupported.
			LogUtils.trace();

			Parameters params = camera.getParameters();
			params.setFlashMode(Parameters.FLASH_MODE_OFF);
			camera.setParameters(params);
					
			sensorManager.unregisterListener(this);			
	   }
	   catch(Exception e){
		   LogUtils.e(e);
	   		fSuccess = false;
	   }
	   return fSuccess;
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
		
	}

	@Override
	public void onSensorChanged(SensorEvent event) {
		float currentLux = 0;
		int const_lux_value_lowest = 45;
		int const_lux_value_highest = 350;

		
		try{
			LogUtils.trace();

			currentLux = event.values[0];

			Parameters params = camera.getParameters();

			if (currentLux <= const_lux_value_lowest){
				params.setFlashMode(Parameters.FLASH_MODE_TORCH);
			}
			else if (currentLux >= const_lux_value_highest){
				params.setFlashMode(Parameters.FLASH_MODE_OFF);
			}

			camera.setParameters(params);

	   }
	   catch(Exception e){
		   LogUtils.e(e);

	   }
		
	}
	
	public int getFlashLightMode()
	{return this.flashLightMode;}
	public void setFlashLightMode(int flashLightMode)
	{this.flashLightMode = flashLightMode;}
}
