/*
 * Static helpers that each open one screen: they build an explicit Intent for the target activity,
 * attach the caller's values as extras under fixed string keys, and start it from the given
 * Context or Activity. No state is kept between calls, so the methods can be called in any order.
 * Extras are matched by exact key, so spellings here such as "coupnid" and "aibum" must stay as
 * they are for the receiving screen to find its values. The rating helpers that take a request
 * code treat -1 as a plain start and any other code as a start for result.
 */
package com.mivara.wanfantian.untils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.mivara.wanfantian.activity.AllPlaceActivity;
import com.mivara.wanfantian.activity.ChatDetaiAct;
import com.mivara.wanfantian.activity.CollectionListAct;
import com.mivara.wanfantian.activity.CommentActivity;
import com.mivara.wanfantian.activity.CommentDetail;
import com.mivara.wanfantian.activity.CommentStandActivity;
import com.mivara.wanfantian.activity.CommentStandNextAct;
import com.mivara.wanfantian.activity.CouponDetailExActivity;
import com.mivara.wanfantian.activity.EditBabyInfoAct;
import com.mivara.wanfantian.activity.MessageListAct;
import com.mivara.wanfantian.activity.OrderDetailAct;
import com.mivara.wanfantian.activity.OrganizerDetailActivity;
import com.mivara.wanfantian.activity.PhotoChooseActivity;
import com.mivara.wanfantian.activity.PlaceDetailExActivity;
import com.mivara.wanfantian.activity.TagDetailActivityEx;
import com.mivara.wanfantian.activity.TopicDetailAct;
import com.mivara.wanfantian.activity.UserInfoActivity;
import com.mivara.wanfantian.activity.UserMessageActivity;
import com.mivara.wanfantian.bean.ActivityBean;
import com.mivara.wanfantian.bean.Album;
import com.mivara.wanfantian.bean.BabyInfo;
import com.mivara.wanfantian.bean.TagInfo;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * <p>跳转工具类</p>
 */
public class ActivityNavigator {
	//编辑宝贝详情页
	public static void startEditBabyInfo(Context context,int editaction,BabyInfo info){
		// The Bundle always carries editaction; the BabyInfo is added only when editaction is 2,
		// so a caller passing any other action may pass a null info and the target gets no
		// "editbabyinfo" extra.
		Intent intent = new Intent(context, EditBabyInfoAct.class);
		Bundle be = new Bundle();
		be.putInt("editaction", editaction);
		if (editaction == 2) {
			be.putSerializable("editbabyinfo", info);
		}
		intent.putExtras(be);
		context.startActivity(intent);
	}
	/**
	 * 所有优惠劵详情
	 * @param context
	 * @param couponid
	 * @param fromAllPlace
	 * @param orderid
	 */
	public static void startCouponDetail(Context context,String couponid,int fromAllPlace,String orderid) {
		Intent intent = new Intent();
		intent.setClass(context, CouponDetailExActivity.class);
		intent.putExtra("coupnid", couponid);
		// An order id is attached only when it is non-null and non-empty, so for null or "" the
		// target sees no "orderid" extra at all rather than an empty one.
		if (orderid != null && !TextUtils.isEmpty(orderid)) {
			intent.putExtra("orderid", orderid);
		}
		context.startActivity(intent);
	}
	
	/**
	 * 活动地点详情
	 * @param context
	 * @param PlaceID
	 */
	public static void startPlaceDetail(Context context,String PlaceID){
		Intent intent = new Intent();
		intent.setClass(context, PlaceDetailExActivity.class);
		intent.putExtra("place_id", PlaceID);
		context.startActivity(intent);
	}
	
	/**
	 * 主办方详情
	 * @param context
	 * @param OrganizerID
	 */
	public static void startOrganizerDetail(Context context,String OrganizerID){
		Intent intent = new Intent();
		intent.setClass(context, OrganizerDetailActivity.class);
		intent.putExtra("organizerid", OrganizerID);
		context.startActivity(intent);
	}
	
