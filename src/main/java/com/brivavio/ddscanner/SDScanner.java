/*
 * Wraps a native barcode decoder and the device camera behind one application-wide scanner object
 * that callers open, configure, feed images to and close. The decoder is licensed and sized by
 * open, after which startScan and stopScan turn decoding on and off, and decodeImage or
 * multiDecodeImage turn image bytes into strings. Public symbology and setting ids pass through
 * setParams and getParams, which route each id to a private helper and translate symbology ids
 * into the decoder's own indices. Most methods that touch decoder or camera state hold one static
 * lock and check isOpen first. A closed scanner, a missing decoder or a caught error makes them
 * return false, -1 or null instead of throwing.
 */
package com.brivavio.ddscanner;

import android.content.Context;
import android.graphics.Bitmap;
import android.hardware.Camera;
import android.os.Build;
import android.util.SparseIntArray;
import android.view.SurfaceView;

import com.briderex.decoder.DecodeResult;
import com.briderex.decoder.Decoder;
import com.brivavio.ddscanner.camera.CameraManager;
import com.brivavio.ddscanner.camera.CameraPreview;
import com.brivavio.ddscanner.qr.EncodingHandler;
import com.brivavio.ddscanner.qr.QRCodeParams;
import com.brivavio.ddscanner.util.ImageUtils;
import com.brivavio.ddscanner.util.LaserUtils;
import com.brivavio.ddscanner.util.LogUtils;
import com.brivavio.ddscanner.util.StringUtils;

import java.util.ArrayList;

public class SDScanner 
{
	/**
	 * OPEN and CLOSE are the values setParams accepts to enable or disable a symbology or to
	 * switch the flash on or off.
	 */
	public static final int OPEN = 1;
	public static final int CLOSE = 0;
	/**
	 * all symbolog open or close param
	 */
	public static final int AZTEC 			= 0x101;
	/**
	 * The symbology ids run without gaps from AZTEC to BOLOGIES, so the constructor builds its
	 * list of valid ids with a simple loop over that range.
	 */
	public static final int CODE11 			= 0x102;
	public static final int CODE128 		= 0x103;
	public static final int CODE93 			= 0x104;
	public static final int CODE39 			= 0x105;
	public static final int DATAMATRIX 		= 0x106;
	public static final int I25 			= 0x107;
	public static final int M25 			= 0x108;
	public static final int MAXICODE 		= 0x109;
	public static final int PDF417 			= 0x10a;
	public static final int QR 				= 0x10b;
	public static final int TRIOPTIC 		= 0x10c;
	public static final int EAN13 			= 0x10d;
	public static final int UPCA 			= 0x10e;
	public static final int CODABAR 		= 0x10f;
	public static final int CODE49 			= 0x110;
	public static final int COMPOSITE 		= 0x111;
	public static final int EAN8 			= 0x112;
	public static final int MICROPDF 		= 0x113;
	public static final int OCR 			= 0x114;
	public static final int POSTNET 		= 0x115;
	public static final int RSS 			= 0x116;
	public static final int UPCE0 			= 0x117;
	public static final int UPCE1 			= 0x118;
	public static final int ISBT 			= 0x119;
	public static final int BPO 			= 0x11a;
	public static final int CANPOST 		= 0x11b;
	public static final int AUSPOST 		= 0x11c;
	public static final int IATA25 			= 0x11d;
	public static final int CODABLOCK 		= 0x11e;
	public static final int JAPOST 			= 0x11f;
	public static final int PLANET 			= 0x120;
	public static final int DUTCHPOST 		= 0x121;
	public static final int MSI 			= 0x122;
	public static final int TLCODE39 		= 0x123;
	public static final int CODE32 			= 0x124;
	public static final int STRT25 			= 0x125;
	public static final int PLESSEY 		= 0x126;
	public static final int CHINAPOST 		= 0x127;
	public static final int KOREAPOST 		= 0x128;
	public static final int TELEPEN 		= 0x129;
	public static final int CODE16K 		= 0x12A;
	public static final int POSICODE 		= 0x12B;
	public static final int COUPONCODE 		= 0x12C;
	public static final int USPS4CB 		= 0x12D;
	public static final int IDTAG           = 0x12E;
	public static final int LABEL           = 0x12F;
	public static final int GS1_128         = 0x130;
	public static final int HANXIN          = 0x131;
	public static final int GRIDMATRIX      = 0x132;
	public static final int POSTALS         = 0x133;
	public static final int POSTALS1        = 0x134;
	public static final int BOLOGIES        = 0x135;

