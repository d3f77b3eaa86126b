// Stand-in for an outside marker interface that cannot be had from any served package; nothing
// calls a member of it, so it has none.
package com.threerings.presents.net;

/**
 * Marks the credentials of a pseudo-client, a program that logs on as a player.
 */
public interface PseudoCredentials
{
}
