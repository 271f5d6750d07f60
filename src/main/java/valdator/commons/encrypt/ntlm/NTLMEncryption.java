package valdator.commons.encrypt.ntlm;

import valdator.commons.string.StringUtils;
import valdator.commons.utils.ChallengeGenerator;

import java.security.MessageDigest;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import jcifs.util.HMACT64;

/**
 * Computes NTLM hashes and NTLMv1 / NTLMv2 challenge responses.
 * 
 * NOTE: it uses the BouncyCastle provider for the MD4 digest.
 */
public class NTLMEncryption
{

        /**
         * Constructor with automatic bouncycastle-load 
         */
        public NTLMEncryption()
        {
                // Registers the BouncyCastle provider on every construction; getNTLMHash asks for
                // MD4 from provider "BC", so it needs this registration first.
                java.security.Security.addProvider(new org.bouncycastle.jce.provider.BouncyCastleProvider());
		}

		
        /**
         * Converts the first len characters to little-endian unicode bytes
         */
        private byte[] getUni(String s, int len)
        {
                // For an empty string an empty array is returned whatever len is. Otherwise len
                // must not exceed s.length() or charAt throws.
                if (s.length() > 0) {
                        byte[] uniBytes = new byte[len * 2];
                                    
                        for (int i = 0; i < len; i++) {
                                char ch = s.charAt(i);
                                // Low byte first, then high byte: 'A' (0x0041) becomes 0x41 0x00.
                                // Characters outside the BMP are taken as their two UTF-16 units.
                                uniBytes[i * 2] = (byte) ch;
                                uniBytes[i * 2 + 1] = (byte) ((ch >> 8) & 0xFF);
                        }
                        return uniBytes;
                }
                else {
                        return new byte[0];
                }
        }

		
        /**
        * computes the NTLM-Hash of a password
        */
        public byte[] getNTLMHash(String passWord)
        {
				// A null password throws NullPointerException here, before any digest is computed.
				int len = passWord.length();
				
				// 1. convert the password to unicode bytes
				byte[] pwdBytes = getUni(passWord,len);
				
				// If the MD4 lookup fails, the exception is swallowed, md stays null and the
				// digest call below throws NullPointerException.
				MessageDigest md = null;
				
				/*
				 * Use the BouncyCastle-API
				 */
				try
				{
						// 2. MD4 from the bc provider
						md=MessageDigest.getInstance("MD4","BC");
				}
				catch (Exception e)
				{
						
				}
		
				// MD4 always yields 16 bytes, the raw NTLM hash.
				byte[] md4Bytes = md.digest(pwdBytes);

				// 3. pad the result bytes to n*7
				byte[] p21 = new byte[21];
				// The 16 hash bytes are followed by five zero bytes, giving 21 = 3 * 7 bytes,
				// three 7-byte DES keys.
				System.arraycopy(md4Bytes, 0, p21, 0, 16);
				return p21;
		}

        /**
         * Encrypts a challenge based on a password
         * NOTE:the password is transfered to NTLM-Hash 
         */
        byte[] encryptFromPW (String s,byte[] challenge) throws Exception
        {
                // Same DES step as encryptFromHash, but the 21-byte key block is derived from the
                // plain password.
                byte[] p21=getNTLMHash(s);
                DesEncryption de = new DesEncryption();
                byte[] desPw=de.getDesEncodedPassword(challenge,p21);
                return desPw;
        }
        
        /**
         * Encrypts a challenge based on a NTLM hash string
         */
        public byte[] encryptFromHash (String s,byte[] challenge) throws Exception
        {
                // The hex string is used as the key block as given, so it must already hold the
                // padded hash, e.g. 42 hex digits for 21 bytes.
                byte[] p21= StringUtils.hexToByte(s);
                DesEncryption de = new DesEncryption();
                byte[] desPw=de.getDesEncodedPassword(challenge,p21);
                return desPw;
        }
        
