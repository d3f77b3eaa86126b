package com.dorvirel.knight.notify.data;

import com.dorvirel.knight.notify.client.NotifyService;
import com.threerings.presents.data.InvocationMarshaller;

/**
 * Provides the implementation of the {@link NotifyService} interface
 * that marshalls the arguments and delivers the request to the provider
 * on the server.
 */
public class NotifyMarshaller extends InvocationMarshaller implements NotifyService
{
    /**
     * Method id for paymentNotify. The server side must dispatch the same number.
     */
    public static final int PAYMENT_NOTIFY = 1;
    
    // from interface NotifyService
    @Override
    public void paymentNotify (String passport, int bd)
    {
        // Argument order must match NotifyProvider.paymentNotify after its caller parameter. bd is
        // boxed to an Integer.
        sendRequest(PAYMENT_NOTIFY, new Object[] {
            passport, bd
        });
    }
}
