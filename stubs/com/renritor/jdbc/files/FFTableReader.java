// Stand-in for the framework the driver plugs into: only what the Parquet driver uses.
package com.renritor.jdbc.files;

import java.io.Closeable;
import java.io.IOException;

/**
 * Reads the rows of a table one at a time.
 */
public interface FFTableReader<T> extends Closeable {

    /**
     * @return the next row, one raw value a column, or null after the last row
     */
    T[] readRow() throws IOException;

    boolean isClosed();
}