        /**
         * Returns the NTLMV2 hash used in NTLMv2 authentication
         * @param userName
         * @param pwd
         * @param domain
         * @param blob
         * @param serverChallenge
         * @throws Exception Encryption error
         * @return the NTLMv2-Response
         */
        public byte[] getNTLMV2HashOld(String userName, String pwd, String domain, byte[] blob, byte[] serverChallenge) throws Exception
        {
                //upperCase in UserName and domain
                userName = userName.toUpperCase();
                // Here the domain is uppercased as well; getNTLMV2Hash(String, byte[], ...)
                // uppercases only the user name.
                domain = domain.toUpperCase();
                
                // 1. compute the NTLMv1 hash (a), using the md4
                byte[] v1Hash = getNTLMHash(pwd);
                
                // 2.get Unicode bytes
                byte[] uniUser = getUni (userName,userName.length());
                byte[] uniDest = getUni (domain,domain.length()); 
        
                // 3.concat both bytes
                int dataLen=uniUser.length+uniDest.length;
                byte[] data = new byte[dataLen];
                System.arraycopy(uniUser, 0, data, 0, uniUser.length);
                System.arraycopy(uniDest, 0, data, uniUser.length, uniDest.length);
        
                // The first HMAC, keyed with the 16-byte NTLM hash over user plus domain, gives
                // the 16-byte NTLMv2 key.
                byte[] v2Hash = getHMAC_MD5(v1Hash,16, data,dataLen);
                                        
                // 4.Concat the v2hash with the serverChallenge and the blob
                System.err.println("len: "+blob.length);
                int data1Len=blob.length+serverChallenge.length;
                byte[] data1 = new byte[data1Len];
                
                // Assumes an 8-byte server challenge: a shorter one throws, and a longer one
                // leaves its tail unused while data1 still counts its full length.
                System.arraycopy(serverChallenge, 0, data1, 0, 8);
                System.arraycopy(blob, 0, data1, 8, blob.length);
                
                //create the hmac-hash
                byte[] hmac=getHMAC_MD5(v2Hash,16,data1,data1Len);
                
                //add the blob to hmac
                int resultLen=hmac.length+blob.length;
                byte[] result = new byte[resultLen];
                System.arraycopy(hmac, 0, result, 0, 16);
                System.arraycopy(blob, 0,result, 16, blob.length);
                
                // Returns only the 16-byte HMAC; the concatenated result array is built but not
                // returned.
                return hmac;
        }
        
        /**
         * Returns the NTLMV2 hash used in NTLMv2 authentication
         * @param userName
         * @param pwd
         * @param domain
         * @param blob
         * @param serverChallenge
         * @throws Exception Encryption error
         * @return the NTLMv2-Response
         */
        public byte[] getNTLMV2HashFromPassword(String userName, String pwd, String domain, byte[] blob, byte[] serverChallenge) throws Exception
        {
                byte[] v1Hash = getNTLMHash(pwd);
                // The 21-byte padded hash is passed on; HMACT64 gets all 21 bytes as its key.
                return getNTLMV2Hash(userName,v1Hash,domain,blob,serverChallenge); 
        }
        
        /**
         * Returns the NTLMV2 hash used in NTLMv2 authentication
         * @param userName
         * @param ntlmHash NTLM hash as hex string
         * @param domain
         * @param blob
         * @param serverChallenge
         * @throws Exception Encryption error
         * @return the NTLMv2-Response
         */
        public byte[] getNTLMV2Hash(String userName, String ntlmHash, String domain, byte[] blob, byte[] serverChallenge) throws Exception
        {
        		// Hex is decoded as given; its length sets the key length for the HMAC below.
        		byte[] v1Hash = StringUtils.hexToByte(ntlmHash); 
                return getNTLMV2Hash(userName,v1Hash,domain,blob,serverChallenge); 
        }
        
