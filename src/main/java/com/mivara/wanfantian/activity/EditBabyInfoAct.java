/*
 * Screen for adding a baby (editAction 1) or editing an existing BabyInfo passed in the intent.
 * loadArguments fills the birth date, sex label and their load-time snapshots, onPreLoad binds the
 * views, and updateViews copies the data into them. That order matters because updateViews reads
 * both the views and the loaded fields. Sex is picked from a context menu, the birthday from a
 * date dialog, and the avatar through AvatarDialog followed by the system crop activity.
 * submitBabyInfo posts the form as JSON, uploadAvatar posts the cropped bitmap as Base64, and
 * onBackPressed compares the form with the snapshots to decide whether to ask before leaving.
 */
package com.mivara.wanfantian.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.Selection;
import android.text.TextUtils;
import android.util.Base64;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.mivara.wanfantian.BaseActivity;
import com.mivara.wanfantian.R;
import com.mivara.wanfantian.bean.BabyInfo;
import com.mivara.wanfantian.bean.LoadState;
import com.mivara.wanfantian.database.ParamTable;
import com.mivara.wanfantian.untils.ApiClient;
import com.mivara.wanfantian.untils.CacheUtils;
import com.mivara.wanfantian.untils.DialogUtils;
import com.mivara.wanfantian.untils.KeyboardUtils;
import com.mivara.wanfantian.untils.ToastUtil;
import com.mivara.wanfantian.view.AvatarDialog;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.util.Calendar;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 宝宝信息的界面，用于添加宝宝信息和编辑宝宝信息
 */
public class EditBabyInfoAct extends BaseActivity implements View.OnClickListener {

	private TextView titleView = null;
	private View backButton = null;
	private View rightButton = null;
	private View deleteButton = null;
	private EditText nameEdit = null;
	private TextView sexView = null;
	TextView birthView = null;
	private View sexLayout = null;
	private View birthLayout = null;
	private View tipsView = null;
	private View avatarLayout = null;
	ImageView avatarView = null;

	/**
	 * Birth date with a one-based month; the Calendar and date dialog calls subtract one.
	 */
	int birthYear = 0;
	int birthMonth = 0;
	int birthDay = 0;

	/**
	 * sexLabel holds only the initial label; later choices are written to sexView, which
	 * submitBabyInfo and onBackPressed read.
	 */
	String sexLabel = null;
	String birthText = null;
	/**
	 * originalSexLabel and birthText are the values at load time, compared with the current view
	 * text to detect changes.
	 */
	String originalSexLabel = null;

	/**
	 * 1 means add; the edit paths in loadArguments and updateViews run for any other value, while
	 * submitBabyInfo and onActivityResult test for 2.
	 */
	int editAction = 1;
	BabyInfo babyInfo = null;

