/*
 * Shows QR codes for text strings in ImageViews and caches each rendered code as a file named by
 * the MD5 of its text. display checks for that file first and hands a file URI to Universal Image
 * Loader. Otherwise a QrLoadTask runs on a small executor: it renders the code with ZXing, writes
 * it, and posts progress through QrCacheHandler, which calls back into the task to set the
 * placeholder, the image or the error drawable. Before each write, the whole cache directory is
 * emptied if the new bitmap would push it past 10 MiB.
 */
package com.mivara.wanfantian.untils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executor;

public class QrCodeLoader {

	/**
	 * Created lazily by getInstance, and only the first caller's context is kept, reduced to its
	 * application context.
	 */
	private static QrCodeLoader instance = null;

	public static final com.nostra13.universalimageloader.core.assist.QueueProcessingType queueType = com.nostra13.universalimageloader.core.assist.QueueProcessingType.FIFO;
    /**
     * 10 MiB, or 10485760 bytes, compared against the summed length of the .png files plus the
     * next bitmap's in-memory size.
     */
    public final long maxCacheSize = 10 * 1024 * 1024;

    
    private Context appContext = null;
    private Executor executor = null;
    private String cacheDir = null;
    private List pendingRequests = null;
    private Handler handler = null;
    
    private QrCodeLoader(Context appContext) {
    	pendingRequests = new ArrayList();
    	this.appContext = appContext.getApplicationContext();
    	// A Handler built with no Looper binds to the constructing thread's Looper, so the first
    	// getInstance call must come from a thread that has one, normally the main thread, for
    	// view updates to land there.
    	this.handler = new QrCacheHandler(this);
   	    
    	// Universal Image Loader's factory: three worker threads at priority 4, with tasks taken
    	// in FIFO order.
    	executor = com.nostra13.universalimageloader.core.DefaultConfigurationFactory.createExecutor(3, 4, queueType);

    	File baseCacheDir = this.appContext.getExternalCacheDir();
    	if(null == baseCacheDir) {
    		baseCacheDir = this.appContext.getCacheDir();
    	}
    	// This is a sibling of the cache directory, not a folder inside it: a cache dir of A/cache
    	// gives A/qrcode.
    	cacheDir = baseCacheDir.getParentFile().getAbsolutePath() + File.separator + "qrcode";
    }
    
    public static QrCodeLoader getInstance(Context appContext) {
    	if(null == instance) {
    		instance = new QrCodeLoader(appContext);
    	}
    	
    	return instance;
    }
    
    private void ensureCacheDir() {
    	if(null != cacheDir) {
    		File f = new File(cacheDir);
    		if(!f.exists()) {
    			f.mkdirs();
    		}
    	}
    }
    
    /**
     * The same text maps to the same file, so lookups need no index, and the text itself never
     * appears in the file name.
     */
    public String getCachePath(String imagePath) {
    	String path = cacheDir + File.separator + Md5Utils.md5(imagePath) + ".png";
    	return path;
    }
    
    public boolean isCached(String imagePath) {
    	String path = getCachePath(imagePath);
    	File f = new File(path);
    	if(f.exists()) {
    		return true;
    	}else {
    		return false;
    	}
    }
    
    public void deleteCache(String imagePath) {
    	File f = new File(getCachePath(imagePath));
    	if(f.exists()) {
    		f.delete();
    	}
    }
    
    /**
     * Deletes only the regular files at the top level; listFiles returns null when the directory
     * does not exist, which leaves nothing to do.
     */
    public void clearCache() {
    	if(null != cacheDir) {
    		File cDir = new File(cacheDir);
    		File[] files = cDir.listFiles();
    		if(null != files) {
    			for(int i=0; i<files.length; i++) {
    				File tmp = files[i];
    				if(tmp.isFile()) {
    					tmp.delete();
    				}
    			}
    		}
    	}
    }


	@SuppressWarnings("deprecation")
	public final Bitmap createQrBitmap(String imagePath, int width, int height) {
		Bitmap bitmap = null;
		try{
			if(imagePath==null || "".equals(imagePath) || imagePath.length()<1){
				return bitmap;
			}
			Map<EncodeHintType, Object> hst = new HashMap<EncodeHintType, Object>();
			hst.put(EncodeHintType.CHARACTER_SET, "utf-8");
			hst.put(EncodeHintType.ERROR_CORRECTION, ErrorCorrectionLevel.H);
			BitMatrix matrix = new QRCodeWriter().encode(imagePath, BarcodeFormat.QR_CODE, width, height, hst);
            // One int per pixel in row-major order: with width 180, module (x=3, y=2) lands at
            // index 2*180+3 = 363.
            int[] pixels = new int[width * height];  
			for(int y=0; y<height; y++){
				for(int x=0; x<width; x++){
					if(matrix.get(x, y)){
						pixels[y * width + x] = 0xff000000;
					}else{
						pixels[y * width + x] = 0xffffffff;
					}
				}
			}
			bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
			bitmap.setPixels(pixels, 0, width, 0, 0, width, height);

		}catch (Exception e){
			bitmap = null;
		}
        return bitmap;
	}