	/**
	 * set up param
	 */
	public static final int AUTO 			= 4;
	/**
	 * AUTO is a value for FLASHLIGHT, and CENTERING and WINDOWING are values for REGION_MODE,
	 * while FLASHLIGHT, SECURITY_LEVEL and REGION_MODE are parameter ids themselves. These small
	 * ids cannot collide with the symbology ids, which all start at 0x101.
	 */
	public static final int REGION_MODE 	= 5;
	public static final int WINDOWING 		= 8;
	public static final int CENTERING 		= 7;
	public static final int FLASHLIGHT 		= 3;
	public static final int SECURITY_LEVEL 	= 2;
	
	/**
	 * Maps each public symbology id to the index the decoder's setSymbology and getSymbologyValue
	 * expect, for example QR 0x10b maps to 0x11.
	 */
	private static SparseIntArray paramArray = new SparseIntArray();
    
    static 
    {
        // Every id from AZTEC through BOLOGIES gets an entry here, 53 in all, so the -1 default in
        // setSymbology and getSymbology is reached only for ids outside this range.
        paramArray.put(AZTEC, 0x35);
        paramArray.put(CODE11, 0x02);
        paramArray.put(CODE128, 0x03);
        paramArray.put(CODE93, 0x06);
        paramArray.put(CODE39, 0x04);
        paramArray.put(DATAMATRIX, 0x08);
        paramArray.put(I25, 0x0b);
        paramArray.put(M25, 0x24);
        paramArray.put(MAXICODE,0x0c);
        paramArray.put(PDF417, 0x0f);
        paramArray.put(QR, 0x11);
        paramArray.put(TRIOPTIC, 0x21);
        paramArray.put(EAN13, 0x0a);
        paramArray.put(UPCA, 0x13);
        paramArray.put(CODABAR,0x01);
        paramArray.put(CODE49,0x05);
        paramArray.put(COMPOSITE, 0x07);
        paramArray.put(EAN8, 0x09);
        paramArray.put(MICROPDF, 0x0d);
        paramArray.put(OCR, 0x0e);
        paramArray.put(POSTNET, 0x10);
        paramArray.put(RSS, 0x12);
        paramArray.put(UPCE0, 0x14);
        paramArray.put(UPCE1, 0x15);
        paramArray.put(ISBT, 0x16);
        paramArray.put(BPO, 0x17);
        paramArray.put(CANPOST, 0x18);
        paramArray.put(AUSPOST, 0x19);
        paramArray.put(IATA25, 0x1a);
        paramArray.put(CODABLOCK, 0x1b);
        paramArray.put(JAPOST, 0x1c);
        paramArray.put(PLANET, 0x1d);
        paramArray.put(DUTCHPOST, 0x1e);
        paramArray.put(MSI, 0x1f);
        paramArray.put(TLCODE39, 0x20);
        paramArray.put(CODE32, 0x22);
        paramArray.put(STRT25, 0x23);
        paramArray.put(PLESSEY, 0x25);
        paramArray.put(CHINAPOST, 0x26);
        paramArray.put(KOREAPOST, 0x27);
        paramArray.put(TELEPEN, 0x28);
        paramArray.put(CODE16K, 0x29);
        paramArray.put(POSICODE, 0x2a);
        paramArray.put(COUPONCODE, 0x2b);
        paramArray.put(USPS4CB, 0x2c);
        paramArray.put(IDTAG, 0x2d);
        paramArray.put(LABEL, 0x2e);
        paramArray.put(GS1_128, 0x2f);
        paramArray.put(HANXIN, 0x30);
        paramArray.put(GRIDMATRIX, 0x31);
        paramArray.put(POSTALS, 0x32);
        paramArray.put(POSTALS1, 0x33);
        paramArray.put(BOLOGIES, 0x034);
     }

	private static volatile SDScanner instance = null;

	/**
	 * Not read or written by any method shown.
	 */
	private int requestResult = -1;
	
	private Decoder decodeMgr = null;
    private CameraManager cameraMgr = null;
    private Context context = null;
    