        /**
         * Returns the NTLMV2 hash used in NTLMv2 authentication
         * 
         * @param userName
         * @param ntlmHash NTLM hash bytes
         * @param domain
         * @param blob
         * @param serverChallenge
         * @throws Exception Encryption error
         * @return the NTLMv2-Response
         */
        public byte[] getNTLMV2Hash(String userName, byte[]ntlmHash, String domain, byte[] blob, byte[] serverChallenge) throws Exception
        {
                HMACT64 hmac = new HMACT64( ntlmHash );
                // The user name is uppercased and encoded as UTF-16LE with no byte order mark,
                // like getUni.
                hmac.update( userName.toUpperCase().getBytes( "UnicodeLittleUnmarked" ));
                // The domain is used in the case given; callers such as getCompletePasswordHash
                // uppercase it first if needed.
                hmac.update( domain.getBytes( "UnicodeLittleUnmarked" ));

                // The first digest becomes the key for the second HMAC over server challenge then
                // blob; swapping this order changes the response.
                hmac = new HMACT64( hmac.digest() );
                hmac.update( serverChallenge );
                hmac.update( blob );
                
                byte[] response = new byte[16];
                // Only the first 16 bytes of the second digest are written out, the NTLMv2 proof.
                hmac.digest( response, 0, 16 );

                return response;
        }
        
        /**
        * computes the HMAC-MD5 digest using a certain key
        * @param keydata - byte[] - key data array
        * @param data - byte[] - data
        * @return byte[]
        * @exception Exception throws on error
        */
        private byte[] getHMAC_MD5(byte[]keydata, int keySize, byte[]data,int dataSize) throws Exception
        {
            SecretKeySpec keyspec = null;
            Mac mac = null;
            
            byte[] buf = new byte[keySize];
            // Copies exactly keySize bytes, so keydata must hold at least that many; extra key
            // bytes are ignored.
            System.arraycopy(keydata, 0, buf, 0, keySize);

			mac = Mac.getInstance("HmacMD5");
			
            keyspec = new SecretKeySpec(buf, "HmacMD5");
                
            mac.init(keyspec);
            
            // dataSize is not used: the whole data array is MACed.
            byte[] result = mac.doFinal(data);
          
            return result;
        }
	
	
	/**
		* Calculates a complete ntlm response
		* @param inHash
		* @param user
		* @param ntlmHash
		* @param domain
		* @param serverChallenge
		* @throws Exception Encryption error
		* @return the complete hash (new calculated hash + blob) as HEX string
		*/
		public String getCompletePasswordHash (String inHash, String user,String ntlmHash,String domain,byte[] serverChallenge, boolean domainUpperCase) throws Exception
		{
				// inHash is the received response as hex: the first 16 bytes are the proof, the
				// rest the blob.
				byte[] result = getCompletePasswordHash(StringUtils.hexToByte(inHash),user,ntlmHash,domain,serverChallenge,domainUpperCase);
				StringUtils su = new StringUtils();
				return su.toHexString(result);
		}
		
		/**
		* Calculates a complete ntlm response
		* @param inHash
		* @param user
		* @param ntlmHash
		* @param domain
		* @param serverChallenge
		* @throws Exception Encryption error
		* @return the complete hash (new calculated hash + blob) as byte array
		*/
	    public byte[] getCompletePasswordHash (byte[] inHash, String user,String ntlmHash,String domain,byte[] serverChallenge, boolean domainUpperCase) throws Exception
	    {
	    		// optionally use the uppercased domain in the hash
	    		if (domainUpperCase)
	    		{
	    				domain = domain.toUpperCase();
	    		}
	    		
	    		byte[]hmac= new byte[16];
	    		// inHash must be at least 16 bytes long, or the array size is negative and this
	    		// throws.
	    		byte[]blob= new byte[inHash.length-16];
	    		System.arraycopy(inHash, 0,hmac, 0, 16);
	    		System.arraycopy(inHash, 16,blob, 0, blob.length);
	    		
				byte[] ntlmHashBytes = StringUtils.hexToByte(ntlmHash);
	                
	            // The proof is recomputed over the received blob, so the result can be compared
	            // with inHash; the received 16 proof bytes are not used here.
	            byte[] result = getNTLMV2Hash(user,ntlmHashBytes,domain,blob,serverChallenge);
	            byte[] concat = new byte[result.length+blob.length];
	            System.arraycopy(result, 0, concat, 0, result.length);
	            // Result layout matches inHash: 16 computed proof bytes, then the original blob.
	            System.arraycopy(blob, 0, concat, result.length, blob.length);
	            return concat;
	    }
        /**
         * Returns the encrypted password as a hexString
         * @param s
         * @param challenge
         * @return the encrypted password as a hexString
         * 
         */
        public String getAsHex(String s,byte[] challenge) throws Exception
        {
                // Hex of the DES response to the challenge, built from the password hash.
                byte[] b=encryptFromPW(s,challenge);
                StringUtils u = new StringUtils();
                return u.toHexString(b);
                
        }
        
