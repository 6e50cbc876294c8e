/*
 * Composes a new topic from text and photo blocks and posts it to the group named by the "cid"
 * extra. Each CustomContent in contentViews is flattened in order into CommentItem entries, with
 * its text first and then its photos. If any photos exist, the list goes to ImageUploader with
 * uploadHandler; otherwise sendPost is called directly. sendPost serialises only entries with
 * status 1. The photo dialog and onActivityResult add pictures to the block held in photoTarget.
 */
package com.mivara.wanfantian.activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.baidu.mobstat.StatService;
import com.mivara.wanfantian.BaseActivity;
import com.mivara.wanfantian.R;
import com.mivara.wanfantian.bean.CommentItem;
import com.mivara.wanfantian.database.ParamTable;
import com.mivara.wanfantian.untils.ApiClient;
import com.mivara.wanfantian.untils.DialogUtils;
import com.mivara.wanfantian.untils.ImagePicker;
import com.mivara.wanfantian.untils.ImageUploader;
import com.mivara.wanfantian.untils.ToastUtil;
import com.mivara.wanfantian.widget.CustomContent;
import com.mivara.wanfantian.widget.FlowLayout;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CommentSendActivity extends BaseActivity implements View.OnClickListener{
	private View backButton = null;
	FlowLayout flowLayout = null;
	private View addContentButton = null;
	private Button sendButton = null;
	private TextView titleView = null;
	LayoutInflater inflater = null;
	ArrayList contents = new ArrayList();
	private EditText titleEdit;
	/**
	 * Holds every block in the same order as flowLayout, starting with the block created in
	 * onPreLoad; both submit and collectItems walk it in this order.
	 */
	List contentViews = new ArrayList();
	ImagePicker progressHelper;
	/**
	 * The block that receives picked or captured photos; while it is null, results are dropped.
	 */
	CustomContent photoTarget = null;
	/**
	 * Path of the camera image, read when request code 0 returns.
	 */
	String photoPath;
	DisplayImageOptions imageOptions;
	Handler uploadHandler = new CommentSendHandler(this);
	Dialog photoDialog = null;
	/**
	 * Read from the intent extra, null if absent, and sent unchanged in sendPost.
	 */
	String cid;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.comment_stand);
		inflater = getLayoutInflater();
		progressHelper = new ImagePicker(this);
		loadIntentData();
		onPreLoad();
	}
	
	public void loadIntentData(){
		Intent intent = getIntent();
		if(intent != null){
			cid = intent.getStringExtra("cid");
		}
	}
	
	@Override
	public void onPreLoad() {
		backButton = findViewById(R.id.btn_back);
		backButton.setOnClickListener(this);
		flowLayout = (FlowLayout) findViewById(R.id.fl_main);
		addContentButton = findViewById(R.id.btn_add_content);
		addContentButton.setOnClickListener(this);
		sendButton = (Button) findViewById(R.id.btn_send_comment);
		sendButton.setOnClickListener(this);
		// The first block gets no close listener, so it cannot be removed, and it uses a different
		// add-photo listener than later blocks.
		CustomContent txtContent = (CustomContent) inflater.inflate(R.layout.add_content, null);
		txtContent.setAddPhotoListen(new SelectContentClickListener(CommentSendActivity.this, txtContent));
		txtContent.initView();
		flowLayout.addView(txtContent, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		contentViews.add(txtContent);
		titleView = (TextView) findViewById(R.id.action_bar_title);
		titleView.setText("发布话题");
		imageOptions = new DisplayImageOptions.Builder()
				.cacheInMemory(true).considerExifParams(true)
				.showImageForEmptyUri(R.drawable.ico_default_w280)
				.showImageOnFail(R.drawable.ico_default_w280)
				.showImageOnLoading(R.drawable.ico_default_w280)
				.imageScaleType(com.nostra13.universalimageloader.core.assist.ImageScaleType.EXACTLY_STRETCHED)
				.build();
		titleEdit = (EditText)findViewById(R.id.edt_title);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:
			onBackPressed();
			break;
		case R.id.btn_send_comment:
			submit();
			break;
		case R.id.btn_add_content:
			addContent();
			break;
		}		
	}
	
	/**
	 * Uses the same flattening as submit, so onBackPressed can tell whether anything was entered.
	 * A block with text "hi" and two photos gives [text, photo, photo].
	 */
	public List collectItems(){
		List<CommentItem> contents = new ArrayList<CommentItem>();
		int imageCount = 0;// 发送图片的数量
		for (int i = 0; i < contentViews.size(); i++) {
			CustomContent customContent = (CustomContent) contentViews.get(i);
			String text0 = customContent.getText();
			if (!TextUtils.isEmpty(text0)) {
				CommentItem entity = new CommentItem();
				// Text entries start at status 1, ready to send; photo entries start at -1, and
				// sendPost skips any entry not at 1.
				entity.status = 1;
				entity.content = text0;
				entity.type = 1;
				contents.add(entity);
			}
			List<String> placeImages = customContent.getPhotoList();
			if (placeImages != null && placeImages.size() > 0) {
				for (int j = 0; j < placeImages.size(); j++) {
					CommentItem entity = new CommentItem();
					entity.status = -1;
					entity.content = placeImages.get(j);
					entity.type = 2;
					contents.add(entity);
					imageCount++;
				}
			}
		}
		return contents;
	}

	private void submit() {
		List<CommentItem> contents = new ArrayList<CommentItem>();
		int imageCount = 0;// 发送图片的数量
		// 布局中有文字才加进说说
		for (int i = 0; i < contentViews.size(); i++) {
			CustomContent customContent = (CustomContent) contentViews.get(i);
			String text0 = customContent.getText();
			if (!TextUtils.isEmpty(text0)) {
				CommentItem entity = new CommentItem();
				entity.status = 1;
				entity.content = text0;
				entity.type = 1;
				contents.add(entity);
			}
			List<String> placeImages = customContent.getPhotoList();
			if (placeImages != null && placeImages.size() > 0) {
				for (int j = 0; j < placeImages.size(); j++) {
					CommentItem entity = new CommentItem();
					entity.status = -1;
					entity.content = placeImages.get(j);
					entity.type = 2;
					contents.add(entity);
					imageCount++;
				}
			}
		}
		
		// With no text and no photos, only a toast is shown and nothing is sent.
		if(contents.size() == 0){
			ToastUtil.showToast(CommentSendActivity.this, R.string.comment_empty_text);
		}else{
			// The analytics event is recorded before either upload path starts.
			StatService.onEvent(CommentSendActivity.this, "9", "pass", 1);
			// A single photo is enough to route the whole list through the uploader; text-only
			// posts go straight to sendPost.
			if(imageCount>0){
				showLoadingText("上传图片中...");
				ImageUploader.getInstance().upload(CommentSendActivity.this, contents, uploadHandler, imageOptions);
			}else{
				//直接提交
				sendPost(contents);
			}
		}
	}
	
	@Override
	public void onBackPressed() {
		// Leaving asks for confirmation whenever any text or photo is present; an empty draft
		// closes at once.
		List list = collectItems();
		if(list.size() > 0){
			DialogUtils.showConfirmDialog(CommentSendActivity.this, "提示", getString(R.string.sure_to_quit_text), new ExitDialogClickListener(CommentSendActivity.this));
		}else{
			super.onBackPressed();
		}
	}
	
	public void sendPost(List<CommentItem> contents){
		JSONObject root = new JSONObject();
		try {
			showLoadingText("提交评论中请稍候...");
			root.put("uid", ParamTable.getString(CommentSendActivity.this, ParamTable.ParamKey.UID, "0"));
			root.put("cid", cid);
			root.put("title", titleEdit.getText().toString());
			root.put("addr_x", ParamTable.getString(CommentSendActivity.this, ParamTable.ParamKey.lontitude, "0"));
			root.put("addr_y", ParamTable.getString(CommentSendActivity.this,ParamTable.ParamKey.latitude,"0"));
			
			JSONArray array = new JSONArray();
			for(int i=0;i<contents.size();i++){
				JSONObject item = new JSONObject();
				CommentItem contentItem = contents.get(i);
				// A photo entry contributes its url field rather than the local path held in
				// content.
				if(contentItem.status == 1){
					item.put("t", contentItem.type);
					
					if(contentItem.type == 2){
						item.put("val", contentItem.url);
					}else{
						item.put("val", contentItem.content);
					}
					array.put(item);
				}
			}
			
			// The block array goes in as a string, not a nested array.
			root.put("content", array.toString());
		}catch(JSONException e){
			e.printStackTrace();
		}
		
		ApiClient.getInstance().postJson(CommentSendActivity.this, "http://app.example/social/sendpost/index", root, new PublishResponseHandler(CommentSendActivity.this));
	}

	/**
	 * Added blocks can be closed and open photos through a different listener than the first
	 * block; each is tracked in contentViews so it is included on submit.
	 */
	public void addContent() {
		final CustomContent customContent = (CustomContent) inflater.inflate(
				R.layout.add_content, null);
		customContent
				.setOnCloseListen(new RemoveContentClickListener(CommentSendActivity.this,customContent));
		customContent.setAddPhotoListen(new PreviewContentClickListener(CommentSendActivity.this, customContent));
		customContent.initView();
		contentViews.add(customContent);
		flowLayout.addView(customContent, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
	}
	
	/**
	 * The dialog is built once and reused; its three buttons choose an album, choose the camera,
	 * or cancel.
	 */
	public void showPhotoDialog(){
		if(photoDialog == null){
			photoDialog = new Dialog(CommentSendActivity.this, R.style.Dialog);
			photoDialog.getWindow().setWindowAnimations(R.style.dialogWindowAnim);
			View v = inflater.inflate(R.layout.add_photo_dialog,null);
			
			v.findViewById(R.id.tv_xiangce).setOnClickListener(new ChooseImageClickListener(CommentSendActivity.this));
			v.findViewById(R.id.tv_xiangji).setOnClickListener(new ReadFileClickListener(CommentSendActivity.this));
			// 取消按钮
			v.findViewById(R.id.btn_canncel).setOnClickListener(new DismissPopupClickListener(CommentSendActivity.this));
			photoDialog.addContentView(v, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT));
			photoDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
		}
		photoDialog.show();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		// Request code 0 is the camera; -1 is Activity.RESULT_OK, and photoPath is added to the
		// target block.
		case 0:
			if(resultCode == -1){
				if(photoTarget != null)photoTarget.addPhoto(photoPath);
			}
			break;
		// Request code 1 returns a list of image paths in the "list" extra; the result is ignored
		// if the extra or the target block is missing.
		case 1:
			if (data != null && data.hasExtra("list") && null != photoTarget) {
				ArrayList<String> imageUrl = data.getStringArrayListExtra("list");
				photoTarget.addPhotos(imageUrl);
			}
			break;
		}
	}
}