    private ArrayList<Integer> symbologyList = null;
    /**
     * A static lock shared by the methods that open, close, configure or decode. Java monitors are
     * reentrant, so decodeImage(Bitmap) can call close, open, startScan and decodeImage while it
     * already holds this lock.
     */
    private final static Object mScannerLocker = new Object();
    private CameraPreview cameraPreview = null;
    /**
     * Set only by the open methods and cleared only by close. It is volatile because setParams and
     * getParams read decoder state without taking the lock.
     */
    private volatile boolean isOpen = false;
    
	/**
	 * Lazily creates the single instance under the class monitor. If context is null, the
	 * resulting exception is caught and the current instance is returned, which is still null on a
	 * first call.
	 */
	public static SDScanner getInstance(Context context) 
	{
		
		try 
		{
			synchronized (SDScanner.class) 
			{
				if (instance == null)
					instance = new SDScanner(context.getApplicationContext());
			}
		} 
		catch (Exception e) 
		{
			e.printStackTrace();
		}
		
		return instance;
	}
	
	/**
	 * Fills symbologyList with every id from 0x101 to 0x135 so that setParams and getParams can
	 * tell symbology ids from the other parameter ids with contains.
	 */
	private SDScanner(Context context)
	{
		LogUtils.trace();
		this.context = context;
		this.symbologyList = new ArrayList<Integer>();
		
		for(int i = AZTEC;i <= BOLOGIES;++i)
		{
			this.symbologyList.add(i);
		}
	}
	
	@Deprecated
	public boolean open()
	{
	    synchronized (SDScanner.mScannerLocker)
        {
	        try
	        {
    			LogUtils.trace();
    			if(isOpen)
    			{
    			    // Repeated opens are no-ops and report success without re-licensing.
    			    return true;
    			}
    			
    			if(!CameraManager.getInstance(context).isCameraOpen() )
    			{
    				return false;
    			}
    			
    			this.cameraMgr = CameraManager.getInstance(context);
    			this.decodeMgr = Decoder.getInstance(context);
    			if(this.decodeMgr == null)
    			{
    				return false;
    			}
    			
    			Camera.Size size = this.cameraMgr.getCurrentPreviewSize();
    			if(size == null)
     			{
    				return false;
    			}
    			
    			// isOpen takes the license result directly, so a failed initLicense leaves the
    			// scanner closed, although decodeMgr stays assigned.
    			isOpen = this.decodeMgr.initLicense(size.width, size.height);
    			return isOpen;
	        }
	        catch(Exception e)
	        {
	        	LogUtils.e(e);
	            return false;
	        }
        }
	}
	/**
	 * Tears down only when open: it destroys the Decoder and CameraManager singletons and then
	 * releases the laser. If destroying either one throws, the exception is logged and isOpen
	 * stays true.
	 */
	public void close()
	{
	    synchronized (SDScanner.mScannerLocker)
        {
	        try
	    	{
	    	    LogUtils.trace();
	            if(isOpen)
	            {
	                Decoder.destroyInstance();
	            	CameraManager.destroyInstance();
	            	isOpen = false;
	            	LaserUtils.release();
	            }
	    	}
	    	catch(UnsatisfiedLinkError error)
	    	{
	    	    error.printStackTrace();
	    	    LogUtils.e("UnsatisfiedLinkError close");
	    	}
	    	catch(Exception e)
	    	{
	    		LogUtils.e(e);
	    	}
        }

	}
	
	/**
	 * Builds a preview only once. While a preview exists, later calls return true without applying
	 * the new surface or mode, so callers must call stopPreview before switching surfaces.
	 */
	@Deprecated
	public boolean startPreview(SurfaceView surfaceView_decoder,boolean mode)
	{
	    synchronized (SDScanner.mScannerLocker)
        {
	        try
	        {
    			LogUtils.trace();
    			if(this.cameraPreview == null)
    			{
    			    this.cameraPreview = new CameraPreview(this.context,surfaceView_decoder);
    			    this.cameraPreview.setDecodeMode(mode);
    				this.cameraPreview.startScanning();
    			}
    			return true;
	        }
	        catch(Exception e)
	        {
	        	LogUtils.e(e);
	            return false;
	        }
        }
	}
	@Deprecated
	public void stopPreview()
	{
	    synchronized (SDScanner.mScannerLocker)
        {
	        try
	        {
    			LogUtils.trace();
    			// Registered callbacks are removed before scanning stops. This clears the
    			// single-callback slots that setPreviewCallbackWithBuffer and setDecodeCallback
    			// fill.
    			this.removeCallbacks();
    			if(this.cameraPreview != null)
    			{
    				this.cameraPreview.stopScanning();
    				// Clearing the reference lets the next startPreview build a new CameraPreview
    				// instead of returning early.
    				this.cameraPreview = null;
    			}
	        }
	    	catch(Exception e)
	    	{
	    		LogUtils.e(e);
	    	}
        }
	}
	