	private AvatarDialog avatarPicker;
	/**
	 * Latest cropped avatar, held by this activity and recycled when replaced or on destroy.
	 */
	Bitmap avatarBitmap;
	DisplayImageOptions imageOptions;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.add_baby_main);

		// Avatars are cached in memory and on disk and shown rounded with radius 200; an empty URI
		// or a failed load falls back to the small default icon.
		imageOptions = new DisplayImageOptions.Builder().cacheInMemory(true)
				.showImageForEmptyUri(R.drawable.ico_avater_default_small)
				.showImageOnFail(R.drawable.ico_avater_default_small).cacheOnDisk(true)
				.displayer(new com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer(200)).build();
		loadArguments();
		// loadArguments finishes the activity in edit mode when no BabyInfo was passed; returning
		// here keeps updateViews from reading the null babyInfo.
		if (isFinishing()) {
			return;
		}
		onPreLoad();
		updateViews();
	}

	/**
	 * 根据界面传递过来的参数设置数据
	 */
	public void loadArguments() {
		Intent intent = getIntent();
		if (intent != null) {
			Bundle extras = intent.getExtras();
			if (extras != null) {
				// getInt returns 0 when the key is absent, which takes the edit branch below.
				editAction = extras.getInt("editaction");
				babyInfo = (BabyInfo) extras
						.getSerializable("editbabyinfo");
			}
		}
		if (editAction == 1) {
			// A new baby defaults to the first day of the first month of last year; in year Y the
			// fields become Y-1, 1, 1.
			birthYear = Calendar.getInstance().get(Calendar.YEAR) - 1;
			birthMonth = 1;
			birthDay = 1;
			originalSexLabel = getString(R.string.prince_text);
			sexLabel = getString(R.string.prince_text);
			birthText = String.format("%04d年%02d月%02d日", birthYear, birthMonth,
					birthDay);
		} else {
			if (babyInfo == null) {
				finish();
				return;
			}
			Calendar calendar = Calendar.getInstance();
			// babyInfo.birth is read as epoch milliseconds; Calendar.MONTH is zero-based, hence
			// the plus one.
			calendar.setTimeInMillis(babyInfo.birth);
			birthYear = calendar.get(Calendar.YEAR);
			birthMonth = calendar.get(Calendar.MONTH) + 1;
			birthDay = calendar.get(Calendar.DAY_OF_MONTH);
			// Same pattern that updateViews writes to birthView, so an untouched date compares
			// equal to birthText; e.g. year 7, month 3, day 9 gives "0007年03月09日".
			birthText = String.format("%04d年%02d月%02d日", birthYear, birthMonth,
					birthDay);
			// Only sex code 1 maps to the prince label; any other code shows princess.
			if (babyInfo.sex == 1) {
				sexLabel = getString(R.string.prince_text);
				originalSexLabel = getString(R.string.prince_text);
			} else {
				sexLabel = getString(R.string.princess_text);
				originalSexLabel = getString(R.string.princess_text);
			}
		}
	}

	/**
	 * 界面设置值。
	 */
	public void updateViews() {
		if (editAction == 1) {
			deleteButton.setVisibility(View.GONE);
			titleView.setText(R.string.add_baby_title_text);
			tipsView.setVisibility(View.VISIBLE);
		} else {
			nameEdit.setText(babyInfo.name);
			if (!TextUtils.isEmpty(babyInfo.name)) {
				Editable editable = nameEdit.getText();
				// Puts the cursor after the existing name.
				Selection.setSelection(editable, editable.length());
			}
			titleView.setText(R.string.baby_info_text);
			tipsView.setVisibility(View.GONE);
			ImageLoader.getInstance().displayImage(babyInfo.avatar,avatarView, // iv_icon
					imageOptions);
		}
		nameEdit.setOnEditorActionListener(new BabyInfoEditorActionListener(
				this));
		sexView.setText(sexLabel);
		Drawable drawable = null;
		// Only the princess label gets the female icon; any other text gets the male icon.
		if (sexLabel.equals(getString(R.string.princess_text))) {
			drawable = getResources().getDrawable(R.drawable.ico_female);
		} else {
			drawable = getResources().getDrawable(R.drawable.ico_male);
		}
		sexView.setCompoundDrawablePadding(5);
		sexView.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null,
				null);
		birthView.setText(String.format("%04d年%02d月%02d日", birthYear, birthMonth,
				birthDay));
	}

	@Override
	protected void onPreLoad() {
		super.onPreLoad();
		titleView = (TextView) findViewById(R.id.action_bar_title);
		backButton = findViewById(R.id.btn_back);
		backButton.setOnClickListener(this);
		rightButton = findViewById(R.id.btn_right);
		rightButton.setOnClickListener(this);
		deleteButton = findViewById(R.id.btn_del);
		deleteButton.setOnClickListener(this);
		nameEdit = (EditText) findViewById(R.id.edt_name);
		sexView = (TextView) findViewById(R.id.tv_sex);
		birthView = (TextView) findViewById(R.id.tv_brith);
		sexLayout = findViewById(R.id.fl_sex);
		sexLayout.setOnClickListener(this);
		// Registering lets the fl_sex click call showContextMenu and get the two-item menu built
		// in onCreateContextMenu.
		registerForContextMenu(sexLayout);
		birthLayout = findViewById(R.id.fl_birth);
		birthLayout.setOnClickListener(this);

		tipsView = findViewById(R.id.tv_add_tips);
		avatarLayout = findViewById(R.id.fr_edit_img);
		avatarLayout.setOnClickListener(this);
		avatarView=(ImageView)findViewById(R.id.iv_icon);
		avatarPicker = new AvatarDialog(this, avatarLayout);
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenu.ContextMenuInfo menuInfo) {
		// Item ids 1 and 2 are not read; onContextItemSelected works from the item title.
		menu.add(0, 1, 0, getResources().getString(R.string.prince_text));
		menu.add(0, 2, 0, getResources().getString(R.string.princess_text));
		super.onCreateContextMenu(menu, v, menuInfo);
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		// Only sexView changes here; the sexLabel field keeps its initial value.
		sexView.setText(item.getTitle());
		Drawable drawable = null;
		if (item.getTitle().equals(getString(R.string.princess_text))) {
			drawable = getResources().getDrawable(R.drawable.ico_female);
		} else {
			drawable = getResources().getDrawable(R.drawable.ico_male);
		}
		sexView.setCompoundDrawablePadding(5);
		sexView.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null,
				null);
		return true;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:
			onBackPressed();
			break;
		case R.id.btn_right:
			submitBabyInfo();
			break;
		case R.id.btn_del:
			confirmDelete();
			break;
		case R.id.fl_sex:
			v.showContextMenu();
			break;
		case R.id.fl_birth:
			showDatePicker(birthView);
			break;
		case R.id.fr_edit_img:
			KeyboardUtils.hideKeyboard(nameEdit, this);
			avatarPicker.showPicker();
			break;
		default:
			break;
		}
	}

	public void confirmDelete() {
		DialogUtils.showConfirmDialog(this, "提示", getString(R.string.delete_babyinfo_text),
				new BabyDeleteDialogListener(this));
	}

	@Override
	public void onBackPressed() {
		String name = nameEdit.getText().toString().trim();
		String sex = (String) sexView.getText();
		String birthday = (String) birthView.getText();
		// In add mode sex and birthday are prefilled, so the prompt in effect appears whenever the
		// name is non-blank.
		if (editAction == 1) {
			if (!TextUtils.isEmpty(name) && !TextUtils.isEmpty(sex)
					&& !TextUtils.isEmpty(birthday)) {
				DialogUtils.showConfirmDialog(this, "提示",
						getString(R.string.give_up_add_text),
						new BabyInfoFinishDialogListener(this));
				return;
			}
		} else {
			if (babyInfo != null && !TextUtils.isEmpty(name)
					&& !TextUtils.isEmpty(sex) && !TextUtils.isEmpty(birthday)) {
				// Edit mode asks only when the name, sex or birthday text differs from the
				// load-time snapshot; otherwise it leaves directly.
				if (!name.equals(babyInfo.name) || !sex.equals(originalSexLabel)
						|| !birthday.equals(birthText)) {
					DialogUtils.showConfirmDialog(this, "提示",
							getString(R.string.give_up_modify_text),
							new BabyInfoCloseDialogListener(this));
					return;
				}
			}

		}
		super.onBackPressed();
	}

	/**
	 * 裁剪选中的头像图片
	 */
	private void cropImage(Uri uri) {
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		intent.putExtra("crop", "true");

		// Requests a square 150 by 150 crop returned inline as the extra "data", which case 2 of
		// onActivityResult reads.
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);

		intent.putExtra("outputX", 150);
		intent.putExtra("outputY", 150);

		intent.putExtra("return-data", true);
		startActivityForResult(intent, 2);
	}

	// 把头像压缩成JPEG并以Base64上传
	public void uploadAvatar(boolean avatarChanged) {
		// Does nothing unless there is both a baby to attach to and a cropped bitmap.
		if (babyInfo != null && avatarBitmap != null) {
			JSONObject param=new JSONObject();
			try{
				ByteArrayOutputStream baos = new ByteArrayOutputStream();  
				// JPEG at quality 100; Base64.DEFAULT wraps the encoded output into lines.
				avatarBitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
				try {  
					baos.flush();  
					baos.close();  
				} catch (IOException e) {  
					e.printStackTrace();  
				}
				String avatarstr=Base64.encodeToString(baos.toByteArray(), Base64.DEFAULT);
				// uid falls back to "0" when none is stored. If a put throws, the request still
				// goes out with the fields added before it.
				param.put("uid", ParamTable.getString(this, ParamTable.ParamKey.UID, "0"));
				param.put("child_id", babyInfo.babyId);
				param.put("img", avatarstr);
			}catch(JSONException ex){
				ex.printStackTrace();
			}
			showLoading();
			ApiClient.getInstance()
					.postJson(this,"http://api.example/user/info/memberImg", param,
							new BabyPhotoUploadResponseHandler(this, avatarChanged));
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		// Request 0 crops tempcomer.jpg from the camera cache directory, request 1 crops the
		// picked image URI, and request 2 receives the crop.
		case 0:
			if (resultCode == RESULT_OK) {
				cropImage(Uri.fromFile(new File(CacheUtils.getCameraDir(this).getPath() + "/tempcomer.jpg")));
			}
			break;
		case 1:
			if (null != data) {
				Uri selectedImageUri = data.getData();
				cropImage(selectedImageUri);
			}
			break;
		case 2:
			if (null != data) {
				Bundle extras = data.getExtras();
				if (extras != null) {
					Bitmap bitmap =null;
					bitmap = (Bitmap) extras.getParcelable("data");
					if (bitmap != null) {
						// The previous bitmap is recycled before it is replaced, so only one is
						// held at a time.
						if (avatarBitmap != null
								&& !avatarBitmap.isRecycled()) {
							avatarBitmap.recycle();
							avatarBitmap = null;
						}
						avatarBitmap = bitmap;
						avatarView.setImageBitmap(avatarBitmap);
						// An existing baby uploads the new avatar at once with avatarChanged
						// false; in add mode the bitmap is only kept, and submitBabyInfo requires
						// it.
						if (editAction == 2
								&& babyInfo != null) {
							uploadAvatar(false);

						}
					}

				}
			}

			break;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (avatarBitmap != null && !avatarBitmap.isRecycled()) {
			avatarBitmap.recycle();
			avatarBitmap = null;
		}
	}

	@Override
	protected LoadState parseResponse(String response) {
		return super.parseResponse(response);
	}

	public void submitBabyInfo() {
		String name = nameEdit.getText().toString().trim();
		// Checks run in the order name, sex, birthday, and the first failure shows its toast and
		// sends nothing.
		if (TextUtils.isEmpty(name)) {
			ToastUtil.showToast(this, R.string.baby_name_empty_text);
			return;
		}
		String sex = (String) sexView.getText();
		if (TextUtils.isEmpty(sex)) {
			ToastUtil.showToast(this, R.string.baby_sex_empty_text);
			return;
		}
		String birthday = (String) birthView.getText();
		if (TextUtils.isEmpty(birthday)) {
			ToastUtil.showToast(this, R.string.baby_birthday_empty_text);
			return;
		}
		// An edit that changes nothing is rejected with a toast instead of a request.
		if (editAction == 2) {
			if (name.equals(babyInfo.name) && sex.equals(originalSexLabel)
					&& birthday.equals(birthText)) {
				ToastUtil.showToast(this, R.string.submit_baby_info_text);
				return;
			}
		}
		JSONObject param=new JSONObject();
		try{
			param.put("uid", ParamTable.getString(this, ParamTable.ParamKey.UID, "0"));
			if (editAction == 1) {
				param.put("act", "add");
				// This check comes after uid and act are put, but it returns before showLoading,
				// so no request is made.
				if (avatarBitmap == null) {
					ToastUtil.showToast(this, "为宝宝上传一张可爱图片吧！");
					return;
				}
			} else {
				param.put("act", "fix");
				param.put("link_id", babyInfo.babyId);
			}
			// Sex code 1 for the prince label, compared ignoring case, and 2 for anything else.
			param.put("sex", sex.equalsIgnoreCase(getString(R.string.prince_text))
					? 1
					: 2);
			param.put("username", name);
			Calendar calendar = Calendar.getInstance();
			// Sends local midnight of the chosen day in seconds; e.g. birthMonth 3 becomes
			// Calendar month 2, and clearing milliseconds makes the division exact.
			calendar.set(birthYear, (birthMonth - 1), birthDay, 0, 0, 0);
			calendar.set(Calendar.MILLISECOND, 0);
			param.put("old", calendar.getTimeInMillis()/1000L);
		}catch(JSONException ex){
			ex.printStackTrace();
		}
		showLoading();
		ApiClient.getInstance().postJson(
				this,
				"http://api.example/user/info/baby",
				param,
				new BabySaveResponseHandler(this, name, sex));
	}

	private void showDatePicker(TextView tv) {
		Calendar cal = Calendar.getInstance();
		// The month is passed zero-based, matching the minus one in submitBabyInfo; cal is the
		// current time, handed to the listener.
		new BabyInfoDatePickerDialog(this, this,
				new BabyBirthdayDateListener(this, cal), birthYear, birthMonth-1,
				birthDay).show();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

}
