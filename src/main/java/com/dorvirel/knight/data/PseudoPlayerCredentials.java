package com.dorvirel.knight.data;

import com.threerings.presents.net.PseudoCredentials;
import com.threerings.util.Name;

/**
 * Contains the credentials used to authenticate a pseudo-client with the server.
 */
public class PseudoPlayerCredentials extends KnightCredentials implements PseudoCredentials 
{
    /**
     * Constructs a credentials with the supplied username and password
     * (which will be encrypted unless already encrypted).
     */
    public PseudoPlayerCredentials (Name username, String password, boolean doNotEncrypt) {
        super(username, password, doNotEncrypt);
        // Leaves region empty rather than null, as the superclass constructor does.
        region = "";
    }
}