	/**
	 * Only toggles a flag in the decoder. It returns false when the scanner has not been opened,
	 * so open must come first.
	 */
	public boolean startScan()
	{
	    synchronized (SDScanner.mScannerLocker)
        {
	        try
	        {
    			LogUtils.trace();
    			if(this.decodeMgr != null && isOpen)
    			{
    				this.decodeMgr.enableDecoding(true);
    			}
    			else
    			{
    				return false;
    			}
    			return true;
	        }
	    	catch(UnsatisfiedLinkError error)
	    	{
	    	    error.printStackTrace();
	    	    LogUtils.e("UnsatisfiedLinkError startScan");
	    	    return false;
	    	}
	        catch(Exception e)
	        {
	        	LogUtils.e(e);
	            return false;
	        }
        }
	}
	/**
	 * Does nothing when the scanner is not open, so calling it before open or after close is
	 * harmless.
	 */
	public void stopScan()
	{
	    synchronized (SDScanner.mScannerLocker)
        {
	        try
	        {
    			LogUtils.trace();
    			if(this.decodeMgr != null && isOpen)
    			{
    				this.decodeMgr.enableDecoding(false);
    			}
	        }
	    	catch(UnsatisfiedLinkError error)
	    	{
	    	    error.printStackTrace();
	    	    LogUtils.e("UnsatisfiedLinkError stopScan");
	    	}
	    	catch(Exception e)
	    	{
	    		LogUtils.e(e);
	    	}
        }
	}
	
	@Deprecated
	public void setPreviewCallbackWithBuffer(PreviewCallback callback)
	{
	    synchronized (SDScanner.mScannerLocker)
        {
	        try 
	    	{
    			LogUtils.trace();

    			// Only the first callback is registered. Later calls are ignored until stopPreview
    			// clears the callbacks, so a replacement needs stopPreview before it is set.
    			if(CallbackManager.getPreviewCallbacks().size() == 0)
    			{
    				CallbackManager.addPreviewCallback(callback);
    			}
    		}
    		catch (Exception e)
    		{
    			LogUtils.e(e);
    		}
        }
	}
	@Deprecated
	public void setDecodeCallback(DecodeCallback callback)
	{
	    synchronized (SDScanner.mScannerLocker)
        {
	        try 
    		{
    			LogUtils.trace();
    			// Follows the same rule as the preview callback: a second decode callback is
    			// dropped while one is already registered.
    			if(CallbackManager.getResultCallbacks().size() == 0)
    			{
    				CallbackManager.addResultCallback(callback);
    			}
    		}
    		catch (Exception e)
    		{
    			LogUtils.e(e);
    		}
        }
	}

	/**
	 * Returns true only when the id and value are both recognised and the helper succeeds. For
	 * example, setParams(QR, OPEN) reaches setSymbology(0x10b, 1), while setParams(QR, 2) falls
	 * through and returns false.
	 */
	public boolean setParams(int param,int value)
	{
		LogUtils.trace();
		try 
		{
		    if(this.symbologyList.contains(param))
		    {
			    // Symbologies accept only CLOSE (0) and OPEN (1).
			    if(value == 0 || value == 1)
			    {
			        return this.setSymbology(param, value);
			    }
		    }
		    else if(param == FLASHLIGHT )
		    {
		        // The flash needs cameraMgr, which only the camera-based open() assigns, so after
		        // open(width, height) alone these calls return false.
		        if(value == CLOSE)
		        {
		            return toggleFlash(false);
		        }
		        else if(value == OPEN)
		        {
		            return toggleFlash(true);
		        }
                else if(value == AUTO)
		        {
		            return autoFlash();
		        }
		    }
		    else if(param == SECURITY_LEVEL)
		    {
		        if(value == 0 || value == 1)
                {
                    return this.setSecurityLevel(value);
                }
		    }

		    else if(param == REGION_MODE)
		    {
		        // Only CENTERING (7) and WINDOWING (8) are accepted, and true is returned
		        // regardless of whether setRegionMode found a decoder.
		        if( value == CENTERING||value == WINDOWING)//CENTERING = 7,WINDOWING = 8;
                {
	                this.setRegionMode(value);
	                return true;
                }
		    }

		}
		catch(UnsatisfiedLinkError error)
		{
		    error.printStackTrace();
		    LogUtils.e("UnsatisfiedLinkError setParams");
		}
		catch(Exception e)
		{
			LogUtils.e(e);
		}
		return false;
	}
	