	/**
	 * 收藏列表
	 * @param context
	 */
	public static void startCollectionList(Context context){
		Intent intent = new Intent();
		intent.setClass(context, CollectionListAct.class);
		context.startActivity(intent);
	}
	
	/**
	 * 消息列表
	 * @param context
	 */
	public static void startMessageList(Context context){
		Intent intent = new Intent();
		intent.setClass(context, MessageListAct.class);
		context.startActivity(intent);
	}
	
	/**
	 * 标签详情
	 * @param context
	 * @param tagInfo
	 */
	public static void startTagDetail(Context context,TagInfo tagInfo){
		Intent intent = new Intent();
		intent.setClass(context, TagDetailActivityEx.class);
		// TagInfo must be Serializable or Parcelable for this putExtra overload to compile; the
		// receiving screen reads it back under the key "TAGBEN".
		intent.putExtra("TAGBEN", tagInfo);
		context.startActivity(intent);
	}
	
	/**
	 * 主题详情
	 * @param context
	 * @param ActivityBena
	 */
	public static void startTopicDetail(Context context,ActivityBean ActivityBena){
		
		// A null bean or context returns silently with no screen opened; of the bean, only its id
		// is passed, under "topicid".
		if (ActivityBena == null || context == null) {
			return;
		}
        Intent detailIntent = new Intent(context, TopicDetailAct.class);
        detailIntent.putExtra("topicid", ActivityBena.id);
        context.startActivity(detailIntent);
	}
	/**
	 * 所有地点
	 * @param context
	 * @param couponId
	 * @param namestr
	 * @param curprice
	 * @param oldprice
	 */
	public static void startAllPlace(Context context,String couponId,String namestr,double curprice,double oldprice) {
		Intent gotoHotelIntent = new Intent(context, AllPlaceActivity.class);
        gotoHotelIntent.putExtra("coupnid",couponId);
        gotoHotelIntent.putExtra("coupntitle",namestr);
        // Both prices are stored as double extras, so the receiving screen must read them as
        // doubles; asking for another numeric type under these keys yields that call's default
        // value.
        gotoHotelIntent.putExtra("COUPNPRICE",curprice);
        gotoHotelIntent.putExtra("COUPNOLDPRICE",oldprice);
        context.startActivity(gotoHotelIntent);
	}
	
	/**
	 * 订单详情
	 * @param context
	 * @param couponId
	 * @param orderId
	 * @param isHideTip
	 */
	public static void startOrderDetail(Context context,String couponId,String orderId,boolean isHideTip) {
        Intent intent = new Intent(context, OrderDetailAct.class);
        intent.putExtra("coupnid", couponId);
        intent.putExtra("orderid", orderId);
        // isHideTip travels under the key "checkshare", not under its own name.
        intent.putExtra("checkshare", isHideTip);
        context.startActivity(intent);
	}
	
	/**
	 * 私聊
	 * @param context
	 * @param receiverId
	 * @param icon
	 * @param nickname
	 */
	public static void startChat(Context context,int receiverId,String icon,String nickname) {
		Intent gotoHotelIntent2 = new Intent(context, ChatDetaiAct.class);
        // The receiver id is an int extra here, while the other screens in this class take their
        // ids as strings.
        gotoHotelIntent2.putExtra("chatReceiveId",receiverId);
        gotoHotelIntent2.putExtra("chatReceiveUserFace",icon);
        gotoHotelIntent2.putExtra("chatReceiveNickName",nickname);
        context.startActivity(gotoHotelIntent2);
	}
	
