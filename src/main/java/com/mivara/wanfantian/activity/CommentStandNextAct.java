/*
 * Second step of composing a comment: shows the target's title and cover, lets the user attach an
 * optional circle and an option to share to friends, then submits. onCreate must run
 * loadIntentExtras, onPreLoad and bindData in that order, since bindData needs both the extras and
 * the views. The item list comes from the Intent as a serialized List of CommentItem. Submitting
 * either hands items with un-uploaded images to ImageUploader together with handler, or goes
 * straight to postComment, which builds the JSON body and posts it with a
 * CommentStandResponseHandler.
 */
package com.mivara.wanfantian.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.baidu.mobstat.StatService;
import com.mivara.wanfantian.BaseActivity;
import com.mivara.wanfantian.R;
import com.mivara.wanfantian.bean.CircleInfo;
import com.mivara.wanfantian.bean.CommentItem;
import com.mivara.wanfantian.database.ParamTable;
import com.mivara.wanfantian.untils.ApiClient;
import com.mivara.wanfantian.untils.ImageUploader;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CommentStandNextAct extends BaseActivity implements View.OnClickListener {

    private View backButton = null;

    private View shareToFriendsView = null;

    CheckBox shareCheckBox = null;

    private View submitButton = null;

    private View addCircleView = null;

    private ImageView coverImage;

    private TextView titleView = null;

    private LinearLayout circleInfoLayout = null;

    private String objectId;

    private String imageUrl;

    private String title;

    private int type = 2;

    /**
     * Serialized CommentItem list from the previous screen; null when the Intent has no extras, in
     * which case submitPost does nothing.
     */
    private List contentItems = null;

    CircleInfo selectedCircle = null;

    private LayoutInflater inflater = null;

    DisplayImageOptions imageOptions;

    private DisplayImageOptions circleImageOptions;

    /**
     * Set from the first uploaded image item that postComment sees and never reset, so a second
     * post keeps the earlier value.
     */
    String mediaUrl = null;

    Handler handler = new CommentStandHandler(this);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.comment_next);
        loadIntentExtras();
        onPreLoad();
        bindData();
    }

    public void loadIntentExtras() {
        Intent it = getIntent();
        if (it != null) {
            Bundle bundle = it.getExtras();
            if (bundle != null) {
                objectId = bundle.getString("id");
                type = bundle.getInt("type", 2);
                title = bundle.getString("title");
                imageUrl = bundle.getString("img");
                // The display options are built even when there are no extras, because bindData
                // always uses imageOptions and updateCircleView uses circleImageOptions.
                contentItems = (List) bundle.getSerializable("content");
            }
        }

        imageOptions = new DisplayImageOptions.Builder().cacheInMemory(true).considerExifParams(true).showImageForEmptyUri(R.drawable.ico_default_w280)
                .showImageOnFail(R.drawable.ico_default_w280).showImageOnLoading(R.drawable.ico_default_w280).imageScaleType(ImageScaleType.EXACTLY_STRETCHED)
                .build();
        circleImageOptions = new DisplayImageOptions.Builder().cacheInMemory(true).showImageForEmptyUri(R.drawable.ico_default_w280)
                .showImageOnFail(R.drawable.ico_default_w280).cacheOnDisk(true).displayer(new com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer(200)).build();
        inflater = getLayoutInflater();
    }

    @Override
    protected void onPreLoad() {
        super.onPreLoad();
        backButton = findViewById(R.id.btn_back);
        backButton.setOnClickListener(this);

        coverImage = (ImageView) findViewById(R.id.iv_img);
        titleView = (TextView) findViewById(R.id.tv_title);
        circleInfoLayout = (LinearLayout) findViewById(R.id.ll_circle_info);

        shareToFriendsView = findViewById(R.id.share_to_friends);
        shareToFriendsView.setOnClickListener(this);
        shareCheckBox = (CheckBox) findViewById(R.id.cb_check);

        submitButton = findViewById(R.id.btn_submit);
        submitButton.setOnClickListener(this);

        addCircleView = findViewById(R.id.add_circle);
        addCircleView.setOnClickListener(this);
    }

    public void bindData() {
        titleView.setText(title);
        ImageLoader.getInstance().displayImage(imageUrl, coverImage, imageOptions);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_submit:
                submitPost();
                break;
            case R.id.btn_back:
                finish();
                break;
            case R.id.add_circle:
                // Opens the circle picker under request code 8 and passes the current choice as
                // "info" so the picker can preselect it.
                Intent it = new Intent(this, PickCircleActivity.class);
                it.setAction("com.mivara.wanfantian.siglechoose.circle");
                if (selectedCircle != null) {
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("info", selectedCircle);
                    it.putExtras(bundle);
                }
                startActivityForResult(it, 8);
                break;
            case R.id.share_to_friends:
                // Clicking anywhere on the row toggles the checkbox, not only the box itself.
                shareCheckBox.setChecked(!shareCheckBox.isChecked());
                break;

            default:
                break;
        }
    }

    /**
     * Keeps circleInfoLayout in one of two states: only the add button (one child), or a
     * selected-circle chip at index 0 plus the now hidden add button (two children).
     */
    public void updateCircleView() {
        if (selectedCircle != null) {
            // The chip is inflated only once; later selections just refresh its image and name
            // below.
            if (circleInfoLayout.getChildCount() != 2) {
                View circleInfoView = inflater.inflate(R.layout.add_circle_item, null);
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                layoutParams.setMargins(0, 0, 10, 0);
                circleInfoLayout.addView(circleInfoView, 0, layoutParams);
                circleInfoView.setOnClickListener(new OpenCircleChooserListener(this));
                // INVISIBLE rather than GONE keeps the add button's space, and disabling it leaves
                // the chip's own listener as the way to reopen the picker.
                addCircleView.setVisibility(View.INVISIBLE);
                addCircleView.setEnabled(false);
            }
            ImageView imageView = (ImageView) circleInfoLayout.findViewById(R.id.add_circle_img);
            ImageLoader.getInstance().displayImage(selectedCircle.img, imageView, circleImageOptions);
            TextView textView = (TextView) circleInfoLayout.findViewById(R.id.add_circle_text);
            textView.setText(selectedCircle.name);
        } else {
            // Clearing removes the chip only when it exists, so calling this with no selection
            // twice is harmless.
            if (circleInfoLayout.getChildCount() == 2) {
                circleInfoLayout.removeViewAt(0);
            }
            addCircleView.setVisibility(View.VISIBLE);
            addCircleView.setEnabled(true);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 8:
                if (resultCode == RESULT_OK) {
                    if (data != null) {
                        List infoList = (List) data.getExtras().getSerializable("resultdata");
                        // Only the first returned circle is used; a null or empty list clears the
                        // current selection.
                        if (infoList != null && infoList.size() > 0) {
                            selectedCircle = (CircleInfo) infoList.get(0);
                            updateCircleView();
                        } else {
                            selectedCircle = null;
                            updateCircleView();
                        }
                    }
                }
                break;
        }
    }

    private void submitPost() {
        // With no items there is nothing to send, so the click is ignored without feedback.
        if (contentItems == null || contentItems.size() == 0) {
            return;
        }
        StatService.onEvent(this, "9", "pass", 1);
        int imgIndex = 0;
        for (int i = 0; i < contentItems.size(); i++) {
            CommentItem item = (CommentItem) contentItems.get(i);
            // Counts images whose status is not 1, such as the -1 entries built on the first
            // screen from local paths.
            if (item.type == 2) {
                // 图片
                if (item.status != 1) {
                    imgIndex++;
                }
            }
        }
        if (imgIndex > 0) {
            showLoadingText("上传图片中...");
            // The memory cache is cleared before uploading, and the upload reports back through
            // handler rather than returning a value.
            ImageLoader.getInstance().clearMemoryCache();
            ImageUploader.getInstance().upload(this, contentItems, handler, imageOptions);
        } else {
            // 直接提交文字
            postComment(contentItems);
        }
    }

    /**
     * Only items with status 1 go into the message, so any image that was never marked uploaded is
     * skipped; text items add their content to text as well as to the JSON.
     */
    public void postComment(List items) {
        JSONObject jo = new JSONObject();
        StringBuilder text = new StringBuilder();

        try {
            showLoadingText("提交评论中请稍候...");
            // The user id falls back to "0" when none is stored.
            jo.put("uid", ParamTable.getString(this, ParamTable.ParamKey.UID, "0"));
            jo.put("type", type);
            jo.put("object_id", objectId);

            // "cid" is sent only when a circle was chosen.
            if (selectedCircle != null) {
                jo.put("cid", selectedCircle.cid);
            }

            JSONArray jsonItems = new JSONArray();

            for (int i = 0; i < items.size(); i++) {
                JSONObject jsonItem = new JSONObject();
                CommentItem item = (CommentItem) items.get(i);
                if (item.status == 1) {
                    jsonItem.put("t", item.type);
                    if (item.type == 2) {
                        if (mediaUrl == null) {
                            mediaUrl = "http://wft.example/" + item.url;
                        }
                        // Image entries send the item's url field, not its content, which on the
                        // first screen held the local path.
                        jsonItem.put("val", item.url);
                    } else {
                        jsonItem.put("val", item.content);
                        text.append(item.content);
                    }
                    jsonItems.put(jsonItem);
                }

            }

            // "message" holds the item array as a JSON string, e.g. [{"t":1,"val":"hi"}] for a
            // single text item.
            jo.put("message", jsonItems.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The request is sent even when building the JSON threw, using whatever fields were put
        // before the exception.
        ApiClient.getInstance().postJson(this,
                "http://wft.example/post/index/index", jo,
                new CommentStandResponseHandler(this, text));
    }
}
