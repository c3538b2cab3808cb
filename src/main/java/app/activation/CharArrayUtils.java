package app.activation;

/** Unscrambles hidden strings; they are not decoded. */
final class CharArrayUtils {
    private CharArrayUtils() {
    }

    static char[] unscramble(long key, char[] data) {
        throw new UnsupportedOperationException("Hidden strings are not decoded");
    }
}
