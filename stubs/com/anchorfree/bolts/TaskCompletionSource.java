/*
 * Stand-in for the maker's fork of Bolts (com.anchorfree.bolts.TaskCompletionSource), which no
 * registry serves. It hands every call on to the served bolts.TaskCompletionSource.
 */
package com.anchorfree.bolts;

public class TaskCompletionSource<TResult> {
    private final bolts.TaskCompletionSource<TResult> source = new bolts.TaskCompletionSource<>();
    private final Task<TResult> task = new Task<>(source.getTask());

    public Task<TResult> getTask() {
        return task;
    }

    public boolean trySetCancelled() {
        return source.trySetCancelled();
    }

    public boolean trySetResult(TResult result) {
        return source.trySetResult(result);
    }

    public boolean trySetError(Exception error) {
        return source.trySetError(error);
    }
}
