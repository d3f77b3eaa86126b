package com.dorvirel.knight.notify.client;

import com.threerings.presents.client.InvocationService;

/**
 * Provides all notify services to the client.
 */
public interface NotifyService extends InvocationService
{
    /**
     * Sent to the server as one request carrying passport and bd, in that order.
     */
    public void paymentNotify(String passport, int bd);
}
