// Stand-in for the framework the driver plugs into: only what the Parquet driver uses.
package com.renritor.jdbc.files;

import com.renritor.jdbc.files.database.FFDatabase;
import com.renritor.jdbc.files.database.FFSchemaName;
import com.renritor.jdbc.files.database.FFTable;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.stream.Stream;

import org.jkiss.code.NotNull;

/**
 * Finds the data files of a folder and the tables they hold.
 */
public class FFDataSourceScanner {

    public enum ScannerMode {
        /**
         * A file in the folder itself is in the default schema, one in a subfolder in the schema
         * named after that subfolder.
         */
        SUBFOLDER_IS_SCHEMA
    }

    private final int maxDepth;
    private final String catalogName;
    private final String defaultSchemaName;
    private final Set<String> fileExtensions;
    private final FFTableScanner<?, ?> tableScanner;

    public FFDataSourceScanner(int maxDepth,
                               String catalogName,
                               @NotNull String defaultSchemaName,
                               @NotNull Set<String> fileExtensions,
                               @NotNull ScannerMode mode,
                               @NotNull FFTableScanner<?, ?> tableScanner) {
        this.maxDepth = maxDepth;
        this.catalogName = catalogName;
        this.defaultSchemaName = defaultSchemaName;
        this.fileExtensions = fileExtensions;
        this.tableScanner = tableScanner;
    }

    /**
     * Walks the folder (or takes the single file) to the scanner's depth, in sorted order.
     */
    public FFDatabase scan(@NotNull Path folder) throws IOException {
        List<FFTable<?, ?>> tables = new ArrayList<>();
        List<Path> files;
        try (Stream<Path> walk = Files.walk(folder, maxDepth)) {
            files = walk.filter(Files::isRegularFile).filter(this::hasDataExtension).sorted().toList();
        }
        for (Path file : files) {
            Path relative = folder.relativize(file);
            String schemaName = relative.getNameCount() > 1 ? relative.getName(0).toString() : defaultSchemaName;
            tables.addAll(tableScanner.scan(new FFSchemaName(catalogName, schemaName), file));
        }
        return new FFDatabase(defaultSchemaName, tables);
    }

    private boolean hasDataExtension(Path file) {
        String fileName = file.getFileName().toString();
        return fileExtensions.contains(fileName.substring(fileName.lastIndexOf('.') + 1));
    }
}
