/*
 * Shows one album's photos in a grid and returns a list of chosen file paths to the caller.
 * onCreate reads the album, an int under "maxLength" (default 9) and the paths chosen so far from
 * the intent, builds the grid through onPreLoad, then sets the counter and confirm button from
 * that list. The grid adapter draws each PhotoItem with ImageLoader along with its selected flag,
 * and item taps go to a separate listener class that holds this activity. Each exit taken in this
 * class calls the overridden finish, which sends back selectedPaths under "list" with whatever
 * resultCode was set before it.
 */
package com.mivara.wanfantian.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.MenuItemCompat;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.mivara.wanfantian.BaseActivity;
import com.mivara.wanfantian.BaseListAdapter;
import com.mivara.wanfantian.R;
import com.mivara.wanfantian.bean.Album;
import com.mivara.wanfantian.bean.PhotoItem;
import com.mivara.wanfantian.widget.PhotoChooseGridItem;

import java.util.ArrayList;

@SuppressLint("ShowToast")
public class PhotoChooseActivity extends BaseActivity implements
        View.OnClickListener {

    /**
     * Album passed under the "aibum" extra; its name titles the action bar and its photos fill the
     * adapter in onPreLoad.
     */
    Album album;
    PhotoGridAdapter adapter;

    /**
     * GridView控件
     */
    private GridView photoGridView;

    /**
     * 更新底部已选择的图片个数
     */
    private TextView countView;


    /**
     * 已经选择的图片个数
     */
    private int counter = 0;

    /**
     * Paths chosen so far, from the "list" extra; updateConfirmState calls size() on it during
     * onCreate, so the caller supplies this extra, and finish returns this same list.
     */
    ArrayList<String> selectedPaths;
    int maxLength;
    private final int defaultMaxLength = 9;

    /**
     * 确认按钮
     */
    private Button confirmButton;

    Handler handler = new PhotoChooseHandler(this);

    private AdapterView.OnItemClickListener itemClickListener = new PhotoChooseItemClickListener(this);

    /**
     * Intent返回的结果数据
     */
    private final int confirmResult = -1,backResult = 2,cancelResult = 1;
    /**
     * Result that finish sends; it stays 0 (Activity.RESULT_CANCELED) unless a cancel, back or
     * confirm path sets it first, and confirmResult is -1, the value of Activity.RESULT_OK.
     */
    int resultCode = 0;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.photo_choose_album_gridview);
        album = (Album) getIntent().getExtras().get("aibum");
        maxLength = getIntent().getIntExtra("maxLength",defaultMaxLength);
        selectedPaths = getIntent().getStringArrayListExtra("list");

        // 初始化控件和适配器
        onPreLoad();
        // Must follow onPreLoad, which looks up the countView and confirmButton that this method
        // changes.
        updateConfirmState();

        // Starts PhotoChooseSelectRunnable on a new background thread, holding a reference to this
        // activity.
        Runnable runnable = new PhotoChooseSelectRunnable(this);
        new Thread(runnable).start();

        TextView textView = (TextView) findViewById(R.id.action_bar_title);
        textView.setText(album.getName());

        View backView = findViewById(R.id.btn_back);
        backView.setVisibility(View.VISIBLE);
        backView.setOnClickListener(new PhotoChooseBackListener(this));
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {

            // Matches the menu item added in onCreateOptionsMenu, whose id is cancelResult (1).
            case 1:  //cancel
                resultCode = cancelResult;
                this.finish();
                break;
            // Home leaves resultCode as it is, so the caller gets the last code set, 0 by default.
            case android.R.id.home:
                this.finish();
                break;
            default:
                return super.onOptionsItemSelected(item);
        }

        return true;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Id cancelResult (1) is what onOptionsItemSelected matches; 5 only sets the item's order.
        MenuItem item = menu.add(0, cancelResult, 5, "取消");
        MenuItemCompat.setShowAsAction(item,MenuItemCompat.SHOW_AS_ACTION_ALWAYS);
        return true;
    }

    @Override
    public void onPreLoad() {
        countView = (TextView) findViewById(R.id.tv_nums);
        photoGridView = (GridView) findViewById(R.id.photo_gridview);

        adapter = new PhotoGridAdapter(this);
        photoGridView.setAdapter(adapter);

        // Rows come straight from album.getPhotos() and are added before the click listener is
        // attached.
        adapter.addAll(album.getPhotos());
        photoGridView.setOnItemClickListener(itemClickListener);

        //confirmButton
        confirmButton = (Button) findViewById(R.id.btn_confirm);
        confirmButton.setOnClickListener(this);
    }

    /**
     * adapter
     */
    public class PhotoGridAdapter extends BaseListAdapter {

        /**
         * Loading, empty-URI and failure states all show the same default drawable; EXACTLY
         * scaling and EXIF handling apply to every thumbnail.
         */
        protected final DisplayImageOptions displayOptions = new DisplayImageOptions.Builder()
                .cacheOnDisk(true).considerExifParams(true).cacheInMemory(true).showImageForEmptyUri(R.drawable.ico_default_w280).showImageOnFail(R.drawable.ico_default_w280)
                .showImageOnLoading(R.drawable.ico_default_w280)
                .imageScaleType(ImageScaleType.EXACTLY).build();

        final ImageLoader imageLoader = ImageLoader.getInstance();

        private Context context;
        final String filePathTemplate;

        public PhotoGridAdapter(Context context) {
            this.context = context;
            // Read once from resources; getView formats it with each photo path to build the URI
            // that ImageLoader loads.
            filePathTemplate = context.getString(R.string.template_file_path);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View gridItem;
            GridItemHolder gridItemHolder;
            // View holder reuse: a new PhotoChooseGridItem gets a GridItemHolder as its tag, and a
            // recycled view hands its holder back through getTag.
            if (convertView == null) {
                gridItem = (new PhotoChooseGridItem(context));
                gridItem.setLayoutParams(new AbsListView.LayoutParams(
                        AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.MATCH_PARENT));
                gridItemHolder = new GridItemHolder();
                gridItemHolder.photoItem = (PhotoChooseGridItem) gridItem;
                gridItem.setTag(gridItemHolder);
            }else{
                gridItem = convertView;
                gridItemHolder = (GridItemHolder) gridItem.getTag();
            }

            //ImageLoader异步加载图片，并且添加至ImageView容器中
            imageLoader.displayImage(String.format(filePathTemplate, ((PhotoItem)getItems().get(position)).getPath()), gridItemHolder.photoItem.imageView, displayOptions);

            // The check mark is reset from the item on every bind, so a recycled cell never keeps
            // the previous photo's state.
            gridItemHolder.photoItem.setChecked(((PhotoItem)getItems().get(position)).isSelected());
            return gridItem;
        }
        class GridItemHolder{
            PhotoChooseGridItem photoItem;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if(keyCode == KeyEvent.KEYCODE_BACK){
            setResult(backResult);
            finish();
        }
        return super.onKeyDown(keyCode, event);
    }

    final void updateConfirmState(){
        // Example: three paths show a visible counter reading "3" and an enabled confirm button
        // with the pressed background; an empty list hides the counter and disables the button.
        int count = selectedPaths.size();
        if( count> 0){
            countView.setVisibility(View.VISIBLE);
            confirmButton.setBackgroundResource(R.drawable.emotionstore_emoji_send_btn_press);
            confirmButton.setEnabled(true);
            countView.setText(String.valueOf(count));
        }else{
            countView.setVisibility(View.GONE);
            confirmButton.setBackgroundResource(R.drawable.selector_btn_photochoose_confirm);
            confirmButton.setEnabled(false);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_cancel: //取消
                resultCode = cancelResult;
                finish();
                break;
            case R.id.btn_back:  //返回
                resultCode = backResult;
                finish();
                break;
            case R.id.btn_confirm: //确认
                // -1 is Activity.RESULT_OK, so a caller testing for success sees only this confirm
                // path as success.
                resultCode = confirmResult;
                finish();
                break;
            default:
                break;
        }
    }

    /**
     * 返回选择的图片路径集合
     */
    @Override
    public void finish(){
        // Paths go back on every finish, including cancel and back, so the caller decides by
        // resultCode whether to use them.
        Intent intent = new Intent();

        intent.putExtra("list", selectedPaths);

        setResult(resultCode, intent);
        super.finish();
    }
}
