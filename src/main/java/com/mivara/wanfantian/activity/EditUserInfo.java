/*
 * Shows the signed-in user's profile (avatar, sex, name, phone) from values stored in ParamTable
 * and lets the user change them. onCreate runs onPreLoad to bind views and click handlers, then
 * builds the avatar dialog and the image options. onResume re-reads ParamTable each time, so edits
 * made in the activities opened from here show up on return. Sex changes go through a context menu
 * and updateSex. Avatar changes go through onActivityResult, which sends a picked or captured
 * image to a system crop screen and uploads the cropped result as Base64 in JSON; both uploads
 * show a loading state and pass the reply to a response handler.
 */
package com.mivara.wanfantian.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Base64;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.mivara.wanfantian.BaseActivity;
import com.mivara.wanfantian.R;
import com.mivara.wanfantian.database.ParamTable;
import com.mivara.wanfantian.untils.ApiClient;
import com.mivara.wanfantian.untils.CacheUtils;
import com.mivara.wanfantian.view.AvatarDialog;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Functions：编辑用户信息
 */
public class EditUserInfo extends BaseActivity implements View.OnClickListener {

    TextView sexText;

    ImageView avatarImage;
    private TextView nameText;
    private TextView phoneText;

    /**
     * Built in onCreate around avatarView, so it can only be created after onPreLoad has assigned
     * that view.
     */
    private AvatarDialog avatarDialog;
    private LayoutInflater inflater = null;
    private View avatarView;
    private View sexView;
    private View usernameView;
    private View infoView;
    private View passwordView;
    /**
     * Holds the cropped bitmap only while onActivityResult encodes it; the finally block there
     * recycles it and sets it back to null.
     */
    private Bitmap avatarBitmap;
    private DisplayImageOptions imageOptions;

