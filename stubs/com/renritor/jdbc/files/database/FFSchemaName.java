// Stand-in for the framework the driver plugs into: only what the Parquet driver uses.
package com.renritor.jdbc.files.database;

/**
 * A schema, with the catalog the scanner was given (may be null).
 */
public record FFSchemaName(String catalog, String name) {
}
