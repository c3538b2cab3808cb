/*
 * Declares what callers need from an open SQL database: transaction control, compiled statements,
 * queries that return Cursors, raw SQL execution, and its path and attached databases. Because it
 * is Closeable, an instance is released with close().
 */
package app.activation;

import android.database.Cursor;
import android.database.SQLException;
import android.os.Bundle;
import android.util.Pair;

import java.io.Closeable;
import java.util.List;

public interface SqlDatabase extends Closeable {
    void beginTransaction();

    void endTransaction();

    boolean inTransaction();

    void setTransactionSuccessful();

    SqlStatement compileStatement(String sql);

    String getPath();

    boolean isOpen();

    Cursor query(Queries.Query query);

    Cursor rawQuery(String sql);

    List<Pair<String, String>> getAttachedDatabases();

    void execSQL(String sql) throws SQLException;

    final class CryptoHolder extends SqlBase {
    }

    final class FingerprintParams extends SqlBase {
    }

    final class Defaults extends SqlBase {
    }

    final class Extras extends SqlBase {
    }

    final class Params extends SqlBase {
    }

    final class Callbacks extends SqlBase {
    }

    final class MessageKind extends SqlBase {
    }

    /**
     * The static initializer runs once, when the first subclass is initialized, and only
     * constructs a Bundle.
     */
    abstract class SqlBase {

        static {
            new Bundle();
        }
    }
}
