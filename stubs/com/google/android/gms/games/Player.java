/*
 * Stand-in for Google Play Games Services, which no registry here serves: only the members this
 * program calls. The clients are reached only after a Google sign-in, which cannot succeed here;
 * they record nothing and ask no server.
 */
package com.google.android.gms.games;

public interface Player {
}
