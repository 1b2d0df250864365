/*
 * Receives a typed final result, plus integer progress counts sent while the work runs.
 */
package dkh.repositories;

public interface MigrationCallback<T> {
    void onComplete(T result);
    void onUpdate(int progress);
}
