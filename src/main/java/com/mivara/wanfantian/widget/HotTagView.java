/*
 * Home page row of four entries: the first three hot tags (icon and name) and "全部" for the
 * full tag list. A tap reports the entry's index (0–3) to the TagClickListener.
 */
package com.mivara.wanfantian.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mivara.wanfantian.bean.TagInfo;
import com.mivara.wanfantian.untils.ScreenUtils;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

/**
 * Builds all four cells once in the constructor; setData later fills only the first three, so the
 * fourth cell keeps its fixed label and never shows an icon.
 */
public class HotTagView extends LinearLayout implements View.OnClickListener {

    /**
     * The last of the CELLS cells is the fixed "全部" entry, which is why the data loop stops at
     * CELLS - 1.
     */
    private static final int CELLS = 4;

    /**
     * Holds the tags that setData put on screen, in cell order; getTagAt reads from it to map a
     * tapped index back to its tag.
     */
    private final List<TagInfo> tags = new ArrayList<TagInfo>();
    private TagClickListener tagClickListener;

    public HotTagView(Context context) {
        this(context, null);
    }

    public HotTagView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        // Padding is 8dp above and below each cell, and the icon is five times that, a 40dp
        // square.
        int padding = ScreenUtils.dp2px(getContext(), 8);
        int iconSize = padding * 5;
        for (int i = 0; i < CELLS; i++) {
            LinearLayout cell = new LinearLayout(context);
            cell.setOrientation(VERTICAL);
            cell.setGravity(Gravity.CENTER);
            cell.setPadding(0, padding, 0, padding);
            // The cell's index travels in its tag and is read back in onClick, so a listener gets
            // 0–2 for a hot tag and 3 for "全部".
            cell.setTag(i);
            cell.setOnClickListener(this);
            ImageView icon = new ImageView(context);
            icon.setScaleType(ImageView.ScaleType.CENTER_CROP);
            cell.addView(icon, new LayoutParams(iconSize, iconSize));
            TextView name = new TextView(context);
            name.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
            name.setGravity(Gravity.CENTER);
            name.setSingleLine(true);
            if (i == CELLS - 1) name.setText("全部");
            cell.addView(name, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
            // A width of 0 with weight 1 splits the row's width equally among the four cells.
            addView(cell, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
        }
    }

    public void setData(List<TagInfo> data) {
        tags.clear();
        for (int i = 0; i < CELLS - 1; i++) {
            LinearLayout cell = (LinearLayout) getChildAt(i);
            // A null list or one shorter than three leaves the remaining slots null; with two
            // tags, for example, cell 2 turns INVISIBLE.
            TagInfo tag = data != null && i < data.size() ? data.get(i) : null;
            if (tag != null) tags.add(tag);
            // INVISIBLE rather than GONE keeps the empty cell's width, so "全部" stays in the fourth
            // column.
            cell.setVisibility(tag == null ? INVISIBLE : VISIBLE);
            ((TextView) cell.getChildAt(1)).setText(tag == null ? "" : tag.name);
            // A hidden cell is not given an image, so its icon keeps whatever it showed before.
            if (tag != null) ImageLoader.getInstance().displayImage(tag.coin, (ImageView) cell.getChildAt(0));
        }
    }

    public TagInfo getTagAt(int index) {
        // Returns null for an index outside the list; tags never holds more than three entries, so
        // index 3 ("全部") always gives null.
        return index >= 0 && index < tags.size() ? tags.get(index) : null;
    }

    public void setOnTagClick(TagClickListener listener) {
        this.tagClickListener = listener;
    }

    @Override
    public void onClick(View v) {
        // A tap with no listener set does nothing.
        if (tagClickListener != null) tagClickListener.onTagClick((Integer) v.getTag());
    }

    public interface TagClickListener {
        void onTagClick(int index);
    }
}
