/*
 * Opens ShareDialog's popup over a bare view. It checks that the sheet shows four labelled
 * targets, and that tapping one hands the tapped view to the screen's listener, closes the popup
 * and ends with a 分享成功 toast. It also checks that cancel closes the popup without calling the
 * listener. Each test finds its popup as the application shadow's latest popup window, so it reads
 * the one its own show call opened.
 */
package com.mivara.wanfantian.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.mivara.wanfantian.R;
import com.mivara.wanfantian.view.ShareDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Share a link (SH1): the share sheet offers its four targets and hands the chosen one on. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class ShareDialogTest {

	/**
	 * JUnit makes a fresh instance for each test, so this starts null and stays null unless the
	 * listener runs, which the cancel test relies on.
	 */
	private View tapped;

	@Test
	public void offersItsTargetsAndHandsTheChoiceOn() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		View anchor = new View(activity);
		// The anchor is attached and laid out first, because the popup is shown over it.
		activity.setContentView(anchor);
		shadowOf(Looper.getMainLooper()).idle();

		ShareDialog shareDialog = new ShareDialog(activity, new ShareDialog.CustomDialogListener() {
			@Override
			public void onViewTap(View view) {
				tapped = view;
			}
		});
		// The id 12 and the kind coupon passed after the link match the id in the link's query and
		// the last part of its path.
		shareDialog.show(anchor, "周末亲子游", "一起去玩", "http://img.example/a.png", "http://web.example/web/coupon?id=12", "12", "coupon");

		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertTrue(popup.isShowing());
		View sheet = popup.getContentView();
		assertEquals("微信好友", ((TextView) sheet.findViewById(R.id.btn_weixin)).getText().toString());
		assertEquals("朋友圈", ((TextView) sheet.findViewById(R.id.btn_friends)).getText().toString());
		assertEquals("QQ好友", ((TextView) sheet.findViewById(R.id.btn_qq)).getText().toString());
		assertEquals("新浪微博", ((TextView) sheet.findViewById(R.id.btn_sina)).getText().toString());

		// QQ: handed to the QQ share, the screen learns the choice and the sheet closes
		sheet.findViewById(R.id.btn_qq).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// The listener receives the clicked view itself, so the screen can branch on its id.
		assertEquals(R.id.btn_qq, tapped.getId());
		assertFalse(popup.isShowing());
		// the QQ stand-in completes the share, which the sheet reports
		TextView toast = (TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.toast_content);
		assertEquals("分享成功", toast.getText().toString());
	}

	@Test
	public void cancelClosesWithoutSharing() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		View anchor = new View(activity);
		activity.setContentView(anchor);
		shadowOf(Looper.getMainLooper()).idle();
		ShareDialog shareDialog = new ShareDialog(activity, new ShareDialog.CustomDialogListener() {
			@Override
			public void onViewTap(View view) {
				tapped = view;
			}
		});
		// Here the image URL is empty and the link is a circle link. Cancel has to close the sheet
		// whatever was given.
		shareDialog.show(anchor, "标题", "内容", "", "http://web.example/web/circle?id=3", "3", "circle");
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		popup.getContentView().findViewById(R.id.btn_share_cancel).performClick();
		assertFalse(popup.isShowing());
		// Cancel never reaches onViewTap.
		assertEquals(null, tapped);
	}
}
