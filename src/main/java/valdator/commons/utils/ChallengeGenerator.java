/*
 * Fills new byte arrays of the requested length from one SecureRandom shared by all callers; a
 * negative length throws.
 */
package valdator.commons.utils;

import java.security.SecureRandom;

public class ChallengeGenerator
{

	private static SecureRandom random = new SecureRandom();

	/**
	 * Returns n random bytes.
	 */
	public static byte[] getChallenge(int n)
	{
		byte[] challenge = new byte[n];
		random.nextBytes(challenge);
		return challenge;
	}

}
