// Stand-in for the framework the driver plugs into: only what the Parquet driver uses.
package com.renritor.jdbc.files;

import com.renritor.jdbc.files.database.FFTableStructure;

import java.io.IOException;
import java.io.Reader;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.TreeMap;

import org.jkiss.code.NotNull;
import org.jkiss.utils.Pair;

/**
 * Reads a metadata file: {@link Properties} text whose keys are {@code <table>.<property>}.
 */
public class FFExternalMetadataReader<P> {

    private final FFTablePropertiesParser<P> parser;

    public FFExternalMetadataReader(@NotNull FFTablePropertiesParser<P> parser) {
        this.parser = parser;
    }

    /**
     * @return one entry per table that the file names, in sorted order: the table's name and a
     * structure with no columns and the table's parsed properties
     */
    public <T> List<Pair<String, FFTableStructure<T, P>>> readMetadata(@NotNull Path metadataFile) throws IOException {
        Properties properties = new Properties();
        try (Reader reader = Files.newBufferedReader(metadataFile)) {
            properties.load(reader);
        }
        Map<String, Map<String, String>> tableProperties = new TreeMap<>();
        for (String key : properties.stringPropertyNames()) {
            int dot = key.indexOf('.');
            tableProperties.computeIfAbsent(key.substring(0, dot), table -> new HashMap<>())
                .put(key.substring(dot + 1), properties.getProperty(key));
        }
        List<Pair<String, FFTableStructure<T, P>>> tables = new ArrayList<>();
        tableProperties.forEach((table, values) ->
            tables.add(Pair.of(table, new FFTableStructure<>(List.of(), parser.parseTableProperties(values)))));
        return tables;
    }
}
