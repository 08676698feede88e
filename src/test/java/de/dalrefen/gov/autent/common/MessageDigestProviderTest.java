/*
 * Checks both digest providers. The shared instance from getInstance does not reuse a released
 * digest, while the queue-backed pool hands the released digest out again, reset, and only for the
 * algorithms it was built with.
 */
package de.dalrefen.gov.autent.common;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import org.junit.jupiter.api.Test;

class MessageDigestProviderTest {

	@Test
	void handsOutFreshDigests() throws Exception {
		MessageDigestProvider provider = MessageDigestProvider.getInstance();
		MessageDigest first = provider.getMessageDigest("SHA-256");
		provider.releaseMessageDigest(first);
		assertNotSame(first, provider.getMessageDigest("SHA-256"));
	}

	@Test
	void poolsReleasedDigestsResetAndOnlyForItsAlgorithms() throws Exception {
		// This pool knows only SHA-256, so the SHA-1 request below throws
		// NoSuchAlgorithmException.
		MessageDigestProvider pool = new MessageDigestProvider.ConcurrentLinkedQueueMessageDigestProvider("SHA-256");
		MessageDigest digest = pool.getMessageDigest("SHA-256");
		digest.update((byte) 1);
		pool.releaseMessageDigest(digest);
		MessageDigest again = pool.getMessageDigest("SHA-256");
		assertSame(digest, again);
		// The result equals the digest of empty input, which proves that the byte fed in before
		// release was dropped by a reset.
		assertArrayEquals(MessageDigest.getInstance("SHA-256").digest(), again.digest());
		assertThrows(NoSuchAlgorithmException.class, () -> pool.getMessageDigest("SHA-1"));
	}
}
