package valdator.commons.encrypt.ntlm;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import valdator.commons.string.StringUtils;

public class NTLMEncryptionTest
{
        private static final byte[] CHALLENGE = StringUtils.hexToByte("0123456789abcdef");

        @Test
        public void ntlmV1ResponseMatchesPublishedVector() throws Exception
        {
                assertEquals("67c43011f30298a2ad35ece64f16331c44bdbed927841f94", new NTLMEncryption().getAsHex("Password", CHALLENGE));
        }
}
