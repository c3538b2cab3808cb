package app.activation;

/** Hidden strings are not decoded: this exists only so the callers compile. */
final class BlockCipher {
    static void crypt(char[] block, int[] key, boolean encrypt) {
        throw new UnsupportedOperationException("Hidden strings are not decoded");
    }
}
