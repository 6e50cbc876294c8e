/*
 * Vertical container that wraps one scrolling view (list, grid, scroll view or web view) with a
 * header above it and a footer below it. Pulling down past the header's height while the content
 * is at its top starts a header refresh (OnHeaderRefreshListener); pulling up past the footer's
 * height while the content is at its end starts a footer refresh (OnFooterRefreshListener). The
 * header or footer stays out until the screen reports the refresh complete. Callers use several
 * names for the same operations; each is one line that hands on to the real one.
 */
package com.mivara.wanfantian.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mivara.wanfantian.R;

public class PullToRefreshView extends LinearLayout
{
	private static final int IDLE = 0;
	private static final int PULL = 1;
	private static final int RELEASE = 2;
	private static final int REFRESHING = 3;

	private View headerView;
	private View footerView;
	private TextView headerText;
	private TextView footerText;
	private int headerHeight;
	private int footerHeight;
	private int headerState = IDLE;
	private int footerState = IDLE;
	/** 1 while the header is pulled out, -1 while the footer is, 0 otherwise. */
	private int pullDirection;
	private int lastY;
	private final int touchSlop;
	private boolean headEnabled = true;
	private boolean footEnabled = true;
	private OnHeaderRefreshListener headerListener;
	private OnFooterRefreshListener footerListener;

	public PullToRefreshView(Context context)
	{
		this(context, null);
	}

