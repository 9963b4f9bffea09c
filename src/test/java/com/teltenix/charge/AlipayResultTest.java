package com.teltenix.charge;

import static org.junit.Assert.*;

import com.teltenix.alipay.AlipayResult;

import org.junit.Test;

public class AlipayResultTest {
	/** Only 9000 reads as paid (an empty message, whatever the memo); no other answer is ever empty. */
	@Test
	public void paidOnlyFor9000OthersNeverEmpty() {
		assertEquals("", new AlipayResult("resultStatus={9000};memo={处理成功};result={}").getErrorMessage());
		assertFalse(new AlipayResult("resultStatus={4000};memo={};result={}").getErrorMessage().isEmpty());
		assertFalse(new AlipayResult(null).getErrorMessage().isEmpty());
	}
}
