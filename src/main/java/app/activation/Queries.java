package app.activation;

/**
 * Queries run through SqlDatabase.query.
 */
final class Queries {
    private Queries() {
    }

    interface Query {
    }
}