    public void display(String imagePath, ImageView imageView, DisplayImageOptions displayOptions) {
        // A cache hit skips rendering and loads the stored file through Universal Image Loader
        // with the caller's options.
        if(isCached(imagePath)) {
        	String tmp = "file://" + getCachePath(imagePath);
        	ImageLoader.getInstance().displayImage(tmp, imageView, displayOptions);
        	return;
        }
        
        loadAsync(imagePath, imageView, displayOptions);
    }

    private void loadAsync(String imagePath, ImageView imageView, DisplayImageOptions displayOptions) {
    	QrLoadTask qrTask = new QrLoadTask(imagePath, imageView, displayOptions);
    	executor.execute(qrTask);
    }
    
    public int dpToPx(float dp) {
        DisplayMetrics displayMetrics = appContext.getResources().getDisplayMetrics();
        // Adding 0.5 before truncating rounds to the nearest pixel: 90 dp at density 2.0 gives
        // 180.5, then 180; at density 1.5 it gives 135.5, then 135.
        int px = (int) (displayMetrics.density * dp + 0.5F);
        return px;
    }
    
    
    private long getCacheSize() {
        long size = 0;
        if (null != cacheDir) {
        	File f = new File(cacheDir);
        	File[] files = f.listFiles();
        	if(null != files) {
        		for(int i=0; i<files.length; i++) {
        			File qrFile = files[i];
        			if(qrFile.isFile() && qrFile.getName().endsWith(".png")) {
        				size += qrFile.length();
        			}
        		}
        	}
        }

        return size;
    }
    
    // Empties the whole cache when the new entry would push it over the limit
    private void trimCacheFor(long sizeToBeAdded) {
    	long cacheSize = getCacheSize();
    	// Example: a 180x180 ARGB_8888 bitmap adds 720 row bytes times 180 = 129600 bytes, so
    	// clearing starts once the stored files exceed 10485760 - 129600 = 10356160 bytes.
    	if(cacheSize+sizeToBeAdded > maxCacheSize) {
    		clearCache();
    	}
    }

    
    /**
     * Renders, caches and displays one QR code. It holds the ImageView weakly, so a queued or
     * running task does not keep a closed screen's view alive, and each show method does nothing
     * once the view is gone.
     */
    class QrLoadTask implements Runnable {
    	
    	private String imagePath = null;
    	private WeakReference viewRef = null;
    	private DisplayImageOptions displayOptions = null;
    	
    	public QrLoadTask(String imagePath, ImageView imageView, DisplayImageOptions displayOptions) {
    		this.imagePath = imagePath;
    		this.displayOptions = displayOptions;
    		
    		viewRef = new WeakReference(imageView);
    	}
    	
		@Override
		public void run() {
			// The edge length in dp, converted to pixels below so the code has the same physical
			// size on every density.
			int defaultSize = 90;

			// Posted first, so the placeholder appears on the handler's thread while rendering
			// runs here on the executor.
			Message pdMsg = handler.obtainMessage(1);
			pdMsg.obj = this;
			
			handler.sendMessage(pdMsg);
			
			ensureCacheDir();
			FileOutputStream fos = null;
			Bitmap bitmap = null;
			try {
				// A null result, from empty text or an encode failure, makes the next line throw;
				// that routes to the catch block and the error drawable.
				bitmap = createQrBitmap(imagePath, dpToPx(defaultSize), dpToPx(defaultSize));
				
				trimCacheFor(bitmap.getRowBytes()*bitmap.getHeight());
				
				fos = new FileOutputStream(getCachePath(imagePath));
				
				bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
				
				Message cMsg = handler.obtainMessage(2);
				cMsg.obj = this;
				handler.sendMessage(cMsg);
			}catch(Exception e) {
				// Removes a partly written file so that isCached will not report it on the next
				// display.
				deleteCache(imagePath);
				
				Message errMsg = handler.obtainMessage(3);
				errMsg.obj = this;
				
				handler.sendMessage(errMsg);
			}finally {
				// The bitmap is recycled only when the stream was opened; showImage reloads from
				// the file, so these pixels are not needed again.
				if(null != fos) {
					try {
						fos.close();
						if(null != bitmap) {
							bitmap.recycle();
						}
					}catch(Exception e) {
						e.printStackTrace();
					}
				}
			}
		}
		
		public void showPlaceholder() {
			ImageView imageView = (ImageView)viewRef.get();
			if(null != imageView) {
				if(null != displayOptions) {
	                Drawable placeholder = displayOptions.getImageForEmptyUri(appContext.getResources());
	                
	                if(null != placeholder) {
	                	imageView.setImageDrawable(placeholder);
	                }
	            }
			}
		}
		
		public void showImage() {
			ImageView imageView = (ImageView)viewRef.get();
			if(null != imageView) {
				String tmp = "file://" + getCachePath(imagePath);
				ImageLoader.getInstance().displayImage(tmp, imageView, displayOptions);
			}
		}
		
		public void showError() {
			ImageView imageView = (ImageView)viewRef.get();
			if(null != imageView) {
				if(null != displayOptions) {
	                Drawable error = displayOptions.getImageOnFail(appContext.getResources());
	                
	                if(null != error) {
	                	imageView.setImageDrawable(error);
	                }
	            }
			}
		}

    }
    
}
