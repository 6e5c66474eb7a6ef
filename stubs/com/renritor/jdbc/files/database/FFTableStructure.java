// Stand-in for the framework the driver plugs into: only what the Parquet driver uses.
package com.renritor.jdbc.files.database;

import com.renritor.jdbc.base.ColumnInfo;

import java.util.List;

public record FFTableStructure<T, P>(List<ColumnInfo<T>> columns, P properties) {
}
