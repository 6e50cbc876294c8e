package com.mivara.wanfantian.untils;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Organizer detail and favourite (jobs L3, P10): a status reply succeeds only with status 1 and
 * hands on its message; a data reply hands on the whole body; a network error or a body that is not
 * JSON is an exception.
 */
@RunWith(RobolectricTestRunner.class)
public class BaseJsonResponseParserTest {

	static class Outcome extends BaseJsonResponseParser {
		String seen = "";

		@Override
		protected void onSucceed(String msg) {
			seen = "succeed:" + msg;
		}

		@Override
		protected void onFailed(String msg) {
			seen = "failed:" + msg;
		}

		@Override
		protected void onException() {
			seen = "exception";
		}
	}

	private static String reply(int httpStatus, String body) {
		Outcome outcome = new Outcome();
		if (httpStatus == 200) {
			outcome.onSuccess(200, null, body);
		} else {
			outcome.onFailure(httpStatus, null, body, new Exception());
		}
		return outcome.seen;
	}

	@Test
	public void sortsRepliesIntoSucceedFailedAndException() {
		assertEquals("succeed:收藏成功", reply(200, "{\"response_params\":{\"status\":1,\"message\":\"收藏成功\"}}"));
		assertEquals("failed:请先登录", reply(200, "{\"response_params\":{\"status\":0,\"message\":\"请先登录\"}}"));
		String detail = "{\"response_params\":{\"is_collect\":1,\"name\":\"乐园\"}}";
		assertEquals("succeed:" + detail, reply(200, detail));
		assertEquals("exception", reply(200, "<html>"));
		assertEquals("exception", reply(500, ""));
	}
}
