/*
 * Two-step file migration contract: count the files, then copy them, each step reporting through a
 * MigrationCallback.
 */
package dkh.repositories;

public interface IMigrationRepository {
    void countFiles(MigrationCallback<Integer> callback);
    void migrateFiles(MigrationCallback<Boolean> callback);
}
