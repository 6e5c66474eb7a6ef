// Stand-in for the framework the driver plugs into: only what the Parquet driver uses.
package com.renritor.jdbc.base;

/**
 * One column of a table: where it stands, its {@link java.sql.Types} number and type name, how its
 * raw values are read and its {@link java.sql.DatabaseMetaData} nullability.
 */
public record ColumnInfo<T>(
    String catalog,
    String schema,
    String table,
    String name,
    String label,
    int type,
    String typeName,
    ValueReader<T> valueReader,
    int nullable
) {
}
