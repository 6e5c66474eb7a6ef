// Stand-in for the framework the driver plugs into: only what the Parquet driver uses.
package org.jkiss.utils;

/**
 * Two values kept together.
 */
public record Pair<T1, T2>(T1 first, T2 second) {

    public static <T1, T2> Pair<T1, T2> of(T1 first, T2 second) {
        return new Pair<>(first, second);
    }

    public T1 getFirst() {
        return first;
    }

    public T2 getSecond() {
        return second;
    }
}
