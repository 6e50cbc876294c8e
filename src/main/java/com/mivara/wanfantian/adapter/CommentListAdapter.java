/*
 * Adapter for a feed of posts with comments. getView binds each PostItem to a recycled row: the
 * avatar, the masked author name, an optional bracketed subject prefix, thumbnails in a
 * FlowLayout, like and reply counts, and a nested replies view. It also attaches new click
 * listeners that hold this adapter and the item. Those listeners read the package-visible context.
 * The like listener calls toggleLike, which posts to the server; LikeResponseHandler2 then flips
 * the item's state and re-binds the list. The canLike flag, shared between toggleLike and that
 * handler, keeps a second like request from starting while one is pending.
 */
package com.mivara.wanfantian.adapter;

import android.content.Context;
import android.content.Intent;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.mivara.wanfantian.BaseListAdapter;
import com.mivara.wanfantian.R;
import com.mivara.wanfantian.activity.LoginActivity;
import com.mivara.wanfantian.bean.PostItem;
import com.mivara.wanfantian.database.ParamTable;
import com.mivara.wanfantian.untils.ApiClient;
import com.mivara.wanfantian.untils.CommonUtils;
import com.mivara.wanfantian.widget.CircleStateCommentView;
import com.mivara.wanfantian.widget.FlowLayout;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class CommentListAdapter extends BaseListAdapter {

    /**
     * Package-visible because the listener and response-handler classes in this package read it
     * through their owner reference.
     */
    Context context;

    private final LayoutInflater inflater;

    /**
     * Avatars are rounded with radius 100 and show the default avatar while loading, for an empty
     * URL and on failure. Post images are stretched to the view and rounded with radius 10.
     */
    private final DisplayImageOptions avatarOptions;
    private final DisplayImageOptions imageOptions;


    private final ImageLoader imageLoader;

    /**
     * When false, getView never puts the bracketed subject in front of the content; the
     * one-argument constructor leaves it true.
     */
    private boolean showReplyName = true;

    public CommentListAdapter(Context context) {
        this(context, true);
        this.context = context;
    }

    public CommentListAdapter(Context context, boolean showReplyName) {
        this.showReplyName = showReplyName;
        this.context = context;
        this.imageLoader = ImageLoader.getInstance();
        this.avatarOptions = new DisplayImageOptions.Builder().cacheInMemory(true)
                .cacheOnDisk(true).showImageForEmptyUri(R.drawable.ico_avatar_default)
                .showImageOnLoading(R.drawable.ico_avatar_default)
                .displayer(new com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer(100))
                .showImageOnFail(R.drawable.ico_avatar_default).build();
        this.imageOptions = new DisplayImageOptions.Builder().cacheInMemory(true)
                .cacheOnDisk(true).showImageForEmptyUri(R.drawable.ico_default_w280)
                .showImageOnLoading(R.drawable.ico_default_w280)
                .showImageOnFail(R.drawable.ico_default_w280).imageScaleType(ImageScaleType.EXACTLY_STRETCHED)
                .displayer(new com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer(10)).build();

        this.inflater = LayoutInflater.from(context);
    }

    /**
     * Applies the span to the first end characters of text, so the caller decides how much of the
     * prefix is colored.
     */
    private SpannableStringBuilder buildNameSpan(ForegroundColorSpan span, int end, String text) {

        SpannableStringBuilder builder = new SpannableStringBuilder(text);
        builder.setSpan(span, 0, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        return builder;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        CommentViewHolder holder;
        if (convertView == null) {
            holder = new CommentViewHolder();
            convertView = inflater.inflate(R.layout.comment_list_item, null);
            holder.avatar = (ImageView) convertView.findViewById(R.id.iv_avatar);
            holder.name = (TextView) convertView.findViewById(R.id.tv_name);
            holder.content = (TextView) convertView.findViewById(R.id.tv_content);
            holder.time = (TextView) convertView.findViewById(R.id.tv_time);
            holder.info = (TextView) convertView.findViewById(R.id.tv_info);
            holder.tagLayout = (FlowLayout) convertView.findViewById(R.id.fl_tags);
            holder.likeCount = (TextView) convertView.findViewById(R.id.tv_like_id);
            holder.replyCount = (TextView) convertView.findViewById(R.id.tv_reply_id);
            holder.answerInfo = (CircleStateCommentView) convertView.findViewById(R.id.ll_answer_info);
            holder.divider = convertView.findViewById(R.id.line_id);
            convertView.setTag(holder);
        } else {
            holder = (CommentViewHolder) convertView.getTag();
        }
        PostItem item = (PostItem) getItem(position);

        imageLoader.displayImage(item.authorImg, holder.avatar, avatarOptions);
        holder.name.setText(CommonUtils.maskMobileNumber(item.author));

        ForegroundColorSpan span = new ForegroundColorSpan(0xFFB28850);

        if (showReplyName) {
            if (!TextUtils.isEmpty(item.subject)) {
                // end is the name length plus 2, which covers the brackets. For example, subject
                // "abc" gives 5 characters, "[abc]".
                holder.content.setText(buildNameSpan(span, item.subject.length() + 2,
                        "[" + CommonUtils.maskMobileNumber(item.subject) + "]　" + item.content));
            } else {
                holder.content.setText(item.content);
            }
        } else {
            holder.content.setText(item.content);
        }


        holder.info.setText(item.userDetail);
        holder.time.setText(item.time);

        // Recycled rows still hold the previous post's thumbnails, so the layout is emptied before
        // this post's images are added.
        holder.tagLayout.removeAllViews();

        if (item.images.size() > 0) {

            for (int n = 0; n < item.images.size(); n++) {
                View imageView = inflater
                        .inflate(R.layout.custom_imageview, null);
                ImageView imgView = (ImageView) imageView
                        .findViewById(R.id.iv_img);
                holder.tagLayout.addView(imageView);
                // Rows load the ".thumb.jpg" variant of each image URL, while PhotoClickListener2
                // passes the URLs without that suffix, along with the tapped index n, to the
                // gallery.
                ImageLoader.getInstance().displayImage(item.images.get(n)+".thumb.jpg", imgView,
                        imageOptions);
                imageView.setOnClickListener(new PhotoClickListener2(this, n, item));
            }
        }


        // A count of zero or below shows "暂无" instead of a number.
        if (item.likeNumber > 0) {
            holder.likeCount.setText(String.format("%d", item.likeNumber));
        } else {
            holder.likeCount.setText(String.format("暂无"));
        }

        // isLike 0 means not liked; any other value shows the liked icon.
        if (item.isLike == 0) {
            holder.likeCount.setCompoundDrawablesWithIntrinsicBounds(context.getResources().getDrawable(R.drawable.circle_unlike_icon), null, null, null);
        } else {
            holder.likeCount.setCompoundDrawablesWithIntrinsicBounds(context.getResources().getDrawable(R.drawable.circle_like_icon), null, null, null);
        }

        // Listeners are rebuilt on every bind, so a recycled row acts on its current item rather
        // than on the item it was first created for.
        holder.likeCount.setOnClickListener(new LikeClickListener2(this, item));

        if (item.replyNumber > 0) {
            holder.replyCount.setText(String.format("评论%d", item.replyNumber));
        } else {
            holder.replyCount.setText(String.format("评论"));
        }

        holder.replyCount.setOnClickListener(new ReplyClickListener2(this, item));
        holder.avatar.setOnClickListener(new AvatarClickListener(this, item));
        convertView.setOnClickListener(new ItemClickListener2(this, item));


        // The nested replies view and its divider show only when the post has at least one reply;
        // otherwise both are GONE and take no space.
        if (item.replies != null && item.replies.size() > 0) {
            holder.answerInfo.setVisibility(View.VISIBLE);
            holder.divider.setVisibility(View.VISIBLE);
            holder.answerInfo.setComments(item.replies, false);
        } else {
            holder.answerInfo.setVisibility(View.GONE);
            holder.divider.setVisibility(View.GONE);
        }
        return convertView;
    }

    /**
     * Cleared when a like request starts and set again by LikeResponseHandler2 on success or
     * failure, so taps made while a request is pending are ignored.
     */
    boolean canLike = true;

    /**
     * Logged-out users are sent to LoginActivity instead. Otherwise the request body carries the
     * post id and the stored UID (default "0"). The current isLike value picks the add or remove
     * endpoint, so a liked post gets an unlike request. The item itself changes only when the
     * response handler sees a success status.
     */
    public void toggleLike(PostItem postItem) {
        if (!ParamTable.getBoolean(this.context, ParamTable.ParamKey.islogin, false)) {
            Intent intent = new Intent();
            intent.setClass(this.context, LoginActivity.class);
            this.context.startActivity(intent);
        } else {
            if (!canLike || postItem == null) {
                return;
            }

            String url;

            JSONObject jsonObject = new JSONObject();
            // Cleared before the body is built; the JSONException path sets it back because no
            // response handler will run to reset it.
            canLike = false;

            try {
                jsonObject.put("pid", postItem.id);
                jsonObject.put("uid", ParamTable.getString(context, ParamTable.ParamKey.UID, "0"));

                if (postItem.isLike == 0) {
                    url = "http://api.example/post/index/postlike";
                } else {
                    url = "http://api.example/post/index/removelike";
                }
            } catch (JSONException e) {
                canLike = true;
                return;
            }

            ApiClient.getInstance().postJson(this.context, url, jsonObject,
                    new LikeResponseHandler2(this, postItem));
        }
    }

    /**
     * Replaces the rows with data; null leaves the list empty.
     */
    public void setData(ArrayList<PostItem> data) {
        clear();
        addAll(data);
    }

    class CommentViewHolder {
        ImageView avatar;
        TextView name;
        TextView time;
        TextView content;
        TextView info;
        FlowLayout tagLayout;
        TextView likeCount;
        TextView replyCount;
        CircleStateCommentView answerInfo;
        View divider;
    }
}
