package com.dorvirel.knight.notify.server;

import com.threerings.presents.data.ClientObject;
import com.threerings.presents.server.InvocationProvider;

/**
 * Defines the server-side of the {@link NotifyService}.
 */
public interface NotifyProvider extends InvocationProvider
{
    /**
     * caller is the client object of the requesting session. The other arguments mirror
     * NotifyService.
     */
    public void paymentNotify(ClientObject caller, String passport, int bd);
}
