package com.renritor.jdbc.parquet;

import java.io.IOException;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import sqlline.SqlLine;

/**
 * Starts sqlline with the driver loaded on the folder that the first argument names; the other
 * arguments go to sqlline as they are.
 */
public final class SqlLineStart {

    private SqlLineStart() {
    }

    static String[] sqlLineArguments(String[] args) {
        List<String> arguments = new ArrayList<>(List.of(
            "-d", ParquetJdbcDriver.class.getName(),
            "-u", ParquetJdbcDriver.DRIVER_PREFIX + Path.of(args[0]).toAbsolutePath(),
            "-n", "",
            "-p", ""
        ));
        arguments.addAll(Arrays.asList(args).subList(1, args.length));
        return arguments.toArray(String[]::new);
    }

    public static void main(String[] args) throws IOException {
        SqlLine.main(sqlLineArguments(args));
    }
}
