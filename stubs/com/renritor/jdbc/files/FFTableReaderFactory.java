// Stand-in for the framework the driver plugs into: only what the Parquet driver uses.
package com.renritor.jdbc.files;

import com.renritor.jdbc.files.database.FFTable;

import java.io.IOException;

import org.jkiss.code.NotNull;

public interface FFTableReaderFactory<T, P> {

    @NotNull
    FFTableReader<T> createReader(@NotNull FFTable<T, P> table) throws IOException;
}