        /**
         * test main
         */
        public static void main(String[] args) 
        {
            try
            {
                StringUtils su = new StringUtils();
                NTLMEncryption ntlme = new NTLMEncryption();
                
                byte[]result;
                
                // standard
                byte[]chal=ChallengeGenerator.getChallenge(8);
                result=ntlme.encryptFromPW("demo", chal); 
                String hexPW1=su.toHexString(result);
                
                System.err.println("Result0: "+hexPW1);
                
                // test for v2
                String domain = "test-PC";
                byte[]blob=StringUtils.hexToByte("30946A7650294732");
                byte[]serverChallenge = StringUtils.hexToByte("98E54B22EB0E5B24");
                
                result = ntlme.getNTLMV2HashFromPassword("demo", "demo", domain,blob,serverChallenge);
                String hexPW2=su.toHexString(result);
                
                System.err.println("Result1: "+hexPW2);
                
                blob=StringUtils.hexToByte("0101000000000000f48176e6b83fc7011312a4a51beec27a00000000020014004e0047004600530044004f004d00410049004e000000000000000000");
                
                result = ntlme.getNTLMV2HashFromPassword("demo", "demo", domain,blob,serverChallenge);
               
                String hexPW3=su.toHexString(result);
               
                
                System.err.println("Result2: "+hexPW3);
                // Expected value printed for comparison with Result2.
                System.err.println("Should: "+"36A28011DF322C21B24C91F733512121");
                
                // test Hash-Password
                byte[]resultNew=ntlme.encryptFromHash("674e48b68c5cd0efd8f7e5faa87b3d1e0000000000",ChallengeGenerator.getChallenge(8));
                String hexPW4=su.toHexString(resultNew);
              
                System.err.println("Result NTLM: "+hexPW4);
                
                blob=StringUtils.hexToByte("0930109455f86ef4");
                domain="10.0.0.63";
                String chall="14253fcda93422a8";
                String ansiPw = "abeee2b07eaf7efd2cdf519e054b4477530552acf9b890c5";
                String ansiBlob = "530552acf9b890c5";
                
                String unicodePW="48cd21da47d9a11f1e89aa2614e21cd60101000000000000503c72efb146c701530552acf9b890c500000000020014004e0047004600530044004f004d00410049004e000000000000000000";
                result = ntlme.getNTLMV2HashFromPassword("demo", "demo", domain,StringUtils.hexToByte(ansiBlob),StringUtils.hexToByte(chall));
                String hexPW5=su.toHexString(result);
                
              
                System.err.println("Result ANSI: "+hexPW5);
                
                // Passwort Hash
                
                String ntlmHashPW=su.toHexString(ntlme.getNTLMHash("demo"));
                String resultHash=ntlme.getCompletePasswordHash(ansiPw,"demo",ntlmHashPW,domain,StringUtils.hexToByte(chall),false);
                System.err.println("Result HASH: "+resultHash);
                System.err.println("           : "+ansiPw);
                
                resultHash=ntlme.getCompletePasswordHash(unicodePW,"demo",ntlmHashPW,domain,StringUtils.hexToByte(chall),false);
                System.err.println("Result HASH: "+resultHash);
                System.err.println("           : "+unicodePW);
            }
            catch (Exception e)
            {
                e.printStackTrace(System.err);
            }
        }

}
