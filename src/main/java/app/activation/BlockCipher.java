package app.activation;

// Hidden strings are not decoded (see GUIDE): this exists only so the callers compile.
final class BlockCipher {
    static void crypt(char[] block, int[] key, boolean encrypt) {
        throw new UnsupportedOperationException("hidden strings are not decoded");
    }
}