	/**
	 * Mirrors setParams: symbology ids return the decoder's value for that symbology, and any
	 * unrecognised id returns -1. Helpers also return -1 when no decoder or camera manager exists
	 * or a call throws.
	 */
	public int getParams(int param)
	{
		LogUtils.trace();
		if(this.symbologyList.contains(param))
		{
		    return this.getSymbology(param);
		}
		else if(param == FLASHLIGHT )
	    {
	        return getFlashMode();
	    }
		else if(param == SECURITY_LEVEL)
	    {
	        return getSecurityLevel();
	    }
		else if(param == REGION_MODE)
	    {
	        return getRegionMode();
	    }
		return -1;
	}
	
	@Deprecated
	public int requestLicense(Context context,String key)
	{
		LogUtils.trace();
		
		try 
		{
		    Decoder instance = Decoder.getInstance(context);
            this.decodeMgr = instance;
            if(this.decodeMgr != null)
            {
            	if(!this.decodeMgr.isThereValidLicense())
            	{
            		return this.decodeMgr.startBlockActivate(context);
            	}
            	return 0;
            }

		}
		catch(Exception e)
		{
	        e.printStackTrace();
    	    LogUtils.e("requestLicense exception");
		}
        return -1;
	}
	
	/**
	 * Opens the decoder without checking the camera, so it suits decoding of still images. The
	 * width and height passed here size the license, and they should match the images later given
	 * to decodeImage.
	 */
	public boolean open(int width, int height) 
	{
	    synchronized (SDScanner.mScannerLocker)
        {
	        try
	        {
    			LogUtils.trace();
    			if(isOpen)
    			{
    			    return true;
    			}
    			
    			Decoder instance = Decoder.getInstance(context);
    			this.decodeMgr = instance;
    			if(this.decodeMgr == null)
    			{
    				return false;
    			}
    			
    			isOpen = this.decodeMgr.initLicense(width, height);
    			
    			if(isOpen)
    			{
    				// The laser is initialised only after a successful license, which pairs with
    				// LaserUtils.release in close, which also runs only while open.
    				LaserUtils.initialize();
    			}
    			
    			return isOpen;
	        }
	        catch(UnsatisfiedLinkError error)
	        {
	            error.printStackTrace();
	            LogUtils.e("UnsatisfiedLinkError open");
	            return false;
	        }
	        catch(Exception e)
	        {
	        	LogUtils.e(e);
	            return false;
	        }
        }
	}

	/**
	 * Forwards the region of interest as left, top, right and bottom coordinates. It is silently
	 * ignored while the scanner is closed.
	 */
	public void setDecoderRegion(int left, int top, int right, int bottom)
	{
		synchronized (SDScanner.mScannerLocker)
        {
	        try
	        {
    			LogUtils.trace();

    			if(this.decodeMgr != null && isOpen)
    			{
    				 this.decodeMgr.setImageRoi(left, top, right, bottom);
    			}
	        }
	    	catch(UnsatisfiedLinkError error)
	    	{
	    	    error.printStackTrace();
	    	    LogUtils.e("UnsatisfiedLinkError setDecoderRegion");
	    	}
	    	catch(Exception e)
	    	{
	    		LogUtils.e(e);
	    	}
        }
	}
	public String decodeImage(byte[] image)
	{	
	    synchronized (SDScanner.mScannerLocker)
        {
	        try
	        {
    			LogUtils.trace();
    			if(this.decodeMgr != null && isOpen)
    			{
    				long t1 = System.currentTimeMillis();
    				// Asks for at most one result. Only the first entry is converted, and only
    				// when its length is positive.
    				DecodeResult[] result = this.decodeMgr.decode(image, 1);
    				LogUtils.d("decode time:" + (System.currentTimeMillis() - t1) + "ms");
    				if(result != null && result[0].length > 0)
    				{
    					return StringUtils.getBarcodeString(result[0].byteBarcodeData);
    				}
    			}
	        }
	        catch(UnsatisfiedLinkError error)
	        {
	            error.printStackTrace();
	            LogUtils.e("UnsatisfiedLinkError decodeImage");
	        }
	        catch(Exception e)
	        {
	        	LogUtils.e(e);
	        }
        }
		return null;
	}

