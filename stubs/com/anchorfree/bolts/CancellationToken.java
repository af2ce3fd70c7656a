/*
 * Stand-in for the maker's fork of Bolts (com.anchorfree.bolts.CancellationToken), which no
 * registry serves. It hands every call on to the served bolts.CancellationToken.
 */
package com.anchorfree.bolts;

public class CancellationToken {
    final bolts.CancellationToken token;

    CancellationToken(bolts.CancellationToken token) {
        this.token = token;
    }

    public void register(Runnable action) {
        token.register(action);
    }
}
