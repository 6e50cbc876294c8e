/*
 * Builds a comment as a vertical stack of CustomContent blocks, each holding optional text and
 * photos, and passes the collected items to a second screen. onCreate reads the target id, type,
 * title and image from the launching Intent, then creates the first block; later blocks are
 * appended by the add button. Every block goes into both contentLayout, for display, and
 * contentViews, which collectItems and submitComment walk in order. Photos picked under request
 * codes 0 and 1 are delivered to pendingContent, and request code 2 carries the second screen's
 * outcome, which this activity turns into share extras before finishing.
 */
package com.mivara.wanfantian.activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.mivara.wanfantian.BaseActivity;
import com.mivara.wanfantian.R;
import com.mivara.wanfantian.bean.CommentItem;
import com.mivara.wanfantian.database.ParamTable;
import com.mivara.wanfantian.untils.ActivityNavigator;
import com.mivara.wanfantian.untils.DialogUtils;
import com.mivara.wanfantian.untils.ImagePicker;
import com.mivara.wanfantian.untils.ToastUtil;
import com.mivara.wanfantian.widget.CustomContent;
import com.mivara.wanfantian.widget.FlowLayout;

import java.util.ArrayList;
import java.util.List;

public class CommentStandActivity extends BaseActivity implements View.OnClickListener {

    private EditText titleEdit;

    private DisplayImageOptions displayOptions;

    private View backView = null;

    FlowLayout contentLayout = null;

    private View addContentView = null;

    private Button sendButton = null;

    private TextView titleView = null;

    private String objectId;

    View divider = null;

    String title;
    String imgUrl;

    LayoutInflater inflater = null;

    ImagePicker helper = null;

    /**
     * Only read by showPhotoDialog, where a size of 9 or more blocks the picker dialog.
     */
    ArrayList selectedPhotos = new ArrayList();

    /**
     * Holds CustomContent blocks in the same order they were added to contentLayout, which is the
     * order their items are emitted in.
     */
    List contentViews = new ArrayList();

    /**
     * Defaults to 2 and is replaced by the "type" extra when the Intent is present; it is
     * forwarded unchanged to the next screen.
     */
    int type = 2;
    String photoPath;
    /**
     * The block that photo results in onActivityResult are added to; when null, those results are
     * dropped.
     */
    CustomContent pendingContent = null;

    Dialog photoDialog = null;