	/**
	 * Returns one string per result the decoder produced, up to maxCount. It returns null when the
	 * scanner is closed, the decoder returns null or an error is caught.
	 */
	public String[] multiDecodeImage(byte[] image, int maxCount)
	{
        synchronized (SDScanner.mScannerLocker)
        {
            try
            {
                LogUtils.trace();
                if(this.decodeMgr != null && isOpen)
                {
                    long t1 = System.currentTimeMillis();
                    DecodeResult[] result = this.decodeMgr.decode(image,maxCount);
                    LogUtils.d("decode time:" + (System.currentTimeMillis() - t1) + "ms");
                    if(result != null)
                    {
                        int countData = result.length;
                        String[] stringData = new String[countData];
                        for(int i = 0; i < countData;i++)
                        {
                            stringData[i] = StringUtils.getBarcodeString(result[i].byteBarcodeData);
                        }
                        return stringData;
                    }
                }
            }
            catch(UnsatisfiedLinkError error)
            {
                error.printStackTrace();
                LogUtils.e("UnsatisfiedLinkError decodeImage");
            }
            catch(Exception e)
            {
                LogUtils.e(e);
            }
        }
        return null;
    }
	
	/**
	 * Encoding needs no open scanner or lock, and it goes straight to EncodingHandler.
	 */
	public Bitmap generateQR(QRCodeParams params)
	{
		return EncodingHandler.createQRCode(params);
	}
	
	/**
	 * Converts the bitmap to YUV bytes and reopens the decoder at the bitmap's exact size, since
	 * open(width, height) sizes the license. It always ends closed and recycles the bitmap, so a
	 * scanner that was open before the call is closed afterwards, and the caller must not reuse
	 * the bitmap.
	 */
	public String decodeImage(Bitmap bitmap)
	{	
	    synchronized (SDScanner.mScannerLocker)
        {
	        try
	        {
    			LogUtils.trace();
    			if(bitmap != null)
    			{
    				int width = bitmap.getWidth();
        			int height = bitmap.getHeight();
        			byte[] imgb = ImageUtils.getYUVByBitmap(bitmap);
        			// close is needed first because open returns early without resizing while
        			// isOpen is true.
        			close();
        			open(width, height);
        			startScan();
        			// The finally block still runs after this return, so the decoded string is
        			// computed before the bitmap is recycled and the scanner closed.
        			return decodeImage(imgb);
    			}
    			LogUtils.e("bitmap is null");
	        }
	        catch(UnsatisfiedLinkError error)
	        {
	            error.printStackTrace();
	            LogUtils.e("UnsatisfiedLinkError decodeImage");
	        }
	        catch(Exception e)
	        {
	        	LogUtils.e(e);
	        }
	        finally
	        {
	        	if(bitmap != null)
	        	{
	        		bitmap.recycle();
	        	}
	        	close();
	        }
        }
		return null;
	}
	

	
    /**
     * Accepts positions from 1 to 1023 only. It applies manual focus only on the one device model
     * matched by Build.MODEL and returns false on any other device or on error.
     */
    public boolean setFixFocus(Camera camera,int pos)
    {
    	LogUtils.trace();
    	if(pos > 1023 || pos < 1 || camera == null)
    	{
    		return false;
    	}
    	try
    	{
    		if(Build.MODEL.equals("HHT6D"))
    		{
    			Camera.Parameters cp = camera.getParameters();
            	// These parameter keys and values are device-specific strings passed straight to
            	// the camera driver.
            	cp.set("focus-mode", "manual");
        		cp.set("afeng-pos",pos);
        		camera.setParameters(cp);
        		return true;
    		}
    	}
    	catch (Exception e)
		{
			e.printStackTrace();
		}
    	return false;
    }

