/*
 * Pins DataVerification's rules. A server id needs the exact lower-case prefix ppsmobile_s or
 * ppsmobile_x and yields what follows it; anything else throws ServerIdException with code 2. An
 * amount below 1 throws PaymentMoneyException with code 4.
 */
package com.ixlero.sdk.exception;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import com.ixlero.sdk.SdkTestCase;

import org.junit.Test;

/** Server id and amount checks that ppsPayment, the account center and the reports rest on. */
public class DataVerificationTest extends SdkTestCase {

	@Test
	public void serverIdKeepsTheNumberAfterEitherPrefix() throws Exception {
		assertEquals("12", DataVerification.verifyServerId("ppsmobile_s12"));
		assertEquals("7", DataVerification.verifyServerId("ppsmobile_x7"));
		for (String bad : new String[] { null, "", "12", "s12", "ppsmobile_12", "PPSMOBILE_S12", " ppsmobile_s1" }) {
			try {
				DataVerification.verifyServerId(bad);
				// fail throws an AssertionError, which the catch below does not take, so any
				// accepted input fails the test.
				fail("accepted " + bad);
			} catch (ServerIdException e) {
				assertEquals(2, e.getCode());
			}
		}
	}

	@Test
	public void paymentMoneyMustBePositive() throws Exception {
		DataVerification.verifyPayment(1);
		for (int bad : new int[] { 0, -1 }) {
			try {
				DataVerification.verifyPayment(bad);
				fail("accepted " + bad);
			} catch (PaymentMoneyException e) {
				assertEquals(4, e.getCode());
			}
		}
	}
}
