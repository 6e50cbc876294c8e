/*
 * Shows a coupon's redemption codes as a list under one header row that describes the coupon. Once
 * setCoupon supplies the coupon, position 0 is the header and later positions map to items shifted
 * by one. Header rows open the map, a call confirmation or the coupon detail, and each unused code
 * gets a refund button. The hosting CouponQrcodeDetail supplies order and coupon ids and performs
 * the refund request, and markRefunding moves that code to the refunding state.
 */
package com.mivara.wanfantian.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.mivara.wanfantian.BaseListAdapter;
import com.mivara.wanfantian.R;
import com.mivara.wanfantian.activity.CouponQrcodeDetail;
import com.mivara.wanfantian.bean.CouponCode;
import com.mivara.wanfantian.bean.CouponDetail;
import com.mivara.wanfantian.bean.PlaceInfo;
import com.mivara.wanfantian.untils.QrCodeLoader;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.TimeZone;

public class CouponQrcodeAdapter extends BaseListAdapter {
	private LayoutInflater inflater = null;
	/**
	 * Package-visible so the click listeners can start activities from it and read couponId and
	 * orderId.
	 */
	CouponQrcodeDetail activity;
	private DisplayImageOptions imageOptions = null;
	/**
	 * Read by the header binding and by the head and refund listeners; null until setCoupon is
	 * called.
	 */
	CouponDetail coupon = null;
	/**
	 * The header is inflated once and reused on later calls instead of going through convertView.
	 */
	private View headView = null;

	public CouponQrcodeAdapter(CouponQrcodeDetail context) {
		super();
		activity = context;
		inflater = (LayoutInflater) activity
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Handed to QrCodeLoader for each code's image: cached in memory, with the default avatar
		// set for empty or failed loads.
		imageOptions = new DisplayImageOptions.Builder()
				.cacheInMemory(true)
				.showImageForEmptyUri(R.drawable.ico_avatar_default)
				.showImageOnFail(R.drawable.ico_avatar_default).build();
	}

	public void setCoupon(CouponDetail d) {
		coupon = d;
	}

	@Override
	public int getCount() {
		// Adds one row for the header only when a coupon is set; for example, 3 codes give a count
		// of 4.
		return null != coupon ? items.size() + 1 : items.size();
	}

	@Override
	public int getViewTypeCount() {
		return 2;
	}

	@Override
    public int getItemViewType(int position) {
        // Position 0 is type 0 even with no coupon set, so getView also checks the coupon before
        // drawing the header.
        return position == 0 ? 0 : 1;
    }

	@Override
	public Object getItem(int position) {
		// Shifts by one past the header, so position 1 returns the first code and position 0
		// returns null.
		return (position > 0) ? super.getItem(position - 1) : null;
	}

