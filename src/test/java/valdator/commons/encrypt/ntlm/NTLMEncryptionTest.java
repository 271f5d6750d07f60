/*
 * Checks NTLMEncryption against fixed values for the user User, the password Password, the domain
 * Domain and one 8-byte challenge. HASH is 21 bytes: the value getNTLMHash gives for Password,
 * followed by five zero bytes. This is the key block that DesEncryption splits into three DES
 * keys. The version 1 response must come out the same from the password and from the hash. The
 * version 2 proof must likewise match from both, and also when it is built into a complete answer
 * from a received string.
 */
package valdator.commons.encrypt.ntlm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import org.junit.Test;

import valdator.commons.string.StringUtils;

public class NTLMEncryptionTest
{
        private static final byte[] CHALLENGE = StringUtils.hexToByte("0123456789abcdef");

        private static final String HASH = "a4f49c406510bdcab6824ee7c30fd8520000000000";

        private static final String BLOB = "0101000000000000" + "0000000000000000" + "aaaaaaaaaaaaaaaa" + "00000000"
                        + "02000c0044006f006d00610069006e00" + "01000c00530065007200760065007200" + "00000000" + "00000000";

        private static final String PROOF = "68cd0ab851e51c96aabc927bebef6a1c";

        private NTLMEncryption ntlm = new NTLMEncryption();

        private StringUtils su = new StringUtils();

        @Test
        public void ntlmV1ResponseMatchesPublishedVector() throws Exception
        {
                assertEquals(HASH, su.toHexString(ntlm.getNTLMHash("Password")));
                // The 24-byte response is three 8-byte DES blocks, one for each 7-byte slice of
                // the 21-byte key block.
                assertEquals("6735bf6d1f9e8fd1349db357e055478bb3ca9f0a9375bbcb", ntlm.getAsHex("Password", CHALLENGE));
                assertEquals("6735bf6d1f9e8fd1349db357e055478bb3ca9f0a9375bbcb", su.toHexString(ntlm.encryptFromHash(HASH, CHALLENGE)));
        }

        @Test
        public void ntlmV2ResponseMatchesPublishedVector() throws Exception
        {
                byte[] blob = StringUtils.hexToByte(BLOB);
                assertEquals(PROOF, su.toHexString(ntlm.getNTLMV2HashFromPassword("User", "Password", "Domain", blob, CHALLENGE)));
                assertEquals(PROOF, su.toHexString(ntlm.getNTLMV2Hash("User", HASH, "Domain", blob, CHALLENGE)));
                // received is 32 hex digits of zeros followed by the blob. With false, the result
                // keeps the blob and puts the computed proof in front of it.
                String received = "00000000000000000000000000000000" + BLOB;
                assertEquals(PROOF + BLOB, ntlm.getCompletePasswordHash(received, "User", HASH, "Domain", CHALLENGE, false));
                // With the last argument true, the only check is that the result does not begin
                // with PROOF.
                assertFalse(ntlm.getCompletePasswordHash(received, "User", HASH, "Domain", CHALLENGE, true).startsWith(PROOF));
        }
}
