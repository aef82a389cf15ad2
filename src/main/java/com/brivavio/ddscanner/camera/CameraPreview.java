/*
 * Runs a scanning session on a SurfaceView using the shared CameraManager and Decoder.
 * startScanning fetches both singletons and opens the camera only when the manager does not keep
 * it initialized. It then attaches the surface and error callback, starts preview, queues the
 * manager's single preview buffer and sets display orientation. Each frame is copied and decoded
 * on the callback, and any barcode text goes to CallbackManager.onDecode; outside decode mode the
 * raw frame also goes to CallbackManager.onPreview. stopScanning cancels autofocus, detaches the
 * callback, stops preview and closes the camera unless the manager keeps it.
 */
package com.brivavio.ddscanner.camera;

import android.content.Context;
import android.hardware.Camera;
import android.hardware.Camera.ErrorCallback;
import android.hardware.Camera.PictureCallback;
import android.hardware.Camera.PreviewCallback;
import android.hardware.Camera.Size;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.WindowManager;

import com.briderex.decoder.DecodeResult;
import com.briderex.decoder.Decoder;
import com.brivavio.ddscanner.CallbackManager;
import com.brivavio.ddscanner.util.LogUtils;
import com.brivavio.ddscanner.util.StringUtils;

public class CameraPreview implements PictureCallback {
	/**
	 * When false, frames are still decoded and are also passed raw to CallbackManager.onPreview.
	 */
	private boolean isDecodeMode = true;
	/**
	 * Gates frame handling and buffer re-queueing; initializeCamera sets it before preview starts.
	 */
	private Boolean bIsCameraOpen = false;
	private int iDecAttempt = 1;
	private Context context = null;
	private SurfaceHolder surfaceHolder = null;
	private CameraManager cameraMgr = null;
	private Decoder decodeMgr = null;

	public boolean isDecodeMode() {
		return isDecodeMode;
	}
	public void setDecodeMode(boolean isDecodeMode) {
		this.isDecodeMode = isDecodeMode;
	}
	
	PreviewCallback previewCallback = new PreviewCallback() {
	    @Override
		public void onPreviewFrame(byte[] b, Camera c) {
	    	try {
	    		LogUtils.trace();
	    	    if (bIsCameraOpen) {
	    	        if (b != null) {
	    	    	   int format = cameraMgr.getCamera().getParameters().getPreviewFormat();
	    	    	   Size s = cameraMgr.getCamera().getParameters().getPreviewSize();
	    	    	   int width = s.width;
	    	    	   int height = s.height;
					   int length = b.length;
					   // The copy is decoded and kept through setLastImage, because the original
					   // buffer is queued again below and overwritten by the next frame.
					   byte[] mData = new byte[length];
					   System.arraycopy(b, 0, mData, 0, length);
     	    	   		
    	    	   		decode(mData, width, height);
    	    	   		if (!isDecodeMode)
    	    	   			CallbackManager.onPreview(b, width, height, format);

	    	        }
	    	    }
	    	    if (bIsCameraOpen) {
	    	    	// With setPreviewCallbackWithBuffer, frames arrive only while a buffer is
	    	    	// queued, so skipping this stops further frames.
	    	    	cameraMgr.getCamera().addCallbackBuffer(cameraMgr.previewBuffer);
	    	    }
			} catch (Exception e) {
		  		LogUtils.e(e);
		  	}
	    }
	};

	
	ErrorCallback errorCallback = new ErrorCallback() {
		@Override
		public void onError(int error, Camera camera) {
			LogUtils.e("ERROR: " + error);
			// Only a dead camera service triggers a reopen; other error codes are just logged.
			if (error == Camera.CAMERA_ERROR_SERVER_DIED) {
				cameraMgr.reopenCamera();
			}
		}
	};
	
	public CameraPreview(Context ctx, SurfaceView sv) {
		context = ctx;
		surfaceHolder = sv.getHolder();
	}
	
	private boolean instantiateSurface() {
		LogUtils.trace();
		boolean fSuccess = true;
		
		try {
			
		   cameraMgr = CameraManager.getInstance(context);
		   decodeMgr = Decoder.getInstance(context);

		   // With keepCameraInitialized true, this returns true even if the constructor's open
		   // failed.
		   if (!cameraMgr.keepCameraInitialized){
		   		// Function fails if camera is unable to open.
			   fSuccess = cameraMgr.openCamera();
		   }
			  		   
		} catch (Exception e) {
				LogUtils.e(e);
			 fSuccess = false;
		}
		return fSuccess;
	}

	public boolean  startScanning() {	
		boolean fSuccess;
		// createSurface runs only if instantiateSurface succeeded.
		fSuccess =    instantiateSurface() == true;
		fSuccess = fSuccess && createSurface() == true;
		return fSuccess;
	}
	
	public void  stopScanning() {	
		destroySurface();		
	}
	
	private void destroySurface() {	
		LogUtils.trace();
		try {
	 	   	if (cameraMgr.isCameraOpen()) {
				cameraMgr.killAutofocus();
				// The frame callback is cleared before preview stops.
				cameraMgr.getCamera().setPreviewCallbackWithBuffer(null);
				cameraMgr.getCamera().stopPreview();
				// A camera that is not kept initialized was opened by startScanning, so it is
				// released here.
				if (!cameraMgr.keepCameraInitialized) {
					cameraMgr.closeCamera();
				}
			}
		} catch (Exception e) {
			LogUtils.e(e);
		}
		
	}
	
	private boolean createSurface() {
		LogUtils.trace();
		boolean fSuccess = false;

		try {
			if (initializeCamera(surfaceHolder)) {		
				
				cameraMgr.getCamera().addCallbackBuffer(cameraMgr.previewBuffer);
				cameraMgr.getCamera().setPreviewCallbackWithBuffer(previewCallback);
				
				WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
				cameraMgr.adjustCameraDisplayOrientation(windowManager.getDefaultDisplay().getRotation());
				
				fSuccess = true;
			}
	  } catch (Exception e) {
				LogUtils.e(e);
			 	fSuccess = false;
	  }
	  return fSuccess;
	}
	
	private Boolean initializeCamera(SurfaceHolder holder){
		LogUtils.trace();
		try {
			bIsCameraOpen = true;
			cameraMgr.getCamera().setErrorCallback(errorCallback);
			cameraMgr.getCamera().setPreviewDisplay(holder);
			// Makes this object the JPEG callback used by CameraManager.takeFullSizePicture.
			cameraMgr.setFullFrameCallback(this);
			cameraMgr.getCamera().startPreview();

		} catch (Exception e) {
			LogUtils.e(e);
			return false;
		}
		return true;
	}

	/**
	 * Synchronized, so overlapping calls decode and update the last image one at a time; nothing
	 * is reported when the result is null or empty.
	 */
	private synchronized void decode(byte[] ba, int width, int height) {
		LogUtils.trace();
		try {
			cameraMgr.setLastImage(ba, width, height);
			DecodeResult dr = decodeMgr.decode(ba, width, height);
			if (dr != null && dr.length > 0) {
				String bc = StringUtils.getBarcodeString(dr.byteBarcodeData);
				CallbackManager.onDecode(bc);
  			}
		} catch (Exception e) {
			LogUtils.e(e);
		}
	}
	@Override
	public void onPictureTaken(byte[] ba, Camera camera) {
		
	}
	
}
