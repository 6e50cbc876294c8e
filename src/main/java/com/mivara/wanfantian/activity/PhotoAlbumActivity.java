/*
 * Lists the device's image folders in a grid. In onCreate, loadAlbums queries MediaStore once and
 * groups the rows by bucket id into Album objects, and that list fills both the albums field and
 * the AlbumAdapter. Tapping a folder opens the crop screen with that Album and the paths selected
 * so far. When a result comes back, selectedPaths is updated, then a RESULT_OK result is passed on
 * to this activity's caller, or the activity simply closes on result code 1.
 */
package com.mivara.wanfantian.activity;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.mivara.wanfantian.BaseActivity;
import com.mivara.wanfantian.BaseListAdapter;
import com.mivara.wanfantian.R;
import com.mivara.wanfantian.bean.Album;
import com.mivara.wanfantian.bean.PhotoItem;
import com.mivara.wanfantian.untils.ActivityNavigator;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * photo album page
 */
public class PhotoAlbumActivity extends BaseActivity {
    private GridView gridView;

    /**
     * Comes from the "list" extra and can be null; it is replaced whenever a returned Intent
     * carries "list".
     */
    ArrayList selectedPaths;

    /**
     * loadAlbums reads columns by index, so the order matters: 3 is _ID, 4 is BUCKET_ID, 5 is the
     * bucket name and 6 is the file path.
     */
    private static final String[] PROJECTION = new String[]{
            MediaStore.Images.Media.DISPLAY_NAME,
            MediaStore.Images.Media.LATITUDE,
            MediaStore.Images.Media.LONGITUDE,
            MediaStore.Images.Media._ID,
            MediaStore.Images.Media.BUCKET_ID,
            MediaStore.Images.Media.BUCKET_DISPLAY_NAME,
            MediaStore.Images.Media.DATA
    };

    List albums;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.photo_album);
        gridView = (GridView) findViewById(R.id.album_gridview);
        // The MediaStore query runs synchronously on the calling thread while the activity is
        // created.
        albums = loadAlbums();

        Intent it = getIntent();
        selectedPaths = it.getStringArrayListExtra("list");

        gridView.setAdapter(new AlbumAdapter(this).addAll(albums));

        gridView.setOnItemClickListener(itemClickListener);

        TextView titleView = (TextView) findViewById(R.id.action_bar_title);
        titleView.setText("相册");

        View leftButton = findViewById(R.id.btn_back);
        leftButton.setVisibility(View.VISIBLE);
        leftButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Bounds check against albums, the same list the adapter was filled from, so a
            // position outside it is ignored.
            int n = albums.size();
            if (position >= 0 && position < n) {
                Album album = (Album) albums.get(position);
                ActivityNavigator.startPhotoCrop(PhotoAlbumActivity.this, album, selectedPaths);
            }
        }
    };

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home: {
                finish();
                return true;
            }
        }
        return super.onOptionsItemSelected(item);
    }

    public class AlbumAdapter extends BaseListAdapter {
        private final LayoutInflater inflater;

        /**
         * Format string into which each album's cover file path is substituted to build the URL
         * given to the image loader.
         */
        final String pathTemplate;
        final ImageLoader imageLoader;
        final DisplayImageOptions displayOptions;

        public AlbumAdapter(Context context) {
            inflater = LayoutInflater.from(context);
            Resources res = context.getResources();
            pathTemplate = res.getString(R.string.template_file_path);
            imageLoader = ImageLoader.getInstance();
            // The same default drawable is used while loading, for an empty URI and on failure;
            // images are cached on disk and stretched to fill the cell.
            displayOptions = new DisplayImageOptions.Builder()
                    .cacheOnDisk(true)
                    .considerExifParams(true)
                    .showImageForEmptyUri(R.drawable.ico_default_w280)
                    .showImageOnFail(R.drawable.ico_default_w280)
                    .showImageOnLoading(R.drawable.ico_default_w280)
                    .imageScaleType(com.nostra13.universalimageloader.core.assist.ImageScaleType.EXACTLY_STRETCHED).build();
        }

        /**
         * Shared field overwritten on each getView call, so it is only meaningful within a single
         * call.
         */
        private ViewHolder holder;

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.photo_album_item, null);
                holder = new ViewHolder();
                holder.image = (ImageView) convertView.findViewById(R.id.photoalbum_item_image);
                holder.name = (TextView) convertView.findViewById(R.id.photoalbum_item_name);
                holder.count = (TextView) convertView.findViewById(R.id.tv_nums);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            // The cover comes from getItems() while the name and count come from albums; these
            // agree only because the adapter is filled from the same list in onCreate.
            String url = String.format(pathTemplate, ((Album) getItems().get(position)).getCover());
            imageLoader.displayImage(url, holder.image,
                    displayOptions);
            holder.name.setText(((Album) albums.get(position)).getName());
            // The count is stored as a String, so this calls the CharSequence setText; an int here
            // would be treated as a resource id.
            holder.count.setText(((Album) albums.get(position)).getCount());
            return convertView;
        }

        class ViewHolder {
            ImageView image;
            TextView name;
            TextView count;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (data != null) {
            if (data.hasExtra("list")) {
                selectedPaths = data.getStringArrayListExtra("list");
            }
        }
        // RESULT_OK passes the data back to this activity's caller and closes. Result code 1
        // closes without setting a result, and any other code keeps the album grid open.
        if (resultCode == RESULT_OK) {
            setResult(resultCode, data);
            finish();
        } else if (resultCode == 1) {
            finish();
        }
    }

    private List loadAlbums() {
        List resultList = new ArrayList();
        Cursor c = null;
        // Rows come newest first by "date_added", so the first row seen for each bucket, which
        // becomes its cover, is that folder's newest image.
        c = MediaStore.Images.Media.query(getContentResolver(), MediaStore.Images.Media.EXTERNAL_CONTENT_URI, PROJECTION, null, "date_added desc");
        Map temp = new HashMap();
        while (c.moveToNext()) {
            String picId = c.getString(3);
            String albumId = c.getString(4);
            String albumName = c.getString(5);
            String albumPath = c.getString(6);
            if (!temp.containsKey(albumId)) {
                Album album = new Album();
                album.setName(albumName);
                album.setCover(albumPath);
                // Counts are kept as strings and incremented by parsing; for example, a third
                // image turns "2" into "3".
                album.setCount("1");
                PhotoItem photo = new PhotoItem(Integer.valueOf(picId), albumPath);
                album.getPhotos().add(photo);
                temp.put(albumId, album);
            } else {
                Album album = (Album) temp.get(albumId);
                album.setCount(String.valueOf(Integer.parseInt(album.getCount()) + 1));
                PhotoItem photo = new PhotoItem(Integer.valueOf(picId), albumPath);
                album.getPhotos().add(photo);
            }
        }
        c.close();
        // HashMap iteration order is not defined, so albums do not appear in date order even
        // though the rows were sorted.
        for (Iterator iter = temp.keySet().iterator(); iter.hasNext(); ) {
            resultList.add(temp.get(iter.next()));
        }
        return resultList;
    }
}
