package com.mivara.wanfantian.database;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

/** Search history (jobs H7, H9): a repeated word moves to the top, only the newest stay, clearing empties it. */
@RunWith(RobolectricTestRunner.class)
public class SearchHistoryDaoTest {
	@Test
	public void keepsNewestDistinctWordsUpToMaxAndClears() {
		Context context = RuntimeEnvironment.getApplication();
		SearchHistoryDao.clearSearchHistory(context);
		for (String word : new String[]{"公园", "乐园", "公园", "博物馆", "动物园"}) {
			SearchHistoryDao.addSearchHistory(context, word, 3);
		}
		assertEquals(Arrays.asList("动物园", "博物馆", "公园"), SearchHistoryDao.getSearchHistory(context, 3));
		SearchHistoryDao.clearSearchHistory(context);
		assertEquals(0, SearchHistoryDao.getSearchHistory(context, 3).size());
	}
}
