/*
 * Supplies four order tabs to a ViewPager, each page a CouponListFragment2 built for its tab index
 * with a fixed title taken from titles. getItemPosition returns POSITION_NONE, so the pager treats
 * every page as changed and removes and re-adds its pages whenever notifyDataSetChanged is called.
 */
package com.mivara.wanfantian.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.mivara.wanfantian.circle.CouponListFragment2;

public class OrderPagerAdapter extends FragmentPagerAdapter {

	private static final String[] titles = new String[]{"待付款", "待使用", "已使用", "退订"};
	
	public OrderPagerAdapter(FragmentManager fm) {
		super(fm);
	}

	@Override
	public CharSequence getPageTitle(int position) {
		return titles[position];
	}

	@Override
	public Fragment getItem(int position) {
		return CouponListFragment2.newInstance(position);
	}

	@Override
	public int getCount() {
		return titles.length;
	}
	
    @Override
    public int getItemPosition(Object object){
       return POSITION_NONE;
    }

}
