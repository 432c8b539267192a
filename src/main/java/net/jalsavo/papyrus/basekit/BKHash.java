/*
 * Wraps a MessageDigest chosen by a BKHashAlgorithm value, of which MD5 is the only one. Callers
 * feed strings or byte arrays in order with the update methods, then call digest() for the hash
 * bytes, which also resets the digest as MessageDigest does.
 */
package net.jalsavo.papyrus.basekit;

import java.security.MessageDigest;

public class BKHash {
    public enum BKHashAlgorithm {
        MD5;
    }

    private MessageDigest mDigest;
    private BKHashAlgorithm mAlgorithm;

    public static BKHash getHashWithAlgorithm(BKHashAlgorithm algorithm) {
        return new BKHash(algorithm);
    }

    public BKHash(BKHashAlgorithm algorithm) {
        super();
        mAlgorithm = algorithm;
        mDigest = createMessageDigest(mAlgorithm);
    }

    public void updateString(String string) {
        // String bytes come from the platform's default charset, so the same text can hash
        // differently under another charset.
        mDigest.update(string.getBytes());
    }

    public void updateData(byte[] data) {
        mDigest.update(data);
    }

    public byte[] digest() {
        return mDigest.digest();
    }

    private MessageDigest createMessageDigest(BKHashAlgorithm algorithm) {
        MessageDigest digest = null;

        try {
            String algorithmName = null;

            if (algorithm == BKHashAlgorithm.MD5) {
                algorithmName = "MD5";
            }

            digest = MessageDigest.getInstance(algorithmName);
        }
        catch (Exception e) {
            // Any failure to get the algorithm leaves the digest null rather than throwing from
            // the constructor.
            digest = null;
        }

        return digest;
    }
}