	private void removeCallbacks()
	{
	    synchronized (SDScanner.mScannerLocker)
        {
	        try
	        {
    			LogUtils.trace();
    			CallbackManager.removeCallbacks();
	        }
	        catch(Exception e)
	    	{
	    		LogUtils.e(e);
	    	}
        }
	}
	/**
	 * Leaves auto-flash mode (4, the mode autoFlash records) before switching the flash manually.
	 * It then records 1 or 0, the same values as OPEN and CLOSE, so getParams(FLASHLIGHT) reports
	 * back what setParams was given.
	 */
	private boolean toggleFlash(boolean enable)
	{
		try 
		{
			LogUtils.trace();
			if(cameraMgr != null)
			{
			    if(cameraMgr.getFlashLightMode() == 4)
			    {
			        this.cameraMgr.disableAutoFlash();
			    }
				this.cameraMgr.enableFlash(enable);
				if(enable)
				{
					this.cameraMgr.setFlashLightMode(1);
				}
				else
				{
					this.cameraMgr.setFlashLightMode(0);
				}
				return true;
			}
		}
		catch (Exception e) 
		{
			LogUtils.e(e);
		}
		return false;
	}
    /**
     * Records mode 4, which equals AUTO, so reading FLASHLIGHT after setting it to AUTO returns
     * AUTO.
     */
    private boolean autoFlash()
    {
        try
        {
            LogUtils.trace();
            if(cameraMgr != null)
            {
                this.cameraMgr.enableAutoFlash();
                this.cameraMgr.setFlashLightMode(4);
                return true;
            }
        }
        catch (Exception e)
        {
            LogUtils.e(e);
        }
        return false;
    }
	private boolean setRegionMode(int mode)
	{
		try 
		{
			LogUtils.trace();
			if(decodeMgr != null)
			{
				this.decodeMgr.setRegionMode(mode);
				return true;
			}
		}
		catch (Exception e) 
		{
			LogUtils.e(e);
		}
		return false;
	}
	private boolean setSecurityLevel(int level)
	{
		try 
		{
			LogUtils.trace();
			if(decodeMgr != null)
			{
				return this.decodeMgr.setSecurityLevel(level);

			}
		}
		catch(Exception e) 
		{
			LogUtils.e(e);
		}
		return false;
	}
	/**
	 * Returns false for an id with no decoder index or when no decoder exists. The value is passed
	 * through unchanged as 0 or 1.
	 */
	private boolean setSymbology(int param,int value)
	{
		try 
		{
			LogUtils.trace();
			if(decodeMgr != null)
			{
				int index = paramArray.get(param, -1);
			    if(index != -1)
			    {
			        this.decodeMgr.setSymbology(index, value);
			        return true;
			    }
			}
		} 
		catch (Exception e) 
		{
			LogUtils.e(e);
		}
		return false;
	}
	
	/**
	 * Uses the same id-to-index translation as setSymbology, so reads and writes address the same
	 * decoder slot.
	 */
	private int getSymbology(int param)
	{
		try
		{
			LogUtils.trace();
			if(decodeMgr != null)
			{
				int index = paramArray.get(param, -1);
				if(index != -1)
			    {
			        return this.decodeMgr.getSymbologyValue(index);
			    }
			}
		}
		catch (Exception e)
		{
			LogUtils.e(e);
		}
		return -1;
	}
	/**
	 * Returns the mode last recorded by toggleFlash or autoFlash, or -1 when no camera manager
	 * exists.
	 */
	private int getFlashMode()
	{
	    try 
        {
            LogUtils.trace();
            if(cameraMgr != null)
            {
                return cameraMgr.getFlashLightMode();
            }
        }
        catch (Exception e) 
        {
            LogUtils.e(e);
        }
        return -1;
	}
	private int getSecurityLevel()
	{
		try 
		{
			LogUtils.trace();
			if(decodeMgr != null)
			{
				return this.decodeMgr.getSecurityLevel();
			}
		}
		catch(Exception e) 
		{
			LogUtils.e(e);
		}
		return -1;
	}
	private int getRegionMode()
	{
		try 
		{
			LogUtils.trace();
			if(decodeMgr != null)
			{
				return this.decodeMgr.getRegionMode();
			}
		}
		catch (Exception e) 
		{
			LogUtils.e(e);
		}
		return -1;
	}


    /**
     * Requires decodeMgr to be assigned by open or requestLicense beforehand, since neither this
     * method nor getUniqueId checks for null.
     */
    public String getVersion()
    {
        return decodeMgr.getReversion();
    }
    public String getUniqueId()
    {
    	return decodeMgr.getUniqueId();
    }
}
