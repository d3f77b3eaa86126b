/*
 * Ends the session as soon as its connection closes, after the base class has handled the closure.
 */
package com.dorvirel.knight.notify.server;

import com.threerings.presents.server.PresentsSession;

public class WorkerSession extends PresentsSession 
{
    @Override
    protected void sessionConnectionClosed ()
    {
        super.sessionConnectionClosed();
        endSession();
    }
}
