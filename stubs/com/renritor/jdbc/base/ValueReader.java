// Stand-in for the framework the driver plugs into: only what the Parquet driver uses.
package com.renritor.jdbc.base;

/**
 * Turns a raw value of a data file into the value its column holds.
 */
@FunctionalInterface
public interface ValueReader<T> {

    Object read(T value);
}