    final int maxImages = 9;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.comment_stand);
        inflater = getLayoutInflater();
        helper = new ImagePicker(this);
        // Extras must be read before onPreLoad, because every later step uses objectId, type,
        // title and imgUrl.
        loadIntentExtras();
        onPreLoad();
    }

    public void loadIntentExtras() {
        Intent it = getIntent();
        if (it != null) {
            objectId = it.getStringExtra("id");
            type = it.getIntExtra("type", 2);
            title = it.getStringExtra("title");
            imgUrl = it.getStringExtra("img");
        }
    }

    @Override
    public void onPreLoad() {
        backView = findViewById(R.id.btn_back);
        backView.setOnClickListener(this);

        contentLayout = (FlowLayout) findViewById(R.id.fl_main);

        addContentView = findViewById(R.id.btn_add_content);
        addContentView.setOnClickListener(this);

        sendButton = (Button) findViewById(R.id.btn_send_comment);
        // The button's label is set in code here rather than taken from the layout, since it opens
        // the next step instead of sending.
        sendButton.setText("下一步");
        sendButton.setOnClickListener(this);

        // The first block gets only a photo listener and no close listener, so unlike blocks from
        // addContent it cannot be removed.
        CustomContent childContent = (CustomContent) inflater.inflate(R.layout.add_content, null);
        childContent.setAddPhotoListen(new StandPickContentListener(this, childContent));
        childContent.initView();
        contentLayout.addView(childContent, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));

        // Tracking the block in contentViews is what makes its text and photos part of the
        // collected items.
        contentViews.add(childContent);

        titleView = (TextView) findViewById(R.id.action_bar_title);

        displayOptions = new DisplayImageOptions.Builder().cacheInMemory(true).imageScaleType(ImageScaleType.EXACTLY).build();

        titleEdit = (EditText) findViewById(R.id.edt_title);
        divider = findViewById(R.id.line);
        // The title field and its divider are hidden on this screen; the title comes from the
        // Intent extras instead.
        titleEdit.setVisibility(View.GONE);
        divider.setVisibility(View.GONE);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_back:
                this.onBackPressed();
                break;
            case R.id.btn_send_comment:
                submitComment();
                break;
            case R.id.btn_add_content:
                addContent();
                break;

            default:
                break;
        }
    }

    /**
     * Flattens every block into CommentItem entries, text first and then that block's photos, e.g.
     * a block with text "hi" and two photos yields three items: (type 1, status 1, "hi") followed
     * by two (type 2, status -1, path) items.
     */
    public List collectItems() {
        List items = new ArrayList();
        int imgIndex = 0;
        CommentItem item = null;
        for (int i = 0; i < contentViews.size(); i++) {
            CustomContent content = (CustomContent) contentViews.get(i);
            String text = content.getText();
            // Empty or null text produces no item, so a block holding only photos contributes only
            // image items.
            if (!TextUtils.isEmpty(text)) {
                item = new CommentItem();
                item.status = 1;
                item.content = text;
                item.type = 1;
                items.add(item);
            }

            List photoList = content.getPhotoList();

            if (photoList != null) {
                if (photoList.size() > 0) {
                    for (int j = 0; j < photoList.size(); j++) {
                        item = new CommentItem();
                        // Status -1 marks a photo that still holds a local path; the next screen
                        // treats any image whose status is not 1 as needing upload.
                        item.status = -1;
                        item.content = (String) photoList.get(j);
                        item.type = 2;
                        items.add(item);
                        imgIndex++;
                    }
                }
            }
        }
        return items;
    }

    /**
     * Builds the same item list as collectItems and stops with a toast when it is empty, otherwise
     * starts the next screen with the items and 2 as the last argument, the value that
     * onActivityResult handles as case 2.
     */
    private void submitComment() {
        List items = new ArrayList();
        int imgIndex = 0;
        CommentItem item = null;
        for (int i = 0; i < contentViews.size(); i++) {
            CustomContent content = (CustomContent) contentViews.get(i);
            String text = content.getText();
            if (!TextUtils.isEmpty(text)) {
                item = new CommentItem();
                item.status = 1;
                item.content = text;
                item.type = 1;
                items.add(item);
            }

            List photoList = content.getPhotoList();

            if (photoList != null) {
                if (photoList.size() > 0) {
                    for (int j = 0; j < photoList.size(); j++) {
                        item = new CommentItem();
                        item.status = -1;
                        item.content = (String) photoList.get(j);
                        item.type = 2;
                        items.add(item);
                        imgIndex++;
                    }
                }
            }
        }
        if (items.size() == 0) {
            ToastUtil.showToast(this, R.string.comment_empty_text);
        } else {
            ActivityNavigator.startCommentStandNext(CommentStandActivity.this, objectId, type, title, imgUrl, items, 2);
        }
    }

    @Override
    public void onBackPressed() {
        // Backing out only asks for confirmation when there is something to lose, meaning at least
        // one non-empty text or one photo in any block.
        List items = collectItems();
        if (items.size() > 0) {
            DialogUtils.showConfirmDialog(this, "提示", getString(R.string.sure_to_quit_text), new StandExitDialogListener(this));
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Extra blocks get a close listener and a different photo listener from the first one; the
     * block is added to contentViews before it is displayed.
     */
    public void addContent() {
        CustomContent childContent = (CustomContent) inflater.inflate(R.layout.add_content, null);
        childContent.setOnCloseListen(new StandRemoveContentListener(this, childContent));
        childContent.setAddPhotoListen(new StandPreviewContentListener(this, childContent));
        childContent.initView();
        contentViews.add(childContent);
        contentLayout.addView(childContent, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    public void showPhotoDialog() {
        // Refuses to open the picker once selectedPhotos holds 9 entries and shows a message
        // containing that limit instead.
        if (selectedPhotos.size() >= 9) {
            ToastUtil.showToast(this, String.format("最多只能上传%d张图片", 9));
            return;
        }
        // The dialog and its three listeners are built once and reused on later calls.
        if (photoDialog == null) {
            photoDialog = new Dialog(this, R.style.Dialog);
            photoDialog.getWindow().setWindowAnimations(R.style.dialogWindowAnim);
            View view = inflater.inflate(R.layout.add_photo_dialog, null);
            view.findViewById(R.id.tv_xiangce).setOnClickListener(new StandChooseImageListener(this));
            view.findViewById(R.id.tv_xiangji).setOnClickListener(new StandReadFileListener(this));
            view.findViewById(R.id.btn_canncel).setOnClickListener(new StandDismissListener(this));
            photoDialog.addContentView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
            // A transparent window background leaves only the inflated view visible.
            photoDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        }
        photoDialog.show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            // Request 0 adds the single path stored in photoPath, and only when the result is
            // RESULT_OK.
            case 0:
                if (resultCode == RESULT_OK) {
                    if (pendingContent != null) {
                        pendingContent.addPhoto(photoPath);
                    }
                }
                break;
            case 1:
                // Request 1 does not check resultCode; it acts whenever the result Intent carries
                // a "list" extra, adding all of its paths at once.
                if (data != null && data.hasExtra("list")) {
                    ArrayList resultList = data.getStringArrayListExtra("list");
                    if (pendingContent != null) {
                        pendingContent.addPhotos(resultList);
                    }
                }
                break;

            // Request 2 is the second screen's outcome; on RESULT_OK this activity always returns
            // result code 1 and finishes, with share extras only when a non-empty "pid" came back.
            case 2:
                if (resultCode == RESULT_OK) {
                    String pid = null;
                    String shareContent = "";
                    String shareImgPath = null;
                    if (data != null) {
                        pid = data.getStringExtra("pid");
                        shareContent = data.getStringExtra("content");
                        shareImgPath = data.getStringExtra("img");
                    }

                    // Share image falls back in order: the returned "img", then this screen's
                    // imgUrl, then the stored avatar, then a fixed drawable URI.
                    if (shareImgPath == null || TextUtils.isEmpty(shareImgPath)) {
                        if (!TextUtils.isEmpty(imgUrl)) {
                            shareImgPath = imgUrl;
                        } else {
                            shareImgPath = ParamTable.getString(this, ParamTable.ParamKey.avatar, "");
                            if (TextUtils.isEmpty(shareImgPath)) {
                                shareImgPath = "drawable://2130837587";
                            }
                        }
                    }

                    Intent it = new Intent();
                    if (null != pid && !TextUtils.isEmpty(pid)) {
                        String shareTitle = title;
                        // An empty title falls back to the app name so the share always has a
                        // title.
                        if (TextUtils.isEmpty(shareTitle)) {
                            shareTitle = getString(R.string.app_name);
                        }
                        it.putExtra("shareTitle", shareTitle);
                        it.putExtra("shareId", pid);
                        it.putExtra("shareContent", shareContent);
                        it.putExtra("shareImg", shareImgPath);
                    }
                    // setResult runs even when no pid was returned, so the caller can get code 1
                    // with an Intent that has no share extras.
                    setResult(1, it);
                    finish();
                }
                break;
        }
    }
}