	/**
	 * 用户资料
	 * @param context
	 * @param uid
	 */
	public static void startUserInfo(Context context,String uid){
		
        Intent intent = new Intent(context, UserInfoActivity.class);
       intent.putExtra("lookuid",uid);
        context.startActivity(intent);
		
	}
	/**
	 * 评级详情
	 * @param activity
	 * @param mid
	 * @param bid
	 * @param requestcode
	 * @param title
	 * @param coverurl
	 */
	public static void startCommentStand(Activity activity,String mid,int bid,int requestcode,String title,String coverurl){
		 Intent intent = new Intent(activity, CommentStandActivity.class);
	        intent.putExtra("id", mid);
	        intent.putExtra("type", bid);
	        intent.putExtra("title", title);
	        intent.putExtra("img", coverurl);
	        // Example: requestcode -1 calls startActivity and no result comes back; requestcode 5
	        // calls startActivityForResult, so this activity's onActivityResult later receives
	        // requestCode 5.
	        if (requestcode==-1) {
	        	activity.startActivity(intent);
	        }else{
	        	activity.startActivityForResult(intent, requestcode);
	        }
	}
	/**
	 * Unlike the other rating helpers, this one always starts without a request code, so no result
	 * returns to the caller.
	 */
	public static void startComment(Activity activity,String mid,int bid,String title,String coverurl,boolean showsubject){
		Intent intent = new Intent();
        intent.setClass(activity, CommentActivity.class);
        intent.putExtra("id", mid);
        intent.putExtra("type", bid);
        intent.putExtra("title", title);
        intent.putExtra("img", coverurl);
        intent.putExtra("showSubject", showsubject);
        activity.startActivity(intent);
	}
	
	public static void startCommentStandNext(Activity activity,String mid,int bid,
			String title,String coverurl,List content,int requestcode){
		 Intent intent = new Intent(activity, CommentStandNextAct.class);
	        Bundle b = new Bundle();
	        b.putString("id",mid);
	        b.putInt("type", bid);
	        b.putString("title", title);
                b.putString("img", coverurl);
                // The cast throws ClassCastException before any screen opens if the list's class
                // is not Serializable; an ArrayList passes, and a null list casts to null and is
                // stored as null.
                b.putSerializable("content", (Serializable)content);
	        intent.putExtras(b);
	        if (requestcode==-1) {
	        	activity.startActivity(intent);
	        }else{
	        	activity.startActivityForResult(intent, requestcode);
	        }
	}
	/**
	 * 评论详情
	 * @param context
	 * @param mid
	 */
	public static void startCommentDetail(Context context,String mid){
		Intent  intent = new Intent(context, CommentDetail.class);
		intent.putExtra("id", mid);
		context.startActivity(intent);
	}
	
	/**
	 * 好友列表
	 * @param mcontext
	 * @param lookuid
	 * @param lookusername
	 * @param index
	 * @param messgenum
	 * @param circlenum
	 * @param concernnum
	 * @param concernednum
	 */
	public static void startUserMessage(Context mcontext,String lookuid,String lookusername,int index,int messgenum,
			int circlenum,int concernnum,int concernednum){
		Intent intent = new Intent(mcontext, UserMessageActivity.class);
		intent.putExtra("lookuid",lookuid);
		intent.putExtra("lookusername", lookusername);
		intent.putExtra("tab", index);
		intent.putExtra("messagenum", messgenum);
		intent.putExtra("circlenum", circlenum);
		intent.putExtra("concernnum", concernnum);
		intent.putExtra("concernednum", concernednum);
		// FLAG_ACTIVITY_NEW_TASK lets this start from a non-Activity Context such as the
		// application context; FLAG_ACTIVITY_CLEAR_TOP brings an existing UserMessageActivity in
		// the task forward with the activities above it closed, instead of stacking a second copy.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
		mcontext.startActivity(intent);
	}
	/**
	 * 相册图片选择
	 * @param activity
	 * @param album
	 * @param selectedPaths
	 */
	public static void startPhotoCrop(Activity activity,Album album,ArrayList selectedPaths){
		// The chooser reads the album under "aibum" and hands the selection back under "list" to
		// the album page's onActivityResult.
		Intent intent = new Intent(activity, PhotoChooseActivity.class);
		intent.putExtra("aibum", album);
		intent.putStringArrayListExtra("list", selectedPaths);
		// The request code is fixed at 1, so the calling activity's onActivityResult must
		// recognise this chooser by requestCode 1 and not reuse 1 for other screens it starts for
		// result.
		activity.startActivityForResult(intent, 1);
	}
}
