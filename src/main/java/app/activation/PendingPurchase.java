/*
 * Holds one offer's SKU, currency, price in micros, title and restored flag, and cannot be built
 * without the first three.
 */
package app.activation;

/** The offer a purchase was started for, as the analytics report it. */
final class PendingPurchase {
    final String sku;
    final String currency;
    final Long priceMicros;
    final String title;
    final Boolean restored;

    PendingPurchase(String sku, String currency, Long priceMicros, String title, Boolean restored)
            throws InvalidPurchaseException {
        // An empty or null SKU, or a null currency or price, throws InvalidPurchaseException,
        // while title and restored may be null.
        if (sku == null || sku.isEmpty() || currency == null || priceMicros == null) {
            throw new InvalidPurchaseException("Incomplete offer: " + sku);
        }
        this.sku = sku;
        this.currency = currency;
        this.priceMicros = priceMicros;
        this.title = title;
        this.restored = restored;
    }

    static final class InvalidPurchaseException extends Exception {
        InvalidPurchaseException(String message) {
            super(message);
        }
    }
}
