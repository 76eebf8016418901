package com.soltato.ars.client.work;

import static org.junit.Assert.assertTrue;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.junit.Test;

public class ArsClientTest {

	@Test
	public void makeReqNumAppendsTimeAndFiveDigits() {
		String reqNum = new ArsClient().makeReqNum("ARS");
		assertTrue(reqNum, reqNum.matches("ARS" + new SimpleDateFormat("yyyyMMdd").format(new Date()) + "\\d{11}"));
	}
}
