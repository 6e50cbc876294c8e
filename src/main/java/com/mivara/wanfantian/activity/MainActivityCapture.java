/*
 * Runs a QR scanning screen with two sources. Camera preview frames are decoded through
 * CaptureHandler, and an image picked from the gallery is decoded with ZXing's QRCodeReader on a
 * worker thread; both paths end in handleResult. handleResult beeps and vibrates, then routes the
 * content: long all-digit codes can be redeemed through submitCode, URLs open a user profile or a
 * web view, and anything else shows a toast and closes the screen. The camera opens only when
 * onResume has run and the preview surface exists, which hasSurface tracks. onPause shuts down the
 * handler and the camera driver, and the next resume builds them again.
 */
package com.mivara.wanfantian.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.ImageView;

import com.baidu.mobstat.StatService;
import com.mivara.wanfantian.MyApplication;
import com.mivara.wanfantian.R;
import com.mivara.wanfantian.camera.CameraManager;
import com.mivara.wanfantian.bean.LoadState;
import com.mivara.wanfantian.decoding.BitmapLuminanceSource;
import com.mivara.wanfantian.decoding.CaptureHandler;
import com.mivara.wanfantian.decoding.InactivityTimer;
import com.mivara.wanfantian.database.ParamTable;
import com.mivara.wanfantian.untils.AESCrypt;
import com.mivara.wanfantian.untils.ActivityNavigator;
import com.mivara.wanfantian.untils.ApiClient;
import com.mivara.wanfantian.untils.DialogUtils;
import com.mivara.wanfantian.untils.NetWorkUtils;
import com.mivara.wanfantian.untils.ToastUtil;
import com.mivara.wanfantian.untils.UserApi;
import com.mivara.wanfantian.widget.ViewfinderView;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.loopj.android.http.JsonHttpResponseHandler;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Hashtable;
import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MainActivityCapture extends Activity implements SurfaceHolder.Callback, View.OnClickListener
{

	/**
	 * Set by surfaceCreated and cleared by surfaceDestroyed; onResume uses it to choose between
	 * opening the camera at once and waiting for the surface callback.
	 */
	private boolean hasSurface;
	/**
	 * Recomputed on every resume from the ringer mode, while vibrate is simply set true on every
	 * resume.
	 */
	private boolean playBeep;
	private boolean vibrate;
	private ViewfinderView viewfinderView;

	/**
	 * Built by initCamera once the driver opens, and set to null in onPause; getHandler returns it
	 * and RestartClickListener uses it to resume scanning.
	 */
	CaptureHandler captureHandler;

	private InactivityTimer inactivityTimer;
	private MediaPlayer beepPlayer;

	/**
	 * Reset to null on each resume and passed as-is to CaptureHandler.
	 */
	private Vector decodeFormats;
	/**
	 * Written on the main thread in onActivityResult and read by DecodeRunnable on its worker
	 * thread.
	 */
	String picturePath;
	protected ProgressDialog progressDialog;
	/**
	 * Kept in a field so the finally block in decodeQrFromFile can recycle whichever decode
	 * produced it.
	 */
	private Bitmap scanBitmap;
	final String charset = "UTF-8"; // 设置二维码内容的编码
	/**
	 * Shown while a gallery image is decoded and dismissed by handler when the result message
	 * arrives.
	 */
	ProgressDialog scanDialog;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_capture);
		// 初始化 CameraManager
		CameraManager.init(getApplication());
		viewfinderView = (ViewfinderView) findViewById(R.id.viewfinder_view);
		// 手电筒
		flashlightView = (ImageView) findViewById(R.id.openLight);
		flashlightView.setOnClickListener(this);
		galleryButton = (ImageView) findViewById(R.id.openGallary);
		galleryButton.setOnClickListener(this);
		hasSurface = false;
		// Shut down in onDestroy; handleResult signals onActivity on the null-result and URL
		// paths.
		inactivityTimer = new InactivityTimer(this);
	}

	/**
	 * One dialog instance is reused, so a second call replaces the message instead of stacking
	 * dialogs.
	 */
	protected void showProgressDialog(String message)
	{
		if (progressDialog == null)
		{
			progressDialog = new ProgressDialog(this);
			progressDialog.setCanceledOnTouchOutside(false);

		}
		progressDialog.setMessage(message);
		progressDialog.show();
	}

	protected void dismissProgressDialog()
	{
		if (progressDialog != null && progressDialog.isShowing())
		{
			progressDialog.dismiss();
		}
	}

	protected LoadState refreshMode = LoadState.REFRESH;

	/**
	 * Shared failure path. It always closes the progress dialog, and only status 401 also passes
	 * the re-login text to UserApi.confirmLogout. The response handler passes -2, so there it only
	 * closes the dialog.
	 */
	protected void handleError(LoadState result, int status_code)
	{
		dismissProgressDialog();
		if (status_code == 401)
		{
			UserApi.confirmLogout(this, getString(R.string.relogin_text), true);
		}
	}

	private ImageView flashlightView = null;
	private ImageView galleryButton = null;
	/**
	 * Local torch state; the icon and the CameraManager torch call are switched together on each
	 * tap.
	 */
	private boolean flashOn = false;

	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
			case R.id.openGallary:
				// 从相册选取图片来识别
				Intent intentPick = new Intent(Intent.ACTION_GET_CONTENT);
				intentPick.addCategory(Intent.CATEGORY_OPENABLE);
				intentPick.setType("image/*");
				// Request code 100 is the one onActivityResult matches to start decoding the
				// returned image.
				this.startActivityForResult(intentPick, 100);
				break;
			case R.id.openLight:
				if (!flashOn)
				{
					flashOn = true;
					flashlightView.setImageResource(R.drawable.ico_qr_sgon);
					CameraManager.getInstance().enableTorch();
				} else
				{
					flashOn = false;
					flashlightView.setImageResource(R.drawable.ico_qr_sg_offf);
					CameraManager.getInstance().disableTorch();
				}
				break;
		}
	}

	/**
	 * Handles only a successful result for request 100. The returned content URI is resolved to a
	 * file path through the media DATA column, and decoding then runs off the main thread.
	 */
	protected void onActivityResult(int requestCode, int resultCode, Intent intent)
	{
		super.onActivityResult(requestCode, resultCode, intent);
		if (resultCode == RESULT_OK)
		{
			switch (requestCode)
			{
				case 100:
					try
					{
						Uri selectedImage = intent.getData();

						// --------------------根据获取到的画廊拿到图片，并且分析
						ContentResolver resolver = getContentResolver();
						// 这里就把Uri转换成String类型的path,方便给后面使用
						Cursor cursor = resolver.query(selectedImage, null, null, null, null);
						try
						{
							// With no row or no DATA column, picturePath keeps its previous value,
							// possibly null, and decodeQrFromFile then returns null for the empty
							// path.
							if (cursor != null && cursor.moveToFirst())
							{
								int columnIndex = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
								if (columnIndex >= 0)
									picturePath = cursor.getString(columnIndex);
							}
						} finally
						{
							if (cursor != null)
								cursor.close();
						}

						// Not cancelable, so the user waits until DecodeRunnable posts its result
						// to handler.
						scanDialog = new ProgressDialog(MainActivityCapture.this);
						scanDialog.setMessage("扫描中...");
						scanDialog.setCancelable(false);
						scanDialog.show();
						Thread thread = new Thread(new DecodeRunnable());
						thread.start();
					} catch (Exception e)
					{
						e.printStackTrace();
					}

					break;
			}
		}
	}

	/**
	 * 解析二维码图片
	 */
	public Result decodeQrFromFile(String picturePath)
	{
		// Returns null for an empty path or on any decode failure, because exceptions are caught
		// and logged rather than thrown.
		Result result = null;

		if (!TextUtils.isEmpty(picturePath))
		{
			try
			{
				Hashtable<DecodeHintType, Object> hints = new Hashtable<DecodeHintType, Object>();
				hints.put(DecodeHintType.CHARACTER_SET, "UTF8"); // 设置二维码内容的编码

				BitmapFactory.Options options = new BitmapFactory.Options();
				// This first pass only fills outWidth and outHeight; no pixel memory is allocated.
				options.inJustDecodeBounds = true; // 先获取原大小
				scanBitmap = BitmapFactory.decodeFile(picturePath, options);
				options.inJustDecodeBounds = false; // 获取新的大小

				// 图片大小规格
				int sampleSize = (int) (options.outHeight / (float) 200);

				// The sample size aims to bring the height down to about 200 pixels. A
				// 1000-pixel-tall image gives 1000 / 200 = 5, so it is decoded at about one fifth.
				// Anything under 200 pixels gives 0, which is clamped here to 1. BitmapFactory may
				// round the value down to a power of two.
				if (sampleSize <= 0)
					sampleSize = 1;
				options.inSampleSize = sampleSize;
				scanBitmap = BitmapFactory.decodeFile(picturePath, options);

				// The downsampled bitmap is binarized with HybridBinarizer and read only as a QR
				// code, with the UTF8 character set passed as a hint.
				BitmapLuminanceSource source = new BitmapLuminanceSource(scanBitmap);
				BinaryBitmap bitmap1 = new BinaryBitmap(new HybridBinarizer(source));
				QRCodeReader reader = new QRCodeReader();
				result = reader.decode(bitmap1, hints);

			} catch (Exception e)
			{
				e.printStackTrace();
			} finally
			{
				try
				{
					// Recycling frees the pixel memory even when decoding throws. Clearing the
					// field stops a later call from touching a recycled bitmap.
					if (scanBitmap != null)
					{
						scanBitmap.recycle();
						scanBitmap = null;
					}
				} catch (Exception e)
				{
					e.printStackTrace();
				}
			}
		}

		return result;
	}

	@Override
	protected void onResume()
	{
		super.onResume();

		SurfaceView surfaceView = (SurfaceView) findViewById(R.id.preview_view);
		SurfaceHolder surfaceHolder = surfaceView.getHolder();
		if (hasSurface)
		{
			initCamera(surfaceHolder);
		} else
		{
			surfaceHolder.addCallback(this);
			// Push buffers are what older Android versions require for a camera preview surface.
			surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
		}
		decodeFormats = null;
		playBeep = true;
		AudioManager audioService = (AudioManager) getSystemService(AUDIO_SERVICE);
		// Silent or vibrate ringer modes turn the beep off, and initBeepSound then skips creating
		// the player.
		if (audioService.getRingerMode() != AudioManager.RINGER_MODE_NORMAL)
		{
			playBeep = false;
		}
		initBeepSound();
		vibrate = true;
		StatService.onResume(this);
	}

	@Override
	protected void onPause()
	{
		super.onPause();
		// The decode handler is quit before the camera driver is closed. Clearing the field lets
		// initCamera build a fresh handler on the next resume.
		if (captureHandler != null)
		{
			captureHandler.quitSynchronously();
			captureHandler = null;
		}
		CameraManager.getInstance().closeDriver();
		StatService.onPause(this); 
	}

	@Override
	protected void onDestroy()
	{
		// The beep player is released here rather than in onPause, because initBeepSound only
		// builds it while the field is null.
		inactivityTimer.shutdown();
		if (beepPlayer != null)
		{
			beepPlayer.release();
			beepPlayer = null;
		}
		super.onDestroy();
	}

	/**
	 * 处理扫描结果
	 */
	public void handleResult(Result rawResult)
	{
		// 扫描结果执行语音振动提示
		if (rawResult != null)
		{
			// A null result gets no feedback and just closes the screen.
			playBeepAndVibrate();

		} else
		{
			inactivityTimer.onActivity();
			finish();
			return;
		}
		BarcodeFormat format = rawResult.getBarcodeFormat();
		String content = rawResult.getText();
		// Only QR codes are routed; results in any other format get no further action.
		if (BarcodeFormat.QR_CODE == format)
		{
			String shop_id = ParamTable.getString(this, ParamTable.ParamKey.shop_id, "");
			String organizer_id = ParamTable.getString(this, ParamTable.ParamKey.organizer_id, "");
			// More than 8 characters, all digits (for example 123456789), counts as a redemption
			// code. That path needs a logged-in user. Redemption is offered only when both a shop
			// id and an organizer id are stored; otherwise the code is shown in a toast.
			if (content.length() > 8 && isNumeric(content))
			{
				if (!ParamTable.getBoolean(this, ParamTable.ParamKey.islogin, false))
				{
					ToastUtil.showToast(this, R.string.please_login_text);
					finish();
					return;
				}
				if (!TextUtils.isEmpty(shop_id) && !TextUtils.isEmpty(organizer_id))
				{
					// Confirming passes the code to submitCode. Cancelling restarts preview
					// decoding, so the screen stays open for another scan.
					DialogUtils.showConfirmDialog(
							this,
							getString(R.string.tip_text),
							String.format(getString(R.string.use_code_text) + "<font color=\"#3896fb\">%s</font>？", content),
							getString(R.string.sure_text), new ConfirmClickListener(content)
							, getString(R.string.canncel_text), new RestartClickListener());
				} else
				{
					ToastUtil.showToast(this, content);
					finish();
				}
			} else if (isUrl(content))
			{
				inactivityTimer.onActivity();
				try
				{
					// A link with either redirect prefix that carries a uid opens that user's
					// profile directly. Without a uid, it falls through to the web view.
					if (content.trim().startsWith("http://web.service.example/web/redirect?uid=")|| content.trim().startsWith("http://api.service.example/web/redirect?uid="))
					{
						Uri uri = Uri.parse(content);
						String uid = uri.getQueryParameter("uid");
						if (!TextUtils.isEmpty(uid))
						{
							ActivityNavigator.startUserInfo(this, uid);
							finish();
							return;
						}
					}
					Intent intent = new Intent(this, WebViewActivity.class);
					
					StringBuilder Str = new StringBuilder();
					Str.append(content);
					// Only links to the two service hosts get the encrypted p parameter. It
					// carries a timestamp, the device id and, when logged in, the user id.
					if (isServiceHost(content))
					{
						JSONObject jsonObject = new JSONObject();
						jsonObject.put("timestamp", System.currentTimeMillis()); // 当前时间
						if (ParamTable.getBoolean(this, ParamTable.ParamKey.islogin, false))
							jsonObject.put("uid", ParamTable.getString(this, ParamTable.ParamKey.UID, "0")); // 登录的内部id
						jsonObject.put("mid", MyApplication.deviceId);
						String param_p = AESCrypt.getInstance().encrypt(jsonObject.toString());
						
						// The separator depends on the URL. With an existing query it is &, unless
						// the URL already ends in &; for example a?x=1 becomes a?x=1&p=... Without
						// a query it is ?p=.
						if (content.contains("?"))
						{
							if (!content.endsWith("&"))
							{
								Str.append("&");
							}
							Str.append("p=");
						} else
						{
							Str.append("?p=");
						}
						// A + would be read as a space in a query string, so + and / in the
						// encrypted text are swapped for - and _.
						Str.append(param_p.replace("+", "-").replace("/", "_"));
					}

					intent.putExtra("url", Str.toString());
					intent.putExtra("id", "");
					intent.putExtra("shareTitle", "");
					intent.putExtra("shareImg", "");
					intent.putExtra("shareContent", "");
					intent.setAction("com.mivara.wanfantian.activitydetail");
					startActivity(intent);
				} catch (Exception e)
				{
					e.printStackTrace();
				}
				// The screen closes whether or not the web view was started.
				finish();
			} else
			{
				ToastUtil.showToast(this, R.string.unkown_code_text);
				finish();
				return;
			}
		}

	}

	/**
	 * Carries the scanned code into the dialog's confirm button so submitCode receives it.
	 */
	class ConfirmClickListener implements DialogInterface.OnClickListener
	{
		private String code = "";

		public ConfirmClickListener(String code)
		{
			this.code = code;
		}

		public void onClick(DialogInterface dialog, int which)
		{
			dialog.dismiss();
			submitCode(code);
		}
	}

	/**
	 * Cancel keeps the screen open and resumes scanning if a handler still exists.
	 */
	class RestartClickListener implements DialogInterface.OnClickListener
	{
		public void onClick(DialogInterface dialog, int which)
		{
			dialog.dismiss();
			if (captureHandler != null)
			{
				captureHandler.restartPreviewAndDecode();
			}
		}
	}

	/**
	 * If the driver fails to open, the method returns quietly and leaves captureHandler null, so
	 * no decoding starts. Otherwise a handler is created only if none exists.
	 */
	private void initCamera(SurfaceHolder surfaceHolder)
	{
		try
		{
			CameraManager.getInstance().openDriver(surfaceHolder);
		} catch (IOException ioe)
		{
			return;
		} catch (RuntimeException e)
		{
			return;
		}
		if (captureHandler == null)
		{
			captureHandler = new CaptureHandler(this, decodeFormats, charset);
		}
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height)
	{
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder)
	{
		// The guard stops a repeated callback from opening the camera twice.
		if (!hasSurface)
		{
			hasSurface = true;
			initCamera(holder);
		}
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder)
	{
		hasSurface = false;
	}

	public ViewfinderView getViewfinderView()
	{
		return viewfinderView;
	}

	/**
	 * Returns null between onPause and the next successful initCamera.
	 */
	public Handler getHandler()
	{
		return captureHandler;
	}

	public void drawViewfinder()
	{
		viewfinderView.clearResultBitmap();
	}

	private void initBeepSound()
	{
		// The player is built at most once, and only while beeping is allowed; the focus_success
		// raw resource plays at 10 percent volume. On IOException the field is left null, so
		// playBeepAndVibrate skips the sound.
		if (playBeep && beepPlayer == null)
		{
			setVolumeControlStream(AudioManager.STREAM_MUSIC);
			beepPlayer = new MediaPlayer();
			beepPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
			beepPlayer.setOnCompletionListener(onCompletionListener);

			AssetFileDescriptor file = getResources().openRawResourceFd(R.raw.focus_success);
			try
			{
				beepPlayer.setDataSource(file.getFileDescriptor(), file.getStartOffset(), file.getLength());
				// The asset descriptor can be closed once setDataSource has taken it.
				file.close();
				beepPlayer.setVolume(0.10f, 0.10f);
				beepPlayer.prepare();
			} catch (IOException e)
			{
				beepPlayer = null;
			}
		}
	}

	
	private void playBeepAndVibrate()
	{
		if (playBeep && beepPlayer != null)
		{
			beepPlayer.start();
		}
		if (vibrate)
		{
			Vibrator vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
			// A fixed 200 millisecond vibration.
			vibrator.vibrate(200);
		}
	}

	
	/**
	 * Posts the code together with the stored uid, shop and organizer fields. The progress dialog
	 * stays up until UseCodeResponseHandler closes it through handleError or
	 * dismissProgressDialog.
	 */
	public void submitCode(final String code)
	{
		showProgressDialog("请稍等正在提交数据...");

		JSONObject object = new JSONObject();
		try
		{
			object.put("uid", ParamTable.getString(this, ParamTable.ParamKey.UID, "0"));
			object.put("code", code);
			object.put("shop_id", ParamTable.getString(this, ParamTable.ParamKey.shop_id, ""));
			object.put("shop_name", ParamTable.getString(this, ParamTable.ParamKey.shop_name, ""));
			object.put("organizer_id", ParamTable.getString(this, ParamTable.ParamKey.organizer_id, ""));
			object.put("organizer_name", ParamTable.getString(this, ParamTable.ParamKey.organizer_name, ""));
		} catch (JSONException e1)
		{
			e1.printStackTrace();
		}

		ApiClient.getInstance().postJson(this, "http://api.service.example/pay/usecode", object, new UseCodeResponseHandler(this));

	}
	
	
	
	/**
	 * Created on the main thread, so DecodeRunnable's messages are handled on the UI thread; what
	 * 1 carries a Result from a gallery decode, which may be null.
	 */
	Handler handler = new Handler(){
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 1:
				if (scanDialog!=null) {
					scanDialog.dismiss();
				}
				Result result = (Result) msg.obj;
				if (result != null)
				{
					
					handleResult(result);
				} else
				{
					ToastUtil.showToast(MainActivityCapture.this, "失败");
					finish();
					return;
				}
				break;
			default:
				break;
			}
		};
	};
	
	/**
	 * Always posts a message, even when decoding fails, so the scan dialog is always dismissed.
	 */
	class DecodeRunnable implements Runnable {

		@Override
		public void run() {
			Result decodeQrFromFile = decodeQrFromFile(picturePath);
			Message msg= new Message();
			msg.obj = decodeQrFromFile;
			msg.what=1;
			handler.sendMessage(msg);
		}
	}

	
	

	/**
	 * Static, with a weak reference, so a pending request does not keep a finished activity alive;
	 * each callback returns early once the activity is gone.
	 */
	static class UseCodeResponseHandler extends JsonHttpResponseHandler
	{

		private WeakReference<MainActivityCapture> mActivityRef;

		public UseCodeResponseHandler(MainActivityCapture activity)
		{
			mActivityRef = new WeakReference<MainActivityCapture>(activity);
		}

		@Override
		public void onFailure(int statusCode, Header[] headers, String content, Throwable error)
		{
			MainActivityCapture activity = mActivityRef.get();
			if (activity == null)
				return;
			// -2 is not 401, so this only closes the dialog. When the device is offline, the raw
			// error text is replaced by a no-data string before the toast.
			activity.handleError(LoadState.FAILED, -2);
			if (!NetWorkUtils.isConnected(activity))
				content = activity.getString(R.string.adapter_tip_no_data);
			ToastUtil.showToast(activity, content);
		}

		@Override
		public void onSuccess(int httpCode, Header[] headers, JSONObject result)
		{
			MainActivityCapture activity = mActivityRef.get();
			if (activity == null)
				return;
			activity.dismissProgressDialog();
			String msg = "";
			try
			{
				// The first entry of the Message array takes priority over Status. Text containing
				// the account word triggers the logout prompt. Any other non-blank text is shown
				// in a dialog and the screen stays open. Only an empty message lets status 0
				// report success with the returned name.
				JSONObject jsonObject = new JSONObject(result.toString());
				// 状态码 0 表示成功,其他表示失败
				int status = jsonObject.getInt("Status");
				JSONArray jsonArray = jsonObject.getJSONArray("Message");
				msg = jsonArray.getString(0);
				if (!TextUtils.isEmpty(msg) && msg.contains("账号"))
				{
					UserApi.confirmLogout(activity, msg, true);
				} else if (!TextUtils.isEmpty(msg) && msg.trim().length() > 0)
				{
					DialogUtils.showConfirmDialog(activity, null, msg, null, null);
				} else if (status == 0)
				{
					msg = activity.getString(R.string.use_success_text) + jsonObject.getString("name");
					ToastUtil.showToast(activity, msg);
					activity.finish();
				} else
				{
					ToastUtil.showToast(activity, R.string.use_failed_text);
					activity.finish();
				}
			} catch (Exception e)
			{
				// A missing Status, Message or name key, or an empty array, lands here and is
				// reported as failure.
				ToastUtil.showToast(activity, R.string.use_failed_text);
				activity.finish();
			}
		}
	}

	/**
	 * Matches zero or more digits, so an empty string counts as numeric; handleResult requires
	 * more than 8 characters first.
	 */
	public static boolean isNumeric(String str)
	{
		Pattern pattern = Pattern.compile("[0-9]*");
		Matcher isNum = pattern.matcher(str);
		if (!isNum.matches())
		{
			return false;
		}
		return true;
	}

	/**
	 * Accepts only http or https links whose host is one of the two service hosts; the URL is
	 * trimmed first and the host is compared case-insensitively.
	 */
	static boolean isServiceHost(String url)
	{
		Uri uri = Uri.parse(url.trim());
		String scheme = uri.getScheme();
		String host = uri.getHost();
		if (!"http".equalsIgnoreCase(scheme) && !"https".equalsIgnoreCase(scheme))
			return false;
		return "web.service.example".equalsIgnoreCase(host) || "api.service.example".equalsIgnoreCase(host);
	}

	/**
	 * A string counts only if java.net.URL accepts it, which needs a protocol it knows, such as
	 * http or https. A bare domain with no scheme fails.
	 */
	public static boolean isUrl(String str)
	{
		boolean resultis = false;
		try
		{
			new URL(str);
			resultis= true;
		} catch (MalformedURLException ex)
		{
			return false;
		}
		return resultis;
		
		
	}

	private final MediaPlayer.OnCompletionListener onCompletionListener = new BeepCompletionListener();

	/**
	 * Rewinding after each play lets the single prepared player be started again for the next
	 * scan.
	 */
	private static class BeepCompletionListener implements
			MediaPlayer.OnCompletionListener
	{
		@Override
		public void onCompletion(MediaPlayer mediaPlayer)
		{
			// Rewinds the player so it can play again.
			mediaPlayer.seekTo(0);
		}
	}

}
