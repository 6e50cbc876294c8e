/*
 * Lists comments as rows in a vertical layout. setComments rebuilds all rows from a list in either
 * a detail or a compact layout without recording them, while addComment and addComments append
 * detail rows and also store the items in comments, which backs getCount and getLastComment; clear
 * empties both. In each row the comment text is the concatenation of the val strings of the
 * entries in the item's JSON message whose t equals 1, and a message that fails to parse yields
 * empty text. Avatars load through Universal Image Loader with a default avatar image.
 */
package com.mivara.wanfantian.widget;

import android.content.Context;
import android.text.Html;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mivara.wanfantian.R;
import com.mivara.wanfantian.bean.CommentItem2;
import com.mivara.wanfantian.untils.CommonUtils;
import com.mivara.wanfantian.untils.JsonUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class CircleStateCommentView extends LinearLayout {
    Context context;
    private DisplayImageOptions imageOptions;
    private LayoutInflater inflater;
    /**
     * Holds only the items added through addComment; setComments never changes it.
     */
    private List comments;

    public CircleStateCommentView(Context context) {
        super(context);
        // Both constructors null these fields and then let init set them from the given context.
        this.context = null;
        this.inflater = null;
        this.comments = new ArrayList();
        init(context);
    }

    public CircleStateCommentView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = null;
        this.inflater = null;
        this.comments = new ArrayList();
        init(context);
    }

    public void init(Context _context) {
        this.context = _context;
        this.inflater = (LayoutInflater) this.context.getSystemService("layout_inflater");
        // Avatars are cached in memory and show the default avatar while loading and when the URI
        // is empty.
        this.imageOptions = new DisplayImageOptions.Builder().cacheInMemory(true).showImageOnLoading(R.drawable.ico_avatar_default).showImageForEmptyUri(R.drawable.ico_avatar_default).build();
    }

    protected void onFinishInflate() {
        super.onFinishInflate();
    }

    public void addComments(List comments1) {
        // A null or empty list adds nothing.
        if (comments1 != null && comments1.size() > 0) {
            for (int i = 0; i < comments1.size(); i++) {
                addComment((CommentItem2) comments1.get(i));
            }
        }
    }

    public int getCount() {
        return this.comments.size();
    }

    public CommentItem2 getLastComment() {
        // Returns null when no comment has been added.
        return this.comments.size() > 0 ? (CommentItem2) this.comments.get(this.comments.size() - 1) : null;
    }

    public void setComments(List comments1, boolean isDetail) {
        // Removes every row, including those from addComment, but leaves the comments list and so
        // getCount unchanged.
        removeAllViews();
        if (comments1 != null && comments1.size() > 0) {
            int i;
            // Detail mode gives each comment its own name, text, time and avatar views.
            if (isDetail) {
                i = 0;
                while (i < comments1.size()) {
                    View view = this.inflater.inflate(R.layout.circle_comment_detail, null);
                    CommentItem2 item = (CommentItem2) comments1.get(i);
                    TextView tv_comment_name = (TextView) view.findViewById(R.id.tv_comment_name);
                    TextView tv_comment_info = (TextView) view.findViewById(R.id.tv_comment_info);
                    TextView tv_time = (TextView) view.findViewById(R.id.tv_time);
                    ImageView iv_img = (ImageView) view.findViewById(R.id.iv_img);
                    // The username is shown through CommonUtils.maskMobileNumber rather than as
                    // stored.
                    tv_comment_name.setText(String.format("%s", new Object[]{CommonUtils.maskMobileNumber(item.username)}));
                    StringBuilder content = new StringBuilder();
                    try {
                        // For a message [{"t":1,"val":"Hi
                        // "},{"t":2,"val":"x"},{"t":1,"val":"there"}] the text is "Hi there";
                        // entries without t count as 0 and are skipped.
                        JSONArray jsonArray = new JSONArray(item.message);
                        for (int j = 0; j < jsonArray.length(); j++) {
                            JSONObject jsonObject = jsonArray.getJSONObject(j);
                            if (JsonUtils.optInt(jsonObject, "t", 0) == 1) {
                                content.append(JsonUtils.optString(jsonObject, "val", ""));
                            }
                        }
                        tv_comment_info.setText(content.toString());
                    } catch (Exception e) {
                        tv_comment_info.setText("");
                    }
                    tv_time.setText(CommonUtils.formatTimeAgo(item.time));
                    ImageLoader.getInstance().displayImage(item.avatar, iv_img, this.imageOptions);
                    iv_img.setOnClickListener(new CircleStateCommentClickListener(this, item));
                    addView(view);
                    i++;
                }
                return;
            }
            // Compact mode puts the name and text in one TextView.
            for (i = 0; i < comments1.size(); i++) {
                View view = this.inflater.inflate(R.layout.circle_comment_item, null);
                CommentItem2 item = (CommentItem2) comments1.get(i);
                TextView tv_comment_name = (TextView) view.findViewById(R.id.tv_comment_name);
                StringBuilder content = new StringBuilder();
                try {
                    JSONArray jsonArray = new JSONArray(item.message);
                    for (int j = 0; j < jsonArray.length(); j++) {
                        JSONObject jsonObject = jsonArray.getJSONObject(j);
                        if (JsonUtils.optInt(jsonObject, "t", 0) == 1) {
                            content.append(JsonUtils.optString(jsonObject, "val", ""));
                        }
                    }
                    // The masked name is followed by a colon and the text, each wrapped in its own
                    // font color through Html.fromHtml.
                    tv_comment_name.setText(Html.fromHtml(String.format("<font color=\"#ff8e68\">%s:</font><font color=\"#666666\">%s</font>", new Object[]{CommonUtils.maskMobileNumber(item.username), content.toString()})));
                } catch (Exception e) {
                    // On a parse failure only the name and colon are shown.
                    tv_comment_name.setText(Html.fromHtml(String.format("<font color=\"#ff8e68\">%s:</font><font color=\"#666666\">%s</font>", new Object[]{CommonUtils.maskMobileNumber(item.username), ""})));
                }
                addView(view);
            }
        }
    }

    public void addComment(CommentItem2 comment) {
        // A null comment is ignored: it is neither stored nor shown.
        if (comment != null) {
            // Stored before its row is built, so getCount and getLastComment include it straight
            // away.
            this.comments.add(comment);
            View view = this.inflater.inflate(R.layout.circle_comment_detail, null);
            TextView tv_comment_name = (TextView) view.findViewById(R.id.tv_comment_name);
            TextView tv_comment_info = (TextView) view.findViewById(R.id.tv_comment_info);
            TextView tv_time = (TextView) view.findViewById(R.id.tv_time);
            ImageView iv_img = (ImageView) view.findViewById(R.id.iv_img);
            tv_comment_name.setText(String.format("%s", new Object[]{CommonUtils.maskMobileNumber(comment.username)}));
            StringBuilder content = new StringBuilder();
            try {
                JSONArray jsonArray = new JSONArray(comment.message);
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject jsonObject = jsonArray.getJSONObject(i);
                    if (JsonUtils.optInt(jsonObject, "t", 0) == 1) {
                        content.append(JsonUtils.optString(jsonObject, "val", ""));
                    }
                }
                tv_comment_info.setText(content.toString());
            } catch (Exception e) {
                tv_comment_info.setText("");
            }
            tv_time.setText(CommonUtils.formatTimeAgo(comment.time));
            ImageLoader.getInstance().displayImage(comment.avatar, iv_img, this.imageOptions);
            // Avatar taps here use CircleStateCommentTapListener, while setComments uses
            // CircleStateCommentClickListener.
            iv_img.setOnClickListener(new CircleStateCommentTapListener(this, comment));
            addView(view);
        }
    }

    public void clear() {
        this.comments.clear();
        removeAllViews();
    }
}