	public PullToRefreshView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		setOrientation(VERTICAL);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		headerView = LayoutInflater.from(context).inflate(R.layout.pull_to_refresh_head, this, false);
		headerText = (TextView) headerView.findViewById(R.id.pull_to_refresh_text);
		headerHeight = headerView.getLayoutParams().height;
		LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, headerHeight);
		params.topMargin = -headerHeight;
		addView(headerView, params);
	}

	@Override
	protected void onFinishInflate()
	{
		super.onFinishInflate();
		footerView = LayoutInflater.from(getContext()).inflate(R.layout.refresh_footer, this, false);
		footerText = (TextView) footerView.findViewById(R.id.pull_to_load_text);
		footerHeight = footerView.getLayoutParams().height;
		addView(footerView, new LayoutParams(LayoutParams.MATCH_PARENT, footerHeight));
	}

	/** The wrapped view: the first child that is neither header nor footer. */
	private View getContentView()
	{
		for (int i = 0; i < getChildCount(); i++)
		{
			View child = getChildAt(i);
			if (child != headerView && child != footerView) return child;
		}
		return null;
	}

	private boolean canPullDown()
	{
		View content = getContentView();
		return headEnabled && headerListener != null && headerState != REFRESHING && footerState != REFRESHING
				&& (content == null || !content.canScrollVertically(-1));
	}

	private boolean canPullUp()
	{
		View content = getContentView();
		return footEnabled && footerListener != null && headerState != REFRESHING && footerState != REFRESHING
				&& (content == null || !content.canScrollVertically(1));
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent event)
	{
		int y = (int) event.getRawY();
		switch (event.getAction())
		{
			case MotionEvent.ACTION_DOWN:
				lastY = y;
				pullDirection = 0;
				break;
			case MotionEvent.ACTION_MOVE:
				int deltaY = y - lastY;
				if (deltaY > touchSlop && canPullDown())
				{
					pullDirection = 1;
					return true;
				}
				if (deltaY < -touchSlop && canPullUp())
				{
					pullDirection = -1;
					return true;
				}
				break;
		}
		return false;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event)
	{
		int y = (int) event.getRawY();
		switch (event.getAction())
		{
			case MotionEvent.ACTION_DOWN:
				// Reached only when no child took the down event; keep the gesture.
				lastY = y;
				pullDirection = 0;
				return true;
			case MotionEvent.ACTION_MOVE:
				int deltaY = y - lastY;
				if (pullDirection == 0)
				{
					if (deltaY > touchSlop && canPullDown()) pullDirection = 1;
					else if (deltaY < -touchSlop && canPullUp()) pullDirection = -1;
					else return true;
				}
				lastY = y;
				// Half the finger's travel moves the header or footer.
				int top = getHeaderTopMargin() + deltaY / 2;
				if (pullDirection == 1)
				{
					setHeaderTopMargin(Math.max(top, -headerHeight));
					setHeaderState(top >= 0 ? RELEASE : PULL);
				}
				else
				{
					setHeaderTopMargin(Math.min(top, -headerHeight));
					setFooterState(-top - headerHeight >= footerHeight ? RELEASE : PULL);
				}
				return true;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				if (pullDirection == 1)
				{
					if (headerState == RELEASE) headerRefreshing();
					else onHeaderRefreshComplete();
				}
				else if (pullDirection == -1)
				{
					if (footerState == RELEASE) footerRefreshing();
					else onFooterRefreshComplete();
				}
				pullDirection = 0;
				return true;
		}
		return super.onTouchEvent(event);
	}

	private int getHeaderTopMargin()
	{
		return ((LayoutParams) headerView.getLayoutParams()).topMargin;
	}

	private void setHeaderTopMargin(int topMargin)
	{
		LayoutParams params = (LayoutParams) headerView.getLayoutParams();
		params.topMargin = topMargin;
		headerView.setLayoutParams(params);
		invalidate();
	}

	private void setHeaderState(int state)
	{
		headerState = state;
		headerView.findViewById(R.id.pull_to_refresh_progress).setVisibility(state == REFRESHING ? VISIBLE : GONE);
		headerText.setText(state == REFRESHING ? R.string.pull_to_refresh_refreshing_label
				: state == RELEASE ? R.string.pull_to_refresh_release_label : R.string.pull_to_refresh_pull_label);
	}

	private void setFooterState(int state)
	{
		footerState = state;
		footerView.findViewById(R.id.pull_to_load_progress).setVisibility(state == REFRESHING ? VISIBLE : GONE);
		footerText.setText(state == REFRESHING ? R.string.pull_to_refresh_footer_refreshing_label
				: state == RELEASE ? R.string.pull_to_refresh_footer_release_label : R.string.pull_to_refresh_footer_pull_label);
	}

	/** Shows the header in its refreshing state and asks the screen to reload. */
	public void headerRefreshing()
	{
		setHeaderState(REFRESHING);
		setHeaderTopMargin(0);
		if (headerListener != null) headerListener.onHeaderRefresh(this);
	}

	private void footerRefreshing()
	{
		setFooterState(REFRESHING);
		setHeaderTopMargin(-headerHeight - footerHeight);
		if (footerListener != null) footerListener.onFooterRefresh(this);
	}

	public void onHeaderRefreshComplete()
	{
		if (footerState != REFRESHING) setHeaderTopMargin(-headerHeight);
		setHeaderState(IDLE);
	}

	public void onFooterRefreshComplete()
	{
		// screens often complete both at once; a header still refreshing stays out
		if (headerState != REFRESHING) setHeaderTopMargin(-headerHeight);
		setFooterState(IDLE);
	}

	public void onRefreshComplete()
	{
		onHeaderRefreshComplete();
		onFooterRefreshComplete();
	}

	public void autoRefresh() { headerRefreshing(); }

	public void startHeaderRefresh() { headerRefreshing(); }

	public void startRefresh() { headerRefreshing(); }

	public void refresh() { headerRefreshing(); }

	public void completeHeaderRefresh() { onHeaderRefreshComplete(); }

	public void finishHeaderRefresh() { onHeaderRefreshComplete(); }

	public void setOnHeaderRefreshFinish() { onHeaderRefreshComplete(); }

	public void completeFooterRefresh() { onFooterRefreshComplete(); }

	public void finishFooterRefresh() { onFooterRefreshComplete(); }

	public void finishRefresh() { onRefreshComplete(); }

	/** The screen's first load: a header refresh once its listener is set. */
	public void init() { headerRefreshing(); }

	/** Turns pulling the header down on or off. */
	public void setHeadEndber(boolean enabled)
	{
		headEnabled = enabled;
	}

	/** Turns pulling the footer up on or off (off once the last page is loaded). */
	public void setFootEndber(boolean enabled)
	{
		footEnabled = enabled;
	}

	public void setOnHeaderRefreshListener(OnHeaderRefreshListener listener)
	{
		headerListener = listener;
	}

	public void setOnFooterRefreshListener(OnFooterRefreshListener listener)
	{
		footerListener = listener;
	}

	public interface OnHeaderRefreshListener
	{
		void onHeaderRefresh(PullToRefreshView view);
	}

	public interface OnFooterRefreshListener
	{
		void onFooterRefresh(PullToRefreshView view);
	}
}
