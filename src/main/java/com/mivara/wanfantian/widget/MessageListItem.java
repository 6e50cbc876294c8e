/*
 * One row of a private chat: the time above it when it is the first message or follows the
 * previous one by more than five minutes, then the sender's avatar and the text bubble, the
 * avatar on the right for the current user's own messages and on the left for the other side's;
 * an own message still sending or failed says so beside its bubble.
 * Tapping the avatar opens the sender's profile (MessageListItemClickListener).
 */
package com.mivara.wanfantian.widget;

import android.content.Context;
import android.graphics.Color;
import android.text.format.DateFormat;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mivara.wanfantian.R;
import com.mivara.wanfantian.bean.ChatBean;
import com.mivara.wanfantian.untils.ScreenUtils;
import com.nostra13.universalimageloader.core.ImageLoader;

public class MessageListItem extends LinearLayout {

    private static final long TIME_GAP = 5 * 60 * 1000L;

    final Context context;
    private final TextView timeView;
    private final LinearLayout row;
    private final ImageView avatarView;
    private final TextView contentView;
    private final TextView statusView;
    private int currentUid;

    public MessageListItem(Context context) {
        this(context, null);
    }

    public MessageListItem(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        setOrientation(VERTICAL);
        int avatarSize = ScreenUtils.dp2px(getContext(), 40);
        timeView = new TextView(context);
        timeView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        timeView.setTextColor(Color.GRAY);
        LayoutParams timeParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        timeParams.gravity = Gravity.CENTER_HORIZONTAL;
        addView(timeView, timeParams);
        row = new LinearLayout(context);
        avatarView = new ImageView(context);
        avatarView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        contentView = new TextView(context);
        contentView.setPadding(avatarSize / 4, avatarSize / 4, avatarSize / 4, avatarSize / 4);
        contentView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        LayoutParams contentParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        contentParams.leftMargin = contentParams.rightMargin = avatarSize / 4;
        row.addView(avatarView, new LayoutParams(avatarSize, avatarSize));
        row.addView(contentView, contentParams);
        statusView = new TextView(context);
        statusView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        statusView.setTextColor(Color.GRAY);
        addView(row, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    public void setCurrentUid(int uid) {
        this.currentUid = uid;
    }

    public void bindMessage(ChatBean message, ChatBean previous) {
        boolean showTime = previous == null || message.time - previous.time > TIME_GAP;
        timeView.setVisibility(showTime ? VISIBLE : GONE);
        timeView.setText(DateFormat.format("yyyy-MM-dd kk:mm", message.time));
        boolean mine = message.fromUid == currentUid;
        // own messages: bubble then avatar, both on the right
        row.removeAllViews();
        row.setGravity(mine ? Gravity.RIGHT : Gravity.LEFT);
        LayoutParams avatarParams = (LayoutParams) avatarView.getLayoutParams();
        LayoutParams contentParams = (LayoutParams) contentView.getLayoutParams();
        if (mine) {
            // own messages show their send state (0 sending, 2 failed) left of the bubble
            statusView.setVisibility(message.status == 1 ? GONE : VISIBLE);
            statusView.setText(message.status == 2 ? R.string.chat_send_failed_text : R.string.chat_sending_text);
            LayoutParams statusParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            statusParams.gravity = Gravity.CENTER_VERTICAL;
            row.addView(statusView, statusParams);
        }
        row.addView(mine ? contentView : avatarView, mine ? contentParams : avatarParams);
        row.addView(mine ? avatarView : contentView, mine ? avatarParams : contentParams);
        contentView.setBackgroundColor(mine ? Color.rgb(0xFF, 0xE0, 0xB2) : Color.WHITE);
        contentView.setText(message.content);
        ImageLoader.getInstance().displayImage(message.fromAvatar, avatarView);
        avatarView.setOnClickListener(new MessageListItemClickListener(this, message));
    }
}
