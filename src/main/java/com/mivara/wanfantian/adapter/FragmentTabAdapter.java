package com.mivara.wanfantian.adapter;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.ViewGroup;

import com.mivara.wanfantian.bean.TagInfo;
import com.mivara.wanfantian.circle.GoodsListFragment;
import com.mivara.wanfantian.circle.PlaceListFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * 含两个列表Fragment的ViewPager适配器
 * 
 */
public class FragmentTabAdapter extends FragmentPagerAdapter {
	int position = 0;
	FragmentManager fragmentManager = null;
	List fragments = new ArrayList();
	Context context = null;

	/**
	 * Always holds exactly two pages: places at index 0 and goods at index 1.
	 */
	public FragmentTabAdapter(FragmentManager fm, TagInfo tagInfo, int tagId, int groupId, String title, Context context) {
		super(fm);
		fragmentManager = fm;
		this.context = context;
		// The fragments are built up front; instantiateItem swaps in the ones a rebuilt screen restores.
		fragments.add(new PlaceListFragment(context, tagInfo, tagId, groupId, title));
		fragments.add(new GoodsListFragment(context, tagInfo, tagId, groupId, title));
	}

	@Override
	public Fragment getItem(int pos) {
		return (Fragment) fragments.get(pos);
	}

	@Override
	public Object instantiateItem(ViewGroup container, int pos) {
		// After the screen is rebuilt, the pager shows the pages the framework restored; keep
		// those, so getItem hands out the pages on screen.
		Object fragment = super.instantiateItem(container, pos);
		fragments.set(pos, fragment);
		return fragment;
	}

	@Override
	public int getCount() {
		return fragments.size();
	}
}
