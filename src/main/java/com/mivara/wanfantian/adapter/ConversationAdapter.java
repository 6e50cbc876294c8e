/*
 * Shows chat sessions, each row with the other user's avatar, nickname, last message, a yyyy-MM-dd
 * HH:mm time and an unread badge. getView recycles rows through a ConversationViewHolder tag, and
 * bindView fills them from the SessionBean at that position. addConversation merges an incoming
 * session with any stored session for the same pair of user ids and then puts it at the top of the
 * list.
 */
package com.mivara.wanfantian.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.mivara.wanfantian.BaseListAdapter;
import com.mivara.wanfantian.R;
import com.mivara.wanfantian.bean.SessionBean;
import com.mivara.wanfantian.database.ParamTable;

import java.text.SimpleDateFormat;

public class ConversationAdapter extends BaseListAdapter {
    private Context context = null;
    private LayoutInflater inflater = null;
    private DisplayImageOptions imageOptions = null;
    /**
     * Read once at construction from ParamTable's UID entry, or 0 when none is stored. It is
     * public, so callers can read or replace it.
     */
    public int userId = 0;

    public ConversationAdapter(Context context) {
        this.context = context;
        this.inflater = (LayoutInflater)this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // The default avatar is shown when the URI is empty or loading fails. Only the memory
        // cache is enabled here, with no disk cache.
        DisplayImageOptions.Builder iBuidler = new DisplayImageOptions.Builder().cacheInMemory(true).showImageForEmptyUri(R.drawable.ico_avater_default_small).showImageOnFail(R.drawable.ico_avater_default_small);
        this.imageOptions = iBuidler.build();
        this.userId = ParamTable.getInt(this.context, ParamTable.ParamKey.UID, 0);
    }

    @Override
    public View getView(int paramInt, View paramView, ViewGroup paramViewGroup) {
        ConversationViewHolder holder;
        if (paramView == null) {
            paramView = this.inflater.inflate(R.layout.conversation_item, null);
            holder = new ConversationViewHolder();
            holder.avatar = ((ImageView)paramView.findViewById(R.id.message_photo_id));
            holder.unreadView = ((TextView)paramView.findViewById(R.id.message_unread_num_id));
            holder.nameView = ((TextView)paramView.findViewById(R.id.message_user_name_id));
            holder.dateView = ((TextView)paramView.findViewById(R.id.message_date_id));
            holder.subjectView = ((TextView)paramView.findViewById(R.id.message_subject_id));
            paramView.setTag(holder);
        } else {
            holder = (ConversationViewHolder)paramView.getTag();
        }

        bindView(holder, paramInt);
        return paramView;
    }

    public void bindView(ConversationViewHolder holder, int position) {
        SessionBean item = (SessionBean) getItem(position);
        ImageLoader.getInstance().displayImage(item.userFace, holder.avatar, imageOptions);
        // The badge is hidden at zero or below, so a recycled row never keeps a previous session's
        // count.
        if(item.unreadCount > 0) {
            holder.unreadView.setVisibility(View.VISIBLE);
            // Counts above 99 are capped: 150 shows "99+", while 7 shows "7".
            holder.unreadView.setText(String.format("%s", item.unreadCount > 99 ? "99+" : item.unreadCount+""));
        } else {
            holder.unreadView.setVisibility(View.GONE);
        }
        holder.nameView.setText(item.objUserNick);
        holder.subjectView.setText(item.content);
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        holder.dateView.setText(String.format("%s", simpleDateFormat.format(item.updateTime)));
    }

    /**
     * Sessions match only when both userId and objUserId are equal. A matching entry's unread
     * count is added onto the incoming session and the old entry is removed. For example, a stored
     * count of 3 plus an incoming count of 2 gives 5 on the new top row.
     */
    public void addConversation(SessionBean conversation) {
        for(int i = 0; i < items.size(); i++){
            SessionBean tmp = (SessionBean)items.get(i);
            if(tmp.userId == conversation.userId && tmp.objUserId == conversation.objUserId) {
                conversation.unreadCount += tmp.unreadCount;
                items.remove(i);
            }
        }
        // insert comes from the base adapter; index 0 puts the session first.
        insert(0, conversation);
    }

    class ConversationViewHolder {
        ImageView avatar;
        TextView unreadView;
        TextView nameView;
        TextView dateView;
        TextView subjectView;
    }
}
