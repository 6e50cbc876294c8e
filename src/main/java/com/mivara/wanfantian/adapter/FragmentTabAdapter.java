package com.mivara.wanfantian.adapter;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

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
		// The fragments are built up front and reused for the adapter's whole lifetime.
		fragments.add(new PlaceListFragment(context, tagInfo, tagId, groupId, title));
		fragments.add(new GoodsListFragment(context, tagInfo, tagId, groupId, title));
	}

	@Override
	public Fragment getItem(int pos) {
		return (Fragment) fragments.get(pos);
	}

	@Override
	public int getCount() {
		return fragments.size();
	}
}
