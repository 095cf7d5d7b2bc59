/*
 * Checks QihooTokenInfo.parseJson: empty or non-JSON text gives null, and an object without
 * access_token parses but is not valid.
 */
package com.sydelix.qihoopay.beans;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class QihooTokenInfoTest {

	@Test
	public void parseJsonGivesNullForEmptyOrNotJsonAndValidOnlyWithAToken() {
		assertNull(QihooTokenInfo.parseJson(""));
		assertNull(QihooTokenInfo.parseJson("not json"));
		// A lifetime alone is not enough; isValid needs a non-empty access_token.
		assertFalse(QihooTokenInfo.parseJson("{\"expires_in\":3600}").isValid());
		assertEquals("T", QihooTokenInfo.parseJson("{\"access_token\":\"T\"}").getAccessToken());
	}
}
