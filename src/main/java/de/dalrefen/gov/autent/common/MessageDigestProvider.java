/*
 * Hands out MessageDigest instances by algorithm name and takes them back after use, behind an
 * abstract provider with a lazily created shared instance. The default implementation builds a
 * fresh digest on every request and ignores releases. The queue-backed implementation keeps a pool
 * per algorithm named at construction and resets pooled digests before reuse. As shown,
 * getInstance only ever creates the default implementation.
 */
package de.dalrefen.gov.autent.common;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Map;
import java.util.Queue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentLinkedQueue;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class MessageDigestProvider {
    private static final Logger log = LoggerFactory.getLogger(MessageDigestProvider.class);

    public abstract MessageDigest getMessageDigest(String algorithm) throws NoSuchAlgorithmException;
    public abstract void releaseMessageDigest(MessageDigest digest);

    public static class DefaultMessageDigestProvider extends MessageDigestProvider {
        @Override
        public MessageDigest getMessageDigest(String algo) throws NoSuchAlgorithmException {
            return MessageDigest.getInstance(algo);
        }

        @Override
        public void releaseMessageDigest(MessageDigest md) {
            // no reuse --> noop
        }
    }
    public static class ConcurrentLinkedQueueMessageDigestProvider extends MessageDigestProvider {
        /**
         * Keys are fixed by the constructor; an algorithm not listed there never gets a queue, so
         * requests and releases for it fail or are dropped.
         */
        private final Map<String, Queue<MessageDigest>> digesters = new ConcurrentHashMap<String, Queue<MessageDigest>>();
        ConcurrentLinkedQueueMessageDigestProvider(String ... supportedAlgos) {
            for (String algo : supportedAlgos) {
                digesters.put(algo, new ConcurrentLinkedQueue<MessageDigest>());
            }
        }
        /**
         * Callers should hand each digest back through releaseMessageDigest, or the pool never
         * fills and every call falls through to getInstance.
         */
        public MessageDigest getMessageDigest(String algorithm) throws NoSuchAlgorithmException {
            final Queue<MessageDigest> mdQ = digesters.get(algorithm);
            if (mdQ != null) {
                MessageDigest md = mdQ.poll();
                if (md != null) {
                    // Reset discards input left over from the previous borrower so the caller
                    // starts from an empty digest.
                    md.reset();
                    return md;
                } else {
                    log.debug("No cached MessageDigest.");
                    // An empty pool yields a new instance that joins the pool once released, so
                    // the pool grows to the peak number of digests in use at once.
                    return MessageDigest.getInstance(algorithm);
                }
            } else {
                throw new NoSuchAlgorithmException("No Messagedigests queue for algorithm "+algorithm);
            }
        }
        public void releaseMessageDigest(MessageDigest md) {
            // The lookup uses md.getAlgorithm(), so it must match the constructor string exactly:
            // a pool built for "SHA-256" only takes back digests reporting "SHA-256".
            final Queue<MessageDigest> mdQ = digesters.get(md.getAlgorithm());
            if (mdQ != null) {
                mdQ.add(md);
            } else {
                log.warn("No Messagedigests queue for algorithm {}", md.getAlgorithm());
            }
        }
    }

    private static MessageDigestProvider instance;
    /**
     * Synchronized so concurrent first calls cannot create two different providers.
     */
    public synchronized static MessageDigestProvider getInstance() {
        if (instance == null) {
            instance = new DefaultMessageDigestProvider();
        }
        return instance;
    }


}
