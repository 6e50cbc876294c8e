/*
 * WebView that reports scroll direction, plus a single near-bottom event, to one
 * OnCustomScrollChangeListener. onScrollChanged compares the current vertical offset with the one
 * saved at the end of the previous call to choose between onScrollDown and onScrollUp. When
 * scrolling down within 100 px of the end it calls onNearBottom and moves from the idle to the
 * armed state. Nothing shown returns it to idle, so onNearBottom fires at most once per instance.
 */
package com.mivara.wanfantian.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

public class WebViewEx extends WebView
{
	public interface OnCustomScrollChangeListener
	{
		public void onNearBottom();

		public void onScrollUp();

		public void onScrollDown();
	}

	/**
	 * A null value means no callbacks; it is also set through setOnCustomScroolChangeListener.
	 */
	public OnCustomScrollChangeListener scrollListener;

	public WebViewEx(Context context)
	{
		super(context);
	}

	public WebViewEx(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	public WebViewEx(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
	}

	/**
	 * These three overrides widen the scroll metrics to public and only delegate to the
	 * superclass.
	 */
	@Override
	public int computeVerticalScrollRange()
	{
		return super.computeVerticalScrollRange();
	}

	@Override
	public int computeVerticalScrollExtent()
	{
		return super.computeVerticalScrollExtent();
	}

	@Override
	public int computeVerticalScrollOffset()
	{
		return super.computeVerticalScrollOffset();
	}

	private int stateIdle = 0;
	private int stateArmed = 1;
	/**
	 * Only the idle state allows onNearBottom; it becomes armed the first time the bottom is near.
	 */
	private int scrollState = stateIdle;
	private int lastScrollOffset = 0;

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt)
	{
		super.onScrollChanged(l, t, oldl, oldt);

		if (lastScrollOffset < computeVerticalScrollOffset())
		{
			if (scrollListener != null) scrollListener.onScrollDown();
		}
		else if (lastScrollOffset > computeVerticalScrollOffset())
		{
			if (scrollListener != null) scrollListener.onScrollUp();
		}

		// Trigger the onNearBottom
		if (scrollState == stateIdle && t > oldt)
		{
			// Determine if we are nearing the bottom

			// Adjust this for how close to the bottom you want it to trigger
			int distanceToTriggerAt = 100;

			if (scrollListener != null)
			{
				// Remaining distance is range minus extent minus offset; for example, range 3000,
				// extent 1000 and offset 1950 leave 50, which is under 100, so the event fires.
				if ((computeVerticalScrollRange() - computeVerticalScrollExtent()) - computeVerticalScrollOffset() < distanceToTriggerAt)
				{
					scrollState = stateArmed;
					if (scrollListener != null) scrollListener.onNearBottom();
				}
			}
		}

		// Saved so the next call can tell down from up; equal offsets report neither.
		lastScrollOffset = computeVerticalScrollOffset();
	}

	public void setOnCustomScroolChangeListener(OnCustomScrollChangeListener t)
	{
		scrollListener = t;
	}
}
