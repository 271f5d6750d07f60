package valdator.commons.encrypt.ntlm;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * Computes the NTLMv1 response: the 21-byte key block gives three DES keys, each of which
 * encrypts the 8-byte challenge.
 */
public class DesEncryption
{

        public byte[] getDesEncodedPassword(byte[] challenge, byte[] key21) throws Exception
        {
                byte[] result = new byte[24];
                // With NoPadding, only the first 8 challenge bytes are used, and fewer than 8
                // throw.
                Cipher des = Cipher.getInstance("DES/ECB/NoPadding");
                for (int i = 0; i < 3; i++)
                {
                        // Keys start at bytes 0, 7 and 14, so key21 needs 21 bytes. Each key fills
                        // one 8-byte block of the result.
                        des.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(getDesKey(key21, i * 7), "DES"));
                        System.arraycopy(des.doFinal(challenge, 0, 8), 0, result, i * 8, 8);
                }
                return result;
        }

        /**
         * Spreads the 56 bits of key21[off..off+6] over 8 bytes, 7 bits each; the lowest bit of
         * each byte is the parity bit, which DES ignores.
         */
        private byte[] getDesKey(byte[] key21, int off)
        {
                byte[] key = new byte[8];
                for (int j = 0; j < 8; j++)
                {
                        // For j = 1, key21[off] shifted left by 7 puts its lowest bit on top. The
                        // byte cast drops the higher bits.
                        int high = (j == 0) ? 0 : (key21[off + j - 1] & 0xFF) << (8 - j);
                        // For j = 1, key21[off+1] >>> 1 fills the next seven bits.
                        int low = (j == 7) ? 0 : (key21[off + j] & 0xFF) >>> j;
                        key[j] = (byte) (high | low);
                }
                return key;
        }

}
