package app.activation;

/**
 * A statement compiled by SqlDatabase.compileStatement.
 */
interface SqlStatement {
}
