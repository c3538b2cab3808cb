/*
 * Lowercase hex digits indexed by value, e.g. 10 gives 'a'.
 */
package app.activation;

final class HexSupport {
    static final class Digits {
        static final char[] chars = "0123456789abcdef".toCharArray();
    }
}
