/*
 * One block of the post and review editors: a text box and a row of photos under it. The add
 * button calls the listener given to setAddPhotoListen (the screen opens its photo picker and
 * then calls addPhoto/addPhotos with local file paths); each photo has its own remove mark
 * (CustomContentRemoveListener). With a listener from setOnCloseListen, a close mark removes
 * the whole block. initView builds the block once both listeners are set.
 */
package com.mivara.wanfantian.widget;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mivara.wanfantian.untils.ScreenUtils;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

/**
 * Nothing is built until initView runs, and it reads the add and close listeners at that moment,
 * so both setters must be called first; a later setter has no effect until initView runs again.
 * Photos are kept in two places that stay in step: the images list of paths, in the order added,
 * and the thumbnails in imageContainer. getPhotoList hands back that same list, not a copy.
 * addPhoto and addPhotos need initView to have run first, since they use imageContainer and
 * emptyView.
 */
public class CustomContent extends LinearLayout {

    /**
     * Paths of the photos shown, one entry per thumbnail; addPhoto also checks it to skip a path
     * that is already in the block.
     */
    final List<String> images = new ArrayList<String>();
    LinearLayout imageContainer;
    View emptyView;
    private EditText editText;
    private View.OnClickListener addPhotoListener;
    private View.OnClickListener closeListener;
    /**
     * Side of the add button and of each thumbnail: 64 dp in pixels, fixed at construction.
     * Paddings and gaps are fractions of it.
     */
    private final int photoSize;

    public CustomContent(Context context) {
        this(context, null);
    }

    public CustomContent(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        photoSize = ScreenUtils.dp2px(getContext(), 64);
    }

    public void setAddPhotoListen(View.OnClickListener listener) {
        this.addPhotoListener = listener;
    }

    public void setOnCloseListen(View.OnClickListener listener) {
        this.closeListener = listener;
    }

    public void initView() {
        Context context = getContext();
        // Clears the earlier views, so calling initView a second time rebuilds the text box and
        // photo row from nothing.
        removeAllViews();
        // The close mark appears only when a close listener was set before this call.
        if (closeListener != null) {
            TextView close = new TextView(context);
            close.setText("×");
            close.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
            close.setOnClickListener(closeListener);
            LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            params.gravity = Gravity.RIGHT;
            addView(close, params);
        }
        editText = new EditText(context);
        editText.setHint("说点什么吧…");
        editText.setGravity(Gravity.TOP);
        editText.setMinLines(3);
        addView(editText, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        LinearLayout photoRow = new LinearLayout(context);
        photoRow.setGravity(Gravity.CENTER_VERTICAL);
        TextView addButton = new TextView(context);
        addButton.setText("＋");
        addButton.setGravity(Gravity.CENTER);
        addButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, 28);
        addButton.setBackgroundColor(Color.rgb(0xEE, 0xEE, 0xEE));
        // If no listener was set, the add button does nothing when tapped.
        addButton.setOnClickListener(addPhotoListener);
        photoRow.addView(addButton, new LayoutParams(photoSize, photoSize));
        TextView empty = new TextView(context);
        empty.setText("添加图片");
        // The hint sits a quarter of a photo to the right of the add button, e.g. 16 dp when
        // photos are 64 dp.
        empty.setPadding(photoSize / 4, 0, 0, 0);
        emptyView = empty;
        photoRow.addView(emptyView);
        HorizontalScrollView scroller = new HorizontalScrollView(context);
        imageContainer = new LinearLayout(context);
        scroller.addView(imageContainer);
        // Zero width with weight 1 lets the scroller take whatever the add button and hint leave,
        // so thumbnails scroll sideways instead of widening the row.
        photoRow.addView(scroller, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
        addView(photoRow, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    public void addPhoto(String path) {
        // Null paths and paths already shown are ignored, so picking the same photo twice gives
        // one thumbnail.
        if (path == null || images.contains(path)) return;
        FrameLayout item = new FrameLayout(getContext());
        ImageView imageView = new ImageView(getContext());
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        imageView.setTag(path);
        item.addView(imageView, new FrameLayout.LayoutParams(photoSize, photoSize));
        TextView remove = new TextView(getContext());
        remove.setText("×");
        remove.setTextColor(Color.WHITE);
        remove.setBackgroundColor(Color.argb(0x99, 0, 0, 0));
        // Each remove mark is bound to this block and to its own image view and frame.
        remove.setOnClickListener(new CustomContentRemoveListener(this, imageView, item));
        item.addView(remove, new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.RIGHT));
        LayoutParams params = new LayoutParams(photoSize, photoSize);
        // Gap between thumbnails is an eighth of a photo, 8 dp at 64 dp.
        params.leftMargin = photoSize / 8;
        imageContainer.addView(item, params);
        images.add(path);
        // The "添加图片" hint is hidden as soon as one photo is added.
        emptyView.setVisibility(GONE);
        ImageLoader.getInstance().displayImage(path.contains("://") ? path : "file://" + path, imageView);
    }

    /**
     * Raw list from the picker. Each element is cast to String, so a non-string element throws
     * ClassCastException. Null entries are skipped by addPhoto.
     */
    public void addPhotos(ArrayList paths) {
        if (paths == null) return;
        for (Object path : paths) {
            addPhoto((String) path);
        }
    }

    public List<String> getPhotoList() {
        return images;
    }

    /**
     * Before initView there is no text box, so this returns the empty string.
     */
    public String getText() {
        return editText == null ? "" : editText.getText().toString();
    }
}
