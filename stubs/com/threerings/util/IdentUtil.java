// Stand-in for an outside class that cannot be had from any served package; it holds only the
// member this project calls.
package com.threerings.util;

import java.net.InetAddress;

public class IdentUtil
{
    /**
     * Returns an identifier of this machine (its host name), or null where none can be had.
     */
    public static String getMachineIdentifier ()
    {
        try {
            return InetAddress.getLocalHost().getHostName();
        } catch (Exception e) {
            return null;
        }
    }
}
