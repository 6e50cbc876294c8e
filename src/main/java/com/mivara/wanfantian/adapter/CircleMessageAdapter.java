/*
 * Feeds a list view with circle posts, optionally preceded by one header row that describes a
 * circle the user can open or join. getCount and getItemViewType reserve position 0 for that
 * header whenever circleInfo is set, so every message lookup subtracts getCircleHeaderCount before
 * calling getItem. bindMessage fills a recycled row from a CircleMessage: it parses the JSON
 * content array into text and image URLs and attaches a click listener object to each part of the
 * row. Those listeners call back into joinCircle, confirmDelete and toggleLike, which post to the
 * server. The likeEnabled and deleting flags block a second request until the matching response
 * handler resets them.
 */
package com.mivara.wanfantian.adapter;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.mivara.wanfantian.BaseListAdapter;
import com.mivara.wanfantian.R;
import com.mivara.wanfantian.activity.LoginActivity;
import com.mivara.wanfantian.bean.CircleInfo;
import com.mivara.wanfantian.bean.CircleMessage;
import com.mivara.wanfantian.database.ParamTable;
import com.mivara.wanfantian.untils.ApiClient;
import com.mivara.wanfantian.untils.CommonUtils;
import com.mivara.wanfantian.untils.DialogUtils;
import com.mivara.wanfantian.untils.JsonUtils;
import com.mivara.wanfantian.widget.CircleStateCommentView;
import com.mivara.wanfantian.widget.FlowLayout;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CircleMessageAdapter extends BaseListAdapter {

    /**
     * Callback stored by the adapter and invoked by CommentClickListener when a row's share button
     * is tapped.
     */
    public interface OnMessageClickListener {
        void onMessageClick(CircleMessage message);
    }

    /**
     * Package-private so the listener and handler classes in this package can use it to start
     * activities, show toasts and read stored parameters.
     */
    Context context = null;
    private LayoutInflater inflater = null;

    OnMessageClickListener itemListener = null;
    /**
     * When non-null, it adds the header row at position 0. JoinCircleHandler sets its isJoin to 1
     * after a successful join.
     */
    CircleInfo circleInfo = null;
    /**
     * The single header view. It is inflated once and rebound on each call, instead of using the
     * convertView the list passes in.
     */
    private View joinCircleView;

    private DisplayImageOptions largePhotoOptions;
    private DisplayImageOptions photoThumbOptions;
    private DisplayImageOptions avatarOptions;
    private DisplayImageOptions tagOptions;

    /**
     * Upper bound on thumbnails added to a row. For example, with 6 images only indices 0 to 3 are
     * shown, but each thumbnail's click listener still receives the full list of 6.
     */
    public final int maxPreviewImages = 4;
    /**
     * True when no delete request is in flight. DeleteDialogListener clears it before posting, and
     * DeleteMessageHandler sets it back on both success and failure.
     */
    boolean deleting = true;
    /**
     * The same gate for like and unlike requests: toggleLike clears it and LikeResponseHandler
     * restores it.
     */
    boolean likeEnabled = true;

    public CircleMessageAdapter(Context c) {
        context = c;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // Avatars are cached in memory and on disk and drawn with a large corner radius so they
        // appear round; a default avatar is shown for an empty or failed URI.
        avatarOptions = new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .considerExifParams(true)
                .showImageForEmptyUri(R.drawable.ico_avater_default_small)
                .showImageOnFail(R.drawable.ico_avater_default_small)
                .cacheOnDisk(true)
                .displayer(new com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer(200))
                .build();

        // Used for the header's circle icon and for the image of an attached object card.
        photoThumbOptions = new DisplayImageOptions.Builder()
                .cacheOnDisk(true)
                .showImageForEmptyUri(R.drawable.ico_default_w280)
                .showImageOnFail(R.drawable.ico_default_w280)
                .build();

        largePhotoOptions = new DisplayImageOptions.Builder()
                .cacheOnDisk(true)
                .showImageForEmptyUri(R.drawable.ico_default_w720)
                .showImageOnFail(R.drawable.ico_default_w720)
                .build();


        // Post thumbnails are stretched exactly to the view bounds and drawn with slightly rounded
        // corners.
        tagOptions = new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .showImageForEmptyUri(R.drawable.ico_default_w280)
                .showImageOnFail(R.drawable.ico_default_w280)
                .imageScaleType(ImageScaleType.EXACTLY_STRETCHED)
                .displayer(new com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer(10))
                .build();

        deleting = true;
    }

    public void setItemListener(OnMessageClickListener listener) {
        itemListener = listener;
    }

    public void setCircleInfo(CircleInfo info) {
        circleInfo = info;
    }

    class MessageViewHolder {
        ImageView avatar;
        TextView userName;
        TextView userDetail;
        TextView circleName;
        TextView circleLabel;
        TextView time;
        TextView deleteButton;
        TextView likeButton;
        TextView commentButton;
        TextView shareButton;
        View placeInfo;
        ImageView placeImage;
        TextView placeName;
        TextView placeCircle;
        TextView distance;
        CircleStateCommentView answers;
        LinearLayout contentInfo;
        TextView title;
        TextView content;
        View lineTop;
        View lineBottom;
        TextView commentCount;
        FlowLayout tags;
    }

    class JoinCircleViewHolder {
        ImageView circleIcon;
        TextView circleName;
        TextView messageNum;
        TextView memberNum;

        LinearLayout unjoinState;
        LinearLayout joinedState;
    }

    @Override
    public int getViewTypeCount() {
        // Two row kinds, matching getItemViewType: 0 for a message row and 1 for the circle
        // header.
        return 2;
    }

    @Override
    public int getCount() {
        // Adds one slot for the header when circleInfo is set; for example, 10 messages plus a
        // header give 11 rows.
        return super.getCount() + (circleInfo != null ? 1 : 0);
    }

    @Override
    public int getItemViewType(int position) {
        // Position 0 is the header only while circleInfo is set; otherwise position 0 is the first
        // message.
        if (circleInfo != null && position == 0) {
            return 1;
        }
        return 0;
    }

    /**
     * Returns 1 or 0 whatever pos is. Callers subtract it from a list position to get the item
     * index; for example, with a header, position 3 maps to item 2.
     */
    public int getCircleHeaderCount(int pos) {
        return circleInfo != null ? 1 : 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view;
        if (getItemViewType(position) == 1) {
            JoinCircleViewHolder holder;
            // The header is built once and cached in joinCircleView, so later header binds reuse
            // that same view object and its holder tag.
            if (joinCircleView == null) {
                view = inflater.inflate(R.layout.circle_item_joincircle, null);
                joinCircleView = view;

                holder = new JoinCircleViewHolder();
                holder.circleIcon = (ImageView) view.findViewById(R.id.circle_icon);
                holder.memberNum = (TextView) view.findViewById(R.id.circle_member_num);
                holder.messageNum = (TextView) view.findViewById(R.id.circle_message_num);
                holder.circleName = (TextView) view.findViewById(R.id.circle_name);
                holder.joinedState = (LinearLayout) view.findViewById(R.id.state_joined);
                holder.unjoinState = (LinearLayout) view.findViewById(R.id.state_unjoin);

                view.setTag(holder);
            } else {
                view = joinCircleView;
                holder = (JoinCircleViewHolder) view.getTag();
            }

            // Listeners are recreated on every bind. Tapping anywhere on the header opens the
            // circle detail; tapping the unjoined section starts a join.
            view.setOnClickListener(new OpenCircleDetailListener(this));
            holder.circleName.setText(circleInfo.name);
            holder.memberNum.setText(String.format("%d", circleInfo.memberCount));
            holder.messageNum.setText(String.format("%d", circleInfo.messageCount));

            // isJoin equal to 1 shows the joined state; any other value shows the join prompt.
            if (circleInfo.isJoin == 1) {
                holder.joinedState.setVisibility(View.VISIBLE);
                holder.unjoinState.setVisibility(View.GONE);
            } else {
                holder.unjoinState.setVisibility(View.VISIBLE);
                holder.joinedState.setVisibility(View.GONE);
            }
            holder.unjoinState.setOnClickListener(new JoinCircleClickListener(this));

            ImageLoader.getInstance().displayImage(circleInfo.img, holder.circleIcon, photoThumbOptions);
        } else {
            MessageViewHolder holder;

            // Message rows reuse convertView. The list recycles views per view type, so a recycled
            // view in this branch carries a MessageViewHolder tag.
            view = convertView;
            if (view == null) {
                view = inflater.inflate(R.layout.circle_message_item, null);
                holder = new MessageViewHolder();
                holder.avatar = (ImageView) view.findViewById(R.id.iv_img);
                holder.userName = (TextView) view.findViewById(R.id.tv_user_name);
                holder.userDetail = (TextView) view.findViewById(R.id.tv_user_detail);
                holder.circleName = (TextView) view.findViewById(R.id.tv_circle_name);
                holder.circleLabel = (TextView) view.findViewById(R.id.tv_circle_lable);
                holder.time = (TextView) view.findViewById(R.id.tv_circle_time);
                holder.deleteButton = (TextView) view.findViewById(R.id.tv_delete_id);
                holder.likeButton = (TextView) view.findViewById(R.id.tv_like_id);
                holder.commentButton = (TextView) view.findViewById(R.id.tv_comment_id);
                holder.shareButton = (TextView) view.findViewById(R.id.tv_share_id);
                holder.placeInfo = view.findViewById(R.id.ll_place_info);
                // The place fields are looked up inside the placeInfo container, not in the whole
                // row.
                holder.placeImage = (ImageView) holder.placeInfo.findViewById(R.id.iv_place_img);
                holder.placeName = (TextView) holder.placeInfo.findViewById(R.id.tv_place_name);
                holder.placeCircle = (TextView) holder.placeInfo.findViewById(R.id.tv_circle);
                holder.distance = (TextView) holder.placeInfo.findViewById(R.id.tv_distance);
                holder.answers = (CircleStateCommentView) view.findViewById(R.id.ll_answer_info);
                holder.contentInfo = (LinearLayout) view.findViewById(R.id.ciciel_info);
                holder.content = (TextView) holder.contentInfo.findViewById(R.id.tv_content);
                holder.title = (TextView) holder.contentInfo.findViewById(R.id.tv_title);
                holder.lineTop = view.findViewById(R.id.line_id);
                holder.tags = (FlowLayout) holder.contentInfo.findViewById(R.id.fl_tags);
                holder.lineBottom = view.findViewById(R.id.line_id_1);
                holder.commentCount = (TextView) view.findViewById(R.id.tv_commentnum);
                view.setTag(holder);
            } else {
                holder = (MessageViewHolder) view.getTag();
            }

            // Receives the list position, not the item index; bindMessage subtracts the header
            // offset itself.
            bindMessage(holder, position);
        }

        return view;
    }

    /**
     * 加入圈子
     */
    public void joinCircle() {
        // A user who is not logged in is sent to LoginActivity and no request is sent; the user
        // must tap join again after logging in.
        if (!ParamTable.getBoolean(context, ParamTable.ParamKey.islogin, false)) {
            Intent intent = new Intent();
            intent.setClass(context, LoginActivity.class);
            context.startActivity(intent);
        } else {
            try {
                JSONObject params = new JSONObject();
                JSONArray userJSONArray = new JSONArray();
                // The stored UID string, defaulting to "0", is parsed so that the array holds a
                // number rather than a string.
                int uid = Integer.parseInt(ParamTable.getString(context, ParamTable.ParamKey.UID, "0"));
                userJSONArray.put(uid);
                // uids is sent as the text form of a one-element JSON array, for example "[42]",
                // not as a nested array.
                params.put("uids", userJSONArray.toString());
                params.put("cid", circleInfo.cid);

                // JoinCircleHandler updates circleInfo and refreshes the list when the server
                // reports success.
                ApiClient.getInstance().postJson(context, "http://server.example/social/circle/saveMember", params, new JoinCircleHandler(this));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    public void bindMessage(MessageViewHolder holder, int position) {
        // position counts the header row, so the header offset is subtracted to index the message
        // items.
        CircleMessage message = (CircleMessage) getItem(position - getCircleHeaderCount(position));

        //用户基本信息
        ImageLoader.getInstance().displayImage(message.img, holder.avatar, avatarOptions);
        holder.avatar.setOnClickListener(new UserClickListener(this, message));
        holder.userName.setText(CommonUtils.maskMobileNumber(message.username));
        holder.userDetail.setText(message.userDetail);
        // INVISIBLE rather than GONE, so the label keeps its space in the layout when there is no
        // circle name.
        if (TextUtils.isEmpty(message.circleName)) {
            holder.circleLabel.setVisibility(View.INVISIBLE);
        } else {
            holder.circleLabel.setVisibility(View.VISIBLE);
        }

        holder.circleName.setText(message.circleName);
        holder.time.setText(CommonUtils.formatTimeAgo(message.time));

        //展现消息内容
        try {
            // content is a JSON array of objects with a type "t" and a value "val". Type 1 values
            // are joined into one text, type 2 values are relative image paths that get the server
            // base prepended, and other types are ignored. For example,
            // [{"t":1,"val":"Hi"},{"t":2,"val":"a/b.jpg"}] gives the text "Hi" and one image URL.
            JSONArray content = new JSONArray(message.content);

            StringBuilder text = new StringBuilder();

            List<String> images = new ArrayList<String>();

            if (content != null && content.length() > 0) {
                for (int i = 0; i < content.length(); i++) {
                    JSONObject item = content.getJSONObject(i);
                    int type = JsonUtils.optInt(item, "t", 0);
                    switch (type) {
                        case 1:
                            String textContent = JsonUtils.optString(item, "val", "");
                            if (!TextUtils.isEmpty(textContent)) {
                                text.append(textContent);
                            }
                            break;

                        case 2:
                            String imgPath = JsonUtils.optString(item, "val", "");
                            if (!TextUtils.isEmpty(imgPath)) {
                                images.add("http://server.example/" + imgPath);
                            }
                            break;

                        default:
                            break;
                    }
                }
            }

            // Both branches set visibility, because a recycled row may still show the previous
            // message's state.
            String content1 = text.toString();
            if (!TextUtils.isEmpty(content1)) {
                holder.content.setVisibility(View.VISIBLE);
                holder.content.setText(content1);
            } else {
                holder.content.setVisibility(View.GONE);
            }
            if (!TextUtils.isEmpty(message.title)) {
                holder.title.setVisibility(View.VISIBLE);
                holder.title.setText(message.title);
            } else {
                holder.title.setVisibility(View.GONE);
            }
            // Cleared on every bind, because a recycled row still holds the previous message's
            // thumbnails.
            holder.tags.removeAllViews();
            if (images.size() > 0) {
                for (int i = 0; i < images.size() && i < maxPreviewImages; i++) {
                    View view = inflater.inflate(R.layout.custom_imageview, null);
                    ImageView image = (ImageView) view.findViewById(R.id.iv_img);
                    holder.tags.addView(view);
                    // The thumbnail is loaded by appending ".thumb.jpg" to the full image URL; the
                    // full URLs are kept for the gallery.
                    ImageLoader.getInstance().displayImage(images.get(i) + ".thumb.jpg", image, tagOptions);

                    // All thumbnails share one images list, and each listener has its own index
                    // where the gallery should start.
                    view.setOnClickListener(new PhotoClickListener(this, i, images));
                }
            }
        } catch (JSONException e) {
            // If content is not a valid JSON array, the text and images are hidden, and the title
            // is still shown when present.
            e.printStackTrace();
            holder.content.setVisibility(View.GONE);
            holder.title.setVisibility(TextUtils.isEmpty(message.title) ? View.GONE : View.VISIBLE);
            holder.title.setText(message.title);
            holder.tags.removeAllViews();
        }

        // The delete button appears when the stored UID string equals the message's uid; "0" is
        // used when no UID is stored.
        String uid = ParamTable.getString(context, ParamTable.ParamKey.UID, "0");
        if (uid.equals(message.uid)) {
            holder.deleteButton.setVisibility(View.VISIBLE);
            // This is the list position including the header; DeleteDialogListener subtracts the
            // header offset when it looks up the message.
            holder.deleteButton.setOnClickListener(new DeleteClickListener(this, position));
        } else {
            holder.deleteButton.setVisibility(View.GONE);
        }

        // Zero likes display "暂无" (none yet) instead of 0; any other count is shown as a number.
        // The comment count below follows the same rule.
        holder.likeButton.setText(String.format("%s", message.likeNum == 0 ? "暂无" : message.likeNum + ""));

        // liked equal to 0 means not liked; any other value shows the liked icon.
        if (message.liked == 0) {
            holder.likeButton.setCompoundDrawablesWithIntrinsicBounds(context.getResources()
                    .getDrawable(R.drawable.circle_unlike_icon), null, null, null);
        } else {
            holder.likeButton.setCompoundDrawablesWithIntrinsicBounds(context.getResources()
                    .getDrawable(R.drawable.circle_like_icon), null, null, null);
        }
        holder.likeButton.setOnClickListener(new LikeClickListener(this, message));

        holder.commentButton.setText(String.format("%s", message.answerNum == 0 ? "暂无" : message.answerNum + ""));

        // The "全部评论(n)" summary and its divider appear only when answerNum is positive, for
        // example "全部评论(3)".
        if (message.answerNum > 0) {
            holder.lineBottom.setVisibility(View.VISIBLE);
            holder.commentCount.setVisibility(View.VISIBLE);
            holder.commentCount.setText(String.format("全部评论(%d)", message.answerNum));
        } else {
            holder.lineBottom.setVisibility(View.GONE);
            holder.commentCount.setVisibility(View.GONE);
        }

        // The share button reports the whole message to itemListener through CommentClickListener.
        holder.shareButton.setOnClickListener(new CommentClickListener(this, message));

        // The attached-object card is shown when objectData exists and msgType is above 1.
        // PlaceClickListener picks the detail screen from msgType.
        if (message.objectData != null && message.msgType > 1) {
            holder.placeInfo.setVisibility(View.VISIBLE);
            holder.lineTop.setVisibility(View.VISIBLE);
            ImageLoader.getInstance().displayImage(message.objectData.objectImg, holder.placeImage, photoThumbOptions);
            holder.placeName.setText(message.objectData.objectTitle);
            holder.placeCircle.setVisibility(View.INVISIBLE);
            holder.distance.setVisibility(View.INVISIBLE);
            holder.placeInfo.setOnClickListener(new PlaceClickListener(this, message));
        } else {
            holder.lineTop.setVisibility(View.GONE);
            holder.placeInfo.setVisibility(View.GONE);
        }

        // The comment preview is hidden for a null or empty answers list.
        if (message.answers != null && message.answers.size() > 0) {
            holder.answers.setVisibility(View.VISIBLE);
            holder.answers.setComments(message.answers, false);
        } else {
            holder.answers.setVisibility(View.GONE);
        }
    }

    //删除一个动态
    public void removeMessage(String mid) {
        // Scans the items by mid, removes the first match, notifies the list and stops. A null or
        // empty mid changes nothing.
        if (!TextUtils.isEmpty(mid)) {
            for (int i = 0; i < items.size(); i++) {
                String item = ((CircleMessage) items.get(i)).mid;
                if (mid.equals(item)) {
                    items.remove(i);
                    notifyDataSetChanged();
                    break;
                }
            }
        }
    }

    //询问是否删除动态
    public void confirmDelete(final int pos) {

        // DeleteDialogListener runs when the user confirms; pos is the list position including any
        // header.
        DialogUtils.showConfirmDialog(context, "删除动态", "是否删除该动态？", new DeleteDialogListener(this, pos));
    }


    //喜欢点击点击取消喜欢
    public void toggleLike(CircleMessage message) {
        // The same login gate as joinCircle: a user who is not logged in is sent to the login
        // screen instead.
        if (!ParamTable.getBoolean(context, ParamTable.ParamKey.islogin, false)) {
            Intent intent = new Intent();
            intent.setClass(context, LoginActivity.class);
            context.startActivity(intent);
        } else {
            // Skipped while a previous like request is pending (likeEnabled is false) or when
            // message is null.
            if (likeEnabled && message != null) {
                String url;
                // The URL is picked from the current liked state: like when it is 0, remove like
                // otherwise. The local state is flipped only after the server confirms, in
                // LikeResponseHandler.
                if (message.liked == 0) {
                    url = "http://server.example/social/sendpost/like";
                } else {
                    url = "http://server.example/social/sendpost/deletelike";
                }

                JSONObject params = new JSONObject();
                // Cleared before the request so that like taps on any row are ignored until the
                // handler resets it. It is restored if building the params fails.
                likeEnabled = false;
                try {
                    params.put("mid", message.mid);
                    params.put("uid", ParamTable.getString(context, ParamTable.ParamKey.UID, "0"));
                } catch (JSONException e) {
                    likeEnabled = true;
                    return;
                }

                ApiClient.getInstance().postJson(context, url, params, new LikeResponseHandler(this, message));
            }
        }
    }
}
