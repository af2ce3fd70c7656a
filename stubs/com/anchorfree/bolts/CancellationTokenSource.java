/*
 * Stand-in for the maker's fork of Bolts (com.anchorfree.bolts.CancellationTokenSource), which
 * no registry serves: it makes and cancels tokens through the served bolts.CancellationTokenSource.
 */
package com.anchorfree.bolts;

public class CancellationTokenSource {
    private final bolts.CancellationTokenSource source = new bolts.CancellationTokenSource();

    public CancellationToken getToken() {
        return new CancellationToken(source.getToken());
    }

    public void cancel() {
        source.cancel();
    }
}