	@Override
    public View getView(int position, View convertView, ViewGroup parent) {
		boolean isHead = getItemViewType(position) == 0;
		
		
		// With no coupon, position 0 falls to the code-row branch, where getItem returns null and
		// the row is inflated but left unbound.
		if (isHead && coupon != null) {
			if (null == headView) {
				headView = inflater.inflate(R.layout.coupon_qrcode_head, null);
			}

			LinearLayout orderInfoList = (LinearLayout) headView
					.findViewById(R.id.order_info);
			TextView title = (TextView) headView.findViewById(R.id.tv_title);
			TextView tv_time = (TextView) headView.findViewById(R.id.tv_time);

			title.setText(coupon.title);
			// A validDate of 0 means no validity date, so the line is hidden. Otherwise it is made
			// visible again on this cached view.
			if (coupon.validDate == 0) {
				tv_time.setVisibility(View.GONE);
			} else {
				tv_time.setVisibility(View.VISIBLE);
				tv_time.setText(String.format(
						"使用有效期 ：%s",
						new SimpleDateFormat("yyyy-MM-dd")
								.format(coupon.validDate)));
			}

			if (coupon.type == 2) {
				orderInfoList.setVisibility(View.VISIBLE);
				// The cached header still holds the rows added last time, so they are cleared
				// before rebuilding to avoid duplicates.
				orderInfoList.removeAllViews();

			// 增加订单号
				if (!TextUtils.isEmpty(activity.orderId)) {
					View item = inflater.inflate(R.layout.order_info_item, null);
					TextView orderName = (TextView) item
							.findViewById(R.id.order_name);
					orderName.setText("订单号：");

					TextView orderNo = (TextView) item.findViewById(R.id.order_id);
					orderNo.setText(activity.orderId);
					orderInfoList.addView(item);
				}
			// 结束,增加订单号

			// 参与方式
				if (!TextUtils.isEmpty(coupon.joinWay)) {
					View itemPersonNum = inflater.inflate(
							R.layout.order_info_item, null);
					TextView itemName = (TextView) itemPersonNum
							.findViewById(R.id.order_name);
					itemName.setText("参与方式：");

					TextView itemValue = (TextView) itemPersonNum
							.findViewById(R.id.order_id);
					itemValue.setText(coupon.joinWay);

					orderInfoList.addView(itemPersonNum);
				}
			// 结束，参与方式

			// 有效期
				long start = coupon.validStart;
				long end = coupon.validEnd;
				// Shown when either bound is set; a zero bound is then formatted as the epoch
				// instant.
				if (start != 0 || end != 0) {
					View item = inflater.inflate(R.layout.order_info_item, null);
					TextView itemName = (TextView) item
							.findViewById(R.id.order_name);
					itemName.setText("有效期：");

					TextView itemValue = (TextView) item
							.findViewById(R.id.order_id);

					Calendar startC = Calendar.getInstance();
					// Both times are read in GMT+8 whatever the device zone is, so the shown day
					// and hour do not move with the phone's setting.
					startC.setTimeZone(TimeZone.getTimeZone("GMT+8"));
					startC.setTimeInMillis(start);

					Calendar endC = Calendar.getInstance();
					endC.setTimeZone(TimeZone.getTimeZone("GMT+8"));
					endC.setTimeInMillis(end);

					int sYear = startC.get(Calendar.YEAR);
					// Calendar.MONTH is zero-based, hence the +1 in each format below.
					int sMonth = startC.get(Calendar.MONTH);
					int sDate = startC.get(Calendar.DATE);

					int sHour = startC.get(Calendar.HOUR_OF_DAY);
					int sMinute = startC.get(Calendar.MINUTE);

					int eYear = endC.get(Calendar.YEAR);
					int eMonth = endC.get(Calendar.MONTH);
					int eDate = endC.get(Calendar.DATE);
					int eHour = endC.get(Calendar.HOUR_OF_DAY);
					int eMinute = endC.get(Calendar.MINUTE);
					// The layout depends on how much the two ends share. The same day shows one
					// date and two times; for example, 9:05 to 18:30 ends in " 9:05-18:30", with
					// the first hour space-padded. The same month shows the start and end day
					// numbers. Otherwise both full timestamps are shown.
					if (sYear == eYear && sMonth == eMonth && sDate == eDate) {
						itemValue.setText(String.format(
								"%04d-%02d-%02d %2d:%02d-%02d:%02d", sYear,
								sMonth + 1, sDate, sHour, sMinute, eHour,
								eMinute));
					} else if (sYear == eYear && sMonth == eMonth) {
						itemValue.setText(String.format(
								"%04d-%02d-%02d-%02d %02d:%02d-%02d:%02d", sYear,
								sMonth + 1, sDate, eDate, sHour, sMinute, eHour,
								eMinute));
					} else {
						itemValue.setText(String.format(
								"%04d-%02d-%02d %02d:%02d %04d-%02d-%02d %02d:%02d",
								sYear, sMonth + 1, sDate, sHour, sMinute, eYear,
								eMonth + 1, eDate, eHour, eMinute));
					}

					orderInfoList.addView(item);
				}
			// 结束，有效期

			// 地点
			if (!TextUtils.isEmpty(coupon.address)) {
				View item = inflater.inflate(R.layout.order_info_item, null);
				TextView itemName = (TextView) item
						.findViewById(R.id.order_name);
				itemName.setText("地点：");

				TextView itemValue = (TextView) item
						.findViewById(R.id.order_id);
				itemValue.setText(coupon.address);
				itemValue.setCompoundDrawablesWithIntrinsicBounds(null, null,
						activity.getResources().getDrawable(R.drawable.ico_weizhi),
						null);

				orderInfoList.addView(item);

				// The map screen gets the coupon's coordinates as strings, its title as the place
				// name and its phone, with empty city and district.
				PlaceInfo loc = new PlaceInfo();
				loc.setAddress(coupon.address);
				loc.setLatitude(String.valueOf(coupon.latitude));
				loc.setLongitude(String.valueOf(coupon.longitude));
				loc.setCity("");
				loc.setDistrict("");

				loc.setPhone(coupon.phone);
				loc.setName(coupon.title);

				item.setOnClickListener(new CouponMapClickListener(this,loc));
			}
			// 结束。地点

			// 兑换方式
			if (!TextUtils.isEmpty(coupon.exchangeWay)) {
				View itemExchangeType = inflater.inflate(
						R.layout.order_info_item, null);
				TextView privilegeName = (TextView) itemExchangeType
						.findViewById(R.id.order_name);
				privilegeName.setText("兑换方式：");
				TextView privilegeValue = (TextView) itemExchangeType
						.findViewById(R.id.order_id);
				privilegeValue.setTextColor(activity.getResources().getColor(
						R.color.tag_bg_color));
				privilegeValue.setText(coupon.exchangeWay);

				orderInfoList.addView(itemExchangeType);
			}
			// 结束，兑换方式
			// 退款说明
			if (!TextUtils.isEmpty(coupon.refundDesc)) {
				View itemPrivilege = inflater.inflate(
						R.layout.order_info_item, null);
				TextView privilegeName = (TextView) itemPrivilege
						.findViewById(R.id.order_name);
				privilegeName.setText("退款说明：");
				TextView privilegeValue = (TextView) itemPrivilege
						.findViewById(R.id.order_id);
				privilegeValue.setText(coupon.refundDesc);
				orderInfoList.addView(itemPrivilege);
			}
			// 结束。退款说明

			// 咨询 预约电话
			if (!TextUtils.isEmpty(coupon.phone)) {
				final String phone = coupon.phone;
				View itemPhone = inflater.inflate(R.layout.order_info_item, null);
				TextView itemName = (TextView) itemPhone
						.findViewById(R.id.order_name);
				itemName.setText("咨询/预约电话：");

				TextView itemValue = (TextView) itemPhone
						.findViewById(R.id.order_id);
				itemValue.setText(phone);
				itemValue.setCompoundDrawablesWithIntrinsicBounds(null, null,
						activity.getResources().getDrawable(R.drawable.ico_phone),
						null);

				// Tapping the row opens a confirmation dialog first; the call is only placed from
				// that dialog.
				itemPhone.setOnClickListener(new PhoneClickListener(this,phone));
				orderInfoList.addView(itemPhone);
			}
			// 结束。咨询 预约电话
			} else {
				// Only type 2 coupons show the order info block.
				orderInfoList.setVisibility(View.GONE);
			}
			//end order
			headView.findViewById(R.id.rl_head_id).setOnClickListener(
					new CouponHeadClickListener(this));
			// The same cached view is returned for every header bind. The head listener attached
			// just above reads coupon and activity from the adapter at tap time.
			return headView;

		}else{
			CouponViewHolder holder = null;
			if (convertView != null) {
				holder = (CouponViewHolder) convertView.getTag();
			} else {
				holder = new CouponViewHolder();
				convertView = inflater.inflate(R.layout.coupon_qrcode_item,null);
				holder.codeView = (TextView) convertView.findViewById(R.id.tv_code);
				holder.tagView = (TextView) convertView.findViewById(R.id.tv_tag);
				holder.qrcodeView = (ImageView) convertView
						.findViewById(R.id.iv_qrcode);

				holder.submitView = (TextView) convertView
						.findViewById(R.id.tv_submit);

				convertView.setTag(holder);
			}
			CouponCode code = (CouponCode) getItem(position);
			// Null when position 0 is drawn without a coupon; the row's views are then left as
			// they were.
			if (null != code) {
				holder.codeView.setText(String.format("验证码   %s", code.code));
				holder.tagView.setVisibility(View.VISIBLE);
				// Only status 0 shows the refund button, wired to this code; the button is hidden
				// in every other case because a recycled row may have shown it.
				switch (code.status) {
				case 0:
					holder.tagView.setText("未使用");
					holder.submitView.setVisibility(View.VISIBLE);
					holder.submitView.setOnClickListener(new RefundClickListener(this,code));
					break;
				case 1:// 已使用
					holder.submitView.setVisibility(View.GONE);
					holder.tagView.setText("已使用");
					break;
				case 2:// 已退款
					holder.submitView.setVisibility(View.GONE);
					holder.tagView.setText("已退款");
					break;
				case 3:// 退订中
					holder.submitView.setVisibility(View.GONE);
					holder.tagView.setText("退订中");
					break;
				// An unknown status hides the tag. It is set back to VISIBLE before the switch on
				// every bind.
				default:
					holder.submitView.setVisibility(View.GONE);
					holder.tagView.setVisibility(View.GONE);
					break;
				}
				// The image is rendered from the code text itself.
				QrCodeLoader.getInstance(activity).display(code.code, holder.qrcodeView,
						imageOptions);
			}

	
			return convertView;
		}
	}

	/**
	 * Moves the first code with this text that is still in status 0 to status 3, the refunding
	 * state, and refreshes the list. A null code, or a match not in status 0, leaves the list
	 * unchanged. The loop stops early only after a change, so a duplicate already past status 0 is
	 * passed over.
	 */
	public void markRefunding(String code) {
		if (null != code) {
			int length = items.size();
			for (int i = 0; i < length; i++) {
				CouponCode item = (CouponCode) items.get(i);
				if (code.equals(item.code)) {
					if (item.status == 0) {
						item.status = 3;
						notifyDataSetChanged();
						break;
					}
				}
			}
		}
	}

	final class CouponViewHolder {
		public ImageView qrcodeView;
		public TextView codeView;
		public TextView tagView;

		public TextView submitView;
	}

}
