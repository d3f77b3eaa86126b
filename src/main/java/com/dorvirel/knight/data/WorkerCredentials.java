/*
 * Carries a bureau identifier and shared secret, passed unchanged to ServiceCreds; the no-argument
 * constructor serves unserialization.
 */
package com.dorvirel.knight.data;

import com.threerings.presents.net.ServiceCreds;

public class WorkerCredentials extends ServiceCreds {
    public WorkerCredentials(String bureauId, String sharedSecret) {
        super(bureauId, sharedSecret);
    }

    /**
     * Used when unserializing an instance.
     */
    public WorkerCredentials ()
    {
    }
}
