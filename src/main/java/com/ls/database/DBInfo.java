package com.ls.database;

import java.util.List;
import java.util.Map;

/**
 * Describes one SQLite database: its file name, schema version, the statements that create its
 * tables and the tasks that bring an older file up to the current version.
 */
public interface DBInfo {

    List<String> getTableCreationQueries();

    int getDatabaseVersion();

    String getDatabaseName();

    /**
     * Task per target version: the task under key N moves a file from version N - 1 to N. May be
     * null when there are none.
     */
    Map<Integer, MigrationTask> getMigrationTasks();
}