    /**
     * Read from the "ModifyUserInfoKey" extra in onCreate, and 0 when the extra is absent.
     */
    private int userInfoType = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.edit_user_info);
        inflater = getLayoutInflater();
        // Must run before the AvatarDialog line, because onPreLoad assigns avatarView, which would
        // otherwise still be null when the dialog is built.
        onPreLoad();
        avatarDialog = new AvatarDialog(this, avatarView);
        // Caches in memory and on disk and rounds corners with a radius of 200 px; the default
        // small avatar drawable is shown both for an empty URL and for a failed load.
        imageOptions = new DisplayImageOptions.Builder().cacheInMemory(true).showImageForEmptyUri(R.drawable.ico_avater_default_small)
                .showImageOnFail(R.drawable.ico_avater_default_small).cacheOnDisk(true).displayer(new RoundedBitmapDisplayer(200)).build();
        Intent intent = getIntent();
        if (intent != null) {
            userInfoType = intent.getIntExtra("ModifyUserInfoKey", 0);
        }
    }

    public void refreshUserInfo() {
        // A missing sex value defaults to 2, and only 2 renders as female; any other stored value,
        // such as 1, renders as male.
        int sex = ParamTable.getInt(this, ParamTable.ParamKey.sex, 2);
        sexText.setText(sex == 2 ? "女" : "男");
        nameText.setText(ParamTable.getString(this, ParamTable.ParamKey.username, ""));
        String phone = ParamTable.getString(this, ParamTable.ParamKey.uphone, "");
        // An empty phone shows the "unbound" label instead of a blank field.
        phoneText.setText(TextUtils.isEmpty(phone) ? "未绑定" : phone);
        String portraitUrl = ParamTable.getString(this, ParamTable.ParamKey.avatar, "");
        // An empty avatar URL falls back to the showImageForEmptyUri drawable set in imageOptions.
        ImageLoader.getInstance().displayImage(portraitUrl, avatarImage, imageOptions);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Refreshing here rather than in onCreate picks up changes saved by EditUserName,
        // BindingPhoneActivity and the others when the user comes back.
        refreshUserInfo();
    }

    @Override
    protected void onPreLoad() {
        TextView title = (TextView) findViewById(R.id.action_bar_title);
        title.setText("编辑资料");
        View back = findViewById(R.id.btn_back);
        back.setVisibility(View.VISIBLE);
        back.setOnClickListener(this);
        avatarView = findViewById(R.id.fl_avater);
        avatarView.setOnClickListener(this);
        sexText = (TextView) findViewById(R.id.tv_sex);
        nameText = (TextView) findViewById(R.id.tv_name);
        phoneText = (TextView) findViewById(R.id.tv_phone);
        sexView = findViewById(R.id.fl_sex);
        passwordView = findViewById(R.id.fl_password);
        passwordView.setOnClickListener(this);
        findViewById(R.id.fl_phone).setOnClickListener(this);
        sexView.setOnClickListener(this);
        usernameView = findViewById(R.id.fl_username);
        usernameView.setOnClickListener(this);
        // Lets a click on the sex row open the menu built in onCreateContextMenu.
        registerForContextMenu(sexView);
        avatarImage = (ImageView) findViewById(R.id.iv_icon);

        // The flag defaults to true, so the avatar, password and username rows are hidden only
        // when it is stored as false.
        boolean isLocalLogin = ParamTable.getBoolean(this, ParamTable.ParamKey.IsLocalLogin, true);
        if (!isLocalLogin) {
            avatarView.setVisibility(View.GONE);
            passwordView.setVisibility(View.GONE);
            nameText.setVisibility(View.GONE);
            usernameView.setVisibility(View.GONE);
        }
        infoView = findViewById(R.id.fl_info);
        infoView.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // One Intent is created per click and only gets a target class in the branches that start
        // another activity.
        Intent intent = new Intent();
        switch (v.getId()) {
            case R.id.btn_back:
                finish();
                break;
            case R.id.fl_sex:
                v.showContextMenu();
                break;
            case R.id.fl_avater:
                avatarDialog.show();
                break;
            case R.id.fl_username:
                intent.setClass(this, EditUserName.class);
                startActivity(intent);
                break;
            case R.id.fl_info:
                intent.setClass(this, EditSignActivity.class);
                startActivity(intent);
                break;
            case R.id.fl_phone:
                intent.setClass(this, BindingPhoneActivity.class);
                startActivity(intent);
                break;
            case R.id.fl_password:
                intent.setClass(this, FindPasswordActivity.class);
                startActivity(intent);
                break;
            default:
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 2 comes from cropImage; codes 0 and 1 carry a camera capture and a gallery
        // pick, and both are passed on to the crop screen.
        switch (requestCode) {
            case 0:
                if (resultCode == RESULT_OK) {
                    // A camera result carries no URI here, so the image is read back from the
                    // fixed tempcomer.jpg file in the camera cache directory.
                    Uri uri = Uri.fromFile(new File(CacheUtils.getCameraDir(this).getPath() + "/tempcomer.jpg"));
                    cropImage(uri);
                }
                break;
            case 1:
                // A gallery pick returns its image URI in data; a cancelled pick with null data is
                // ignored.
                if (data != null)
                    cropImage(data.getData());
                break;
            case 2:
                if (data != null) {
                    Bundle bs = data.getExtras();
                    if (bs != null) {
                        try {
                            // Because cropImage sets return-data, the crop screen puts the cropped
                            // bitmap in the "data" extra.
                            avatarBitmap = (Bitmap) bs.getParcelable("data");
                            if (avatarBitmap != null) {
                                ByteArrayOutputStream bos = new ByteArrayOutputStream();
                                // Quality 100 keeps full JPEG quality for the 150x150 crop; the
                                // bytes are then Base64 encoded with the DEFAULT flag, which
                                // inserts line breaks.
                                avatarBitmap.compress(Bitmap.CompressFormat.JPEG, 100, bos);
                                try {
                                    bos.flush();
                                    bos.close();
                                } catch (IOException e) {
                                    e.printStackTrace();
                                }
                                String imageBase64String = Base64.encodeToString(bos.toByteArray(), Base64.DEFAULT);
                                uploadAvatarBase64(imageBase64String);
                            }
                        } finally {
                            // Runs even if compress or the upload call throws, so the bitmap's
                            // pixel memory is freed once its bytes have been encoded.
                            if (avatarBitmap != null && !avatarBitmap.isRecycled()) {
                                avatarBitmap.recycle();
                                avatarBitmap = null;
                            }
                        }
                    }
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        // The item ids 1 and 2 are passed unchanged to updateSex as the sex code, so 1 means male
        // and 2 female, matching refreshUserInfo.
        menu.add(0, 1, 0, getResources().getString(R.string.man_text));
        menu.add(0, 2, 0, getResources().getString(R.string.woman_text));
        super.onCreateContextMenu(menu, v, menuInfo);
    }

    /**
     * Context菜单单击事件
     */
    @Override
    public boolean onContextItemSelected(MenuItem item) {
        int id = item.getItemId();
        updateSex(id);
        return true;
    }

    /**
     * Sends a request only when the chosen code differs from the stored one (default 2): with 2
     * stored, choosing item 2 does nothing, while choosing 1 posts uid and sex 1; the handler
     * receives the new code.
     */
    private void updateSex(int sex) {
        int sexPrarm = ParamTable.getInt(this, ParamTable.ParamKey.sex, 2);
        if (sex != sexPrarm) {
            JSONObject params = new JSONObject();
            try {
                params.put("uid", ParamTable.getString(this, ParamTable.ParamKey.UID, "0"));
                params.put("sex", sex);
            } catch (JSONException e) {
                // A failed put is only logged, and the request below is still sent.
                e.printStackTrace();
            }
            showLoading();
            ApiClient.getInstance().postJson(this, "http://app-server.example/user/info/resetNew", params,
                    new EditUserInfoSexResponseHandler(this, sex));
        }
    }

    /**
     * 将图片上传到后台
     */
    private void uploadAvatarBase64(String imgBase64) {
        // The uid falls back to "0" when none is stored.
        JSONObject params = new JSONObject();
        try {
            params.put("uid", ParamTable.getString(this, ParamTable.ParamKey.UID, "0"));
            params.put("img", imgBase64);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        showLoading();
        ApiClient.getInstance().postJson(this, "http://app-server.example/user/info/memberImg", params,
                new EditUserInfoAvatarResponseHandler(this));
    }

    /**
     * Functions：截取图片
     */
    private void cropImage(Uri uri) {
        // Asks for a square 150x150 crop returned inline as a bitmap; its result arrives in
        // onActivityResult under request code 2.
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, "image/*");
        intent.putExtra("crop", "true");
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        intent.putExtra("outputX", 150);
        intent.putExtra("outputY", 150);
        intent.putExtra("return-data", true);
        startActivityForResult(intent, 2);
    }
}
