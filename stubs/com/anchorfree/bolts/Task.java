/*
 * Stand-in for the maker's fork of Bolts (com.anchorfree.bolts.Task), which no registry serves.
 * It hands every call on to the served bolts.Task of com.parse.bolts:bolts-tasks and holds only
 * the members that this module, its tests and its example call.
 */
package com.anchorfree.bolts;

import java.util.concurrent.Callable;
import java.util.concurrent.Executor;

public class Task<TResult> {
    public static final Executor BACKGROUND_EXECUTOR = bolts.Task.BACKGROUND_EXECUTOR;

    final bolts.Task<TResult> task;

    Task(bolts.Task<TResult> task) {
        this.task = task;
    }

    public static <TResult> Task<TResult> forResult(TResult value) {
        return new Task<>(bolts.Task.forResult(value));
    }

    public static <TResult> Task<TResult> call(Callable<TResult> callable) {
        return new Task<>(bolts.Task.call(callable));
    }

    public static <TResult> Task<TResult> call(Callable<TResult> callable, Executor executor,
                                               CancellationToken ct) {
        return new Task<>(bolts.Task.call(callable, executor, ct == null ? null : ct.token));
    }

    public boolean isCompleted() {
        return task.isCompleted();
    }

    public boolean isCancelled() {
        return task.isCancelled();
    }

    public TResult getResult() {
        return task.getResult();
    }

    public Exception getError() {
        return task.getError();
    }

    public void waitForCompletion() throws InterruptedException {
        task.waitForCompletion();
    }
}
