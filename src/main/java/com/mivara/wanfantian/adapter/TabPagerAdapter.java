/*
 * Supplies the pages of a tabbed ViewPager. The int type chosen at construction decides which
 * fragment class each page gets, and titles supply both the page labels and the page count.
 * Fragments are built on the first request for a position and cached in a list, which grows with
 * null slots so that any position can be stored.
 */
package com.mivara.wanfantian.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.mivara.wanfantian.circle.DetailFragment;
import com.mivara.wanfantian.circle.CircleMessageFragment;
import com.mivara.wanfantian.circle.PlayMateFragment;
import com.mivara.wanfantian.circle.SearchFragment;
import com.mivara.wanfantian.circle.SearchListFragment;
import com.mivara.wanfantian.circle.SessionFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * 按类型创建分页Fragment的ViewPager适配器
 * 
 */
public class TabPagerAdapter extends FragmentPagerAdapter {
	private String[] titles = null;
	private int type = 0;
	private String extra = null;
	/**
	 * Index = page position. A null slot means that page has not been built yet.
	 */
	List fragments = new ArrayList();

	public TabPagerAdapter(FragmentManager fm, String[] titles, int type, String extra) {
		super(fm);
		this.titles = titles;
		this.type = type;
		this.extra = extra;
	}

	@Override
	public CharSequence getPageTitle(int position) {
		return titles[position];
	}

	@Override
	public Fragment getItem(int pos) {
		Fragment fragment = null;
		// A cached fragment is returned as it is. A null slot falls through to be built.
		if (fragments.size() > pos) {
			fragment = (Fragment) fragments.get(pos);
			if (fragment != null) {
				return fragment;
			}
		}
		// Pads the list so set(pos) is valid: asking for page 2 first on an empty list adds three
		// nulls.
		for (int i = fragments.size(); i <= pos; i++) {
			fragments.add(null);
		}

		// Type 0 and type 4 build a page from its position, and type 2 also passes extra. Type 3
		// gives fixed pages at 0 and 1, and a SessionFragment at any later position. Any other
		// type leaves the page null.
		switch (type) {
		case 0:
			fragment = SearchListFragment.newInstance(pos);
			break;
		case 2:
			fragment = SearchFragment.newInstance(pos, extra);
			break;
		case 3:
			if (pos == 0) {
				fragment = CircleMessageFragment.newInstance();
			} else if (pos == 1) {
				fragment = DetailFragment.newInstance();
			} else {
				fragment = SessionFragment.newInstance();
			}
			break;
		case 4:
			fragment = PlayMateFragment.newInstance(pos);
			break;
		}
		fragments.set(pos, fragment);
		return fragment;
	}

	@Override
	public int getCount() {
		// The titles array must have an entry for every page, since it sets the page count.
		return titles.length;
	}

	public int getItemPosition(Object object) {
		// Every page is reported as changed, so the pager rebuilds its pages on each data-set
		// change.
		return POSITION_NONE;
	}
}
