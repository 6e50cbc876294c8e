/*
 * Checks that AlipayResult takes resultStatus from the text between the braces after that key,
 * wherever the key sits and whatever braces follow it, and leaves it null for a null or an empty
 * string.
 */
package com.mivara.wanfantian.untils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Pay result (order payment): the pay screens decide paid / awaiting / failed on resultStatus alone. */
@RunWith(RobolectricTestRunner.class)
public class AlipayResultTest {
	@Test
	public void readsStatusBetweenBracesWhateverFollows() {
		assertEquals("9000", new AlipayResult(
				"resultStatus={9000};memo={};result={partner=\"1\"&success=\"true\"&sign={x}}").resultStatus);
		// The key comes second here, after memo, and the status is still read as 8000.
		assertEquals("8000", new AlipayResult("memo={处理中};resultStatus={8000}").resultStatus);
		assertEquals("6001", new AlipayResult("resultStatus={6001};memo={用户取消};result={}").resultStatus);
	}

	@Test
	public void noStatusWhenTheStringCarriesNone() {
		// Null and empty input must both give a null status, with no exception.
		assertNull(new AlipayResult(null).resultStatus);
		assertNull(new AlipayResult("").resultStatus);
	}
}
