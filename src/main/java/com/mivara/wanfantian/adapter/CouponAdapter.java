/*
 * Builds a coupon list that mixes extra rows with coupon rows: an optional banner at position 0,
 * label rows at upcomingPosition and hotPosition, and coupon items at all other positions.
 * getCount and getItemViewType count and classify these extra rows, and headerOffset maps a list
 * position back to an index in items. While started, a one-thread scheduler triggers a countdown
 * every second. The countdown rewrites each coupon's remaining-time text on the handler's thread,
 * reports status-2 items that have ended through OnExpiredListener, and asks CouponHandler to
 * redraw the list. stopCountdown shuts the scheduler down, and a later startCountdown creates a
 * fresh one.
 */
package com.mivara.wanfantian.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.text.TextPaint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.mivara.wanfantian.BaseListAdapter;
import com.mivara.wanfantian.R;
import com.mivara.wanfantian.bean.BannerItem;
import com.mivara.wanfantian.bean.CouponItem2;
import com.mivara.wanfantian.untils.CommonUtils;
import com.mivara.wanfantian.untils.TimeCounter;

import java.util.ArrayList;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public class CouponAdapter extends BaseListAdapter {

    public interface OnExpiredListener {
        void onExpired();
    }
    private OnExpiredListener expiredListener = null;
    /**
     * Created together with the adapter, so it runs messages on the thread that constructs the
     * adapter. CountdownTask posts its work here.
     */
    Handler handler = new CouponHandler(this);

    Context context;
    /**
     * Read by getView and by CouponClickListener. When it is null, no banner row is counted.
     */
    BannerItem banner;
    Drawable timeIcon;
    ArrayList coupons;
    private final LayoutInflater inflater;
    private final ImageLoader imageLoader;
    private final DisplayImageOptions imageOptions;

    public CouponAdapter(Context context) {
        this.context = context;
        inflater = LayoutInflater.from(context);
        imageLoader = ImageLoader.getInstance();
        DisplayImageOptions.Builder optionsBuilder = new DisplayImageOptions.Builder()
                .cacheInMemory(true).cacheOnDisk(true)
                .showImageForEmptyUri(R.drawable.ico_default_w720)
                .showImageOnLoading(R.drawable.ico_default_w720)
                .showImageOnFail(R.drawable.ico_default_w720);
        imageOptions = optionsBuilder.build();
        timeIcon = context.getResources().getDrawable(R.drawable.ico_time);
        timeIcon.setBounds(0, 0, timeIcon.getMinimumWidth(), timeIcon.getMinimumHeight());
        coupons = new ArrayList<CouponItem2>();
    }

    public void setExpiredListener(OnExpiredListener expiredListener) {
        this.expiredListener = expiredListener;
    }

    /**
     * These are list positions, not item indexes, of the two label rows. A value of 0 means the
     * row is absent, because a label is only recognised at a position above 0.
     */
    private int upcomingPosition;
    private int hotPosition;

    public void setUpcomingPosition(int position) {
        upcomingPosition = position;
    }

    /**
     * Runs on the scheduler thread every second and posts to the handler, which updates each
     * item's remaining-time text and redraws the list on the main thread.
     */
    private class CountdownTask implements java.lang.Runnable {
        @Override
        public void run() {
            handler.post(new java.lang.Runnable() {
                @Override
                public void run() {
            // Runs on the handler's thread, so items and each item's status are changed on the
            // thread that posts the redraw.
            for (int i = 0; i < items.size(); i++) {
                CouponItem2 ci = (CouponItem2) items.get(i);
                // An item whose text reads "已结束" is not recounted. With status 2 and a listener
                // set, the listener is called and the loop stops for this tick. With no listener,
                // the status drops to 1 so the item does not meet this check again.
                if ("已结束".equals(ci.getTimeText())) {
                    if (ci.getStatus() == 2) {
                        if (expiredListener != null) {
                            expiredListener.onExpired();
                            break;
                        } else {
                            ci.setStatus(1);
                        }
                    }
                    continue;
                }
                long current = TimeCounter.getInstance().getCurrentTime();
                // The remaining time runs from TimeCounter's current time to the item's end time.
                String left = formatRemaining(current, ci.getEndTime());
                ci.setTimeText(left);
            }
            // Sent after the loop, including after a break, so CouponHandler calls
            // notifyDataSetChanged and the rows show the new texts.
            handler.obtainMessage().sendToTarget();
                }
            });
        }
    }

    private ScheduledExecutorService scheduler;
    public void startCountdown() {
        // Calling this while a scheduler exists does nothing. The first tick runs at once, then
        // one per second at a fixed rate.
        if (scheduler == null) {
            scheduler = Executors.newSingleThreadScheduledExecutor();
            scheduler.scheduleAtFixedRate(new CountdownTask(), 0l, 1l, TimeUnit.SECONDS);
        }
    }

    public void stopCountdown() {
        if (scheduler != null) {
            // shutdownNow interrupts a running tick, and the field is cleared so that
            // startCountdown can build a new scheduler.
            synchronized (scheduler) {
                if (!scheduler.isShutdown()) {
                    scheduler.shutdownNow();
                    scheduler = null;
                }
            }
        }
    }

    /**
     * Splits the time left into days, hours, minutes and seconds, dropping leftover milliseconds.
     * For example, 90,061,000 ms gives 1 day, then 1 hour, 1 minute and 1 second, shown as "1天
     * 1:01:01". Hours are not zero-padded, and a time of 0 or less gives "已结束".
     */
    private String formatRemaining(long tspMillis, long expirationMillis) {
        long tsp = Long.valueOf(tspMillis);
        if (expirationMillis - tsp <= 0)
            return "已结束";

        long days = (expirationMillis - tsp) / (1000 * 60 * 60 * 24);
        long hours = (expirationMillis - tsp - days * 1000 * 60 * 60 * 24) / (60 * 60 * 1000);
        long minutes = (expirationMillis - tsp - days * 1000 * 60 * 60 * 24 - hours * 60 * 60
                * 1000)
                / (60 * 1000);
        long seconds = (expirationMillis - tsp - days * 1000 * 60 * 60 * 24 - hours * 60 * 60
                * 1000 - minutes * 60 * 1000) / 1000;
        return String.format("%1$s天 %2$s:%3$02d:%4$02d", days, hours, minutes, seconds);
    }

    class CouponViewHolder {
        ImageView image;
        View divider;
        TextView titleView;
        TextView buyView;
        TextView residueView;
        TextView priceView;
        TextView originalPriceView;
        TextView timeView;
    }

    @Override
    public int getViewTypeCount() {
        // The four row types are 0 for a coupon, 1 for the upcoming label, 2 for the banner and 3
        // for the hot label.
        return 4;
    }

    @Override
    public int getCount() {
        // Each extra row that is present adds one to the item count. A banner plus an upcoming
        // label plus 10 items gives 12.
        int count = 0;
        if (banner != null) {
            count = count + 1;
        }
        if (upcomingPosition > 0) {
            count = count + 1;
        }
        if (hotPosition > 0) {
            count = count + 1;
        }
        return count + super.getCount();
    }

    @Override
    public int getItemViewType(int paramInt) {
        // Checks run in order: banner, then upcoming, then hot. A position matching none of them
        // is a coupon row.
        if (banner != null && paramInt == 0) {
            return 2;
        }
        if (upcomingPosition > 0 && paramInt == upcomingPosition) {
            return 1;
        }
        if (hotPosition > 0 && paramInt == hotPosition) {
            return 3;
        }
        return 0;
    }

    @Override
    public void clear() {
        // Drops the banner and the upcoming label along with the items, so getCount no longer
        // counts those rows.
        banner = null;
        upcomingPosition = 0;
        super.clear();
    }

    /**
     * Counts the extra rows above pos: the banner whenever it is present, and each label only when
     * pos lies after it. With a banner and upcomingPosition 4, position 3 gives 1 (index 2) and
     * position 5 gives 2 (index 3).
     */
    public int headerOffset(int pos) {
        int offset = 0;

        if (banner != null) {
            offset = offset + 1;
        }
        if (pos > upcomingPosition && upcomingPosition > 0) {
            offset = offset + 1;
        }
        if (pos > hotPosition && hotPosition > 0) {
            offset = offset + 1;
        }
        return offset;
    }

    private View headView;

    @Override
    public synchronized View getView(int position, View convertView, ViewGroup parent) {
        if (getItemViewType(position) == 2) {
            if(headView == null) {
                headView = inflater.inflate(R.layout.home_head_view, null);
                convertView = headView;
                ImageView iv_icon = (ImageView) convertView.findViewById(R.id.iv_icon);
                convertView.setTag(iv_icon);
            } else {
                convertView = headView;
            }
            ImageView iv_icon = (ImageView) convertView.getTag();
            imageLoader.displayImage(CommonUtils.appendScreenSize(banner.getImageUrl(), iv_icon), iv_icon, imageOptions);
            // The listener reads banner when clicked, so it always opens the current banner.
            iv_icon.setOnClickListener(new CouponClickListener(this));
        } else if (getItemViewType(position) == 1 || getItemViewType(position) == 3) {
            // Label rows are inflated fresh on each call and never reuse convertView.
            convertView = inflater.inflate(R.layout.home_halving_view, null);
            TextView tv_line_text = (TextView) convertView.findViewById(R.id.tv_line_text);
            if (getItemViewType(position) == 1) {
                tv_line_text.setText("即将开始");
            }
            if (getItemViewType(position) == 3) {
                tv_line_text.setText("正在热卖的票券");
            }
        } else {
            // Subtracting the extra rows above this position from the list position gives the
            // index into items.
            int pos = position - headerOffset(position);
            CouponViewHolder holder = null;
            // The list hands back views by row type, so a recycled convertView here is a coupon
            // row with a CouponViewHolder tag.
            if (convertView != null) {
                holder = (CouponViewHolder) convertView.getTag();
            } else {
                convertView = inflater.inflate(R.layout.coupon_list_item, null);
                holder = new CouponViewHolder();
                holder.image = (ImageView) convertView.findViewById(R.id.iv_img);
                holder.titleView = (TextView) convertView.findViewById(R.id.tv_title);
                holder.buyView = (TextView) convertView.findViewById(R.id.tv_buy);
                holder.residueView = (TextView) convertView.findViewById(R.id.tv_residue);
                holder.priceView = (TextView) convertView.findViewById(R.id.tv_price);
                holder.originalPriceView = (TextView) convertView
                        .findViewById(R.id.tv_originalprice);
                holder.divider = convertView.findViewById(R.id.iv_icon);
                holder.timeView = (TextView) convertView.findViewById(R.id.tv_time);
                // The strike-through on the original price is set once when the row is created and
                // stays with the view when it is recycled.
                TextPaint tp = holder.originalPriceView.getPaint();
                tp.setAntiAlias(true);
                tp.setFlags(TextPaint.STRIKE_THRU_TEXT_FLAG | TextPaint.ANTI_ALIAS_FLAG);
                convertView.setTag(holder);
            }

            CouponItem2 item = (CouponItem2) items.get(pos);
            holder.titleView.setText(item.getTitle());
            holder.buyView.setText(item.getBuyText());
            holder.originalPriceView.setText(item.getOriginalPrice()); // 原价
            holder.priceView.setText(item.getPrice()); // 现价
            holder.residueView.setText(item.getResidue());
            holder.timeView.setText(item.getTimeText());
            // For status 1 or 3, the time is grey only once it reads "已结束"; any other status is
            // always grey. A color of 0 makes the background transparent.
            if (item.getStatus() == 1 || item.getStatus() == 3) {
                if (item.getTimeText().equals("已结束")) {
                    holder.timeView.setBackgroundColor(0xffa0a0a0);
                } else {
                    holder.timeView.setBackgroundColor(0);
                }
            } else {
                holder.timeView.setBackgroundColor(0xffa0a0a0);
            }
            // The view found by iv_icon is hidden on every coupon row.
            holder.divider.setVisibility(View.GONE);
            imageLoader.displayImage(CommonUtils.appendScreenSize(item.getImageUrl(), holder.image), holder.image, imageOptions);
        }

        return convertView;
    }

}
