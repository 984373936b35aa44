/*
 * Checks AuthCode.authcodeEncode by the shape of its output. Two encodings of the same 15-digit
 * source with the same key must differ. Each must be four lowercase hex characters followed by
 * unpadded Base64 that decodes to exactly 41 bytes.
 */
package com.dormeto.autoclub.authcode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.util.Base64;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AuthCodeTest {

    @Test
    public void saltPlusUnpaddedBase64OfHeaderAndSource() {
        String first = AuthCode.authcodeEncode("860000000000001", "key");
        String second = AuthCode.authcodeEncode("860000000000001", "key");
        assertNotEquals(first, second);
        for (String code : new String[] {first, second}) {
            assertTrue(code, code.matches("[0-9a-f]{4}[A-Za-z0-9+/]+"));
            // 10 digits of expiry and 16 of check before the 15 bytes of the source
            assertEquals(10 + 16 + 15, Base64.decode(code.substring(4), Base64.DEFAULT).length);
        }
    }
}
