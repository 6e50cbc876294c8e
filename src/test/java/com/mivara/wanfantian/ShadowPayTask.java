package com.mivara.wanfantian;

import com.alipay.sdk.app.PayTask;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

/**
 * Test-only switch over the wallet stand-in (stubs/com/alipay/sdk/app/PayTask): it hands every payment to the
 * stand-in (unpaid) unless a test sets {@link #paid}; then it answers paid (resultStatus 9000). Named in
 * src/test/resources/robolectric.properties so all tests keep one sandbox (the native key library loads once).
 */
@Implements(PayTask.class)
public class ShadowPayTask {
	/** Set by a test (and cleared after it) to make the wallet answer paid. */
	public static volatile boolean paid;

	@RealObject
	private PayTask real;

	@Implementation
	protected String pay(String orderInfo) {
		if (paid) {
			return "resultStatus={9000};memo={};result={}";
		}
		return Shadow.directlyOn(real, PayTask.class, "pay", ClassParameter.from(String.class, orderInfo));
	}
}
