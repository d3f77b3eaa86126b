// Stand-in for the game server, which is not part of this project: it serves the notify client's
// payment notifications and lets workers log on, and does nothing more.
package com.dorvirel.knight.server;

import com.dorvirel.knight.data.WorkerCredentials;
import com.dorvirel.knight.notify.data.NotifyMarshaller;
import com.dorvirel.knight.notify.data.WorkerAuthName;
import com.dorvirel.knight.notify.server.NotifyProvider;
import com.dorvirel.knight.notify.server.WorkerClientResolver;
import com.dorvirel.knight.notify.server.WorkerSession;
import com.google.inject.Injector;
import com.samskivert.Log;
import com.threerings.presents.data.ClientObject;
import com.threerings.presents.server.PresentsServer;
import com.threerings.presents.server.ServiceAuthenticator;
import com.threerings.presents.server.SessionFactory;

public class KnightServer extends PresentsServer
    implements NotifyProvider
{
    public static void main (String[] args)
    {
        runServer(new PresentsModule(), new PresentsServerModule(KnightServer.class));
    }

    @Override
    public void init (Injector injector)
        throws Exception
    {
        super.init(injector);
        _invmgr.registerProvider(this, NotifyMarshaller.class, "test");

        // workers log on with the shared secret of the "workerSecret" setting; without it, none
        final String secret = System.getProperty("workerSecret");
        _conmgr.addChainedAuthenticator(new ServiceAuthenticator<WorkerCredentials>(
            WorkerCredentials.class, WorkerAuthName.class) {
            @Override protected boolean areValid (WorkerCredentials creds) {
                return secret != null && creds.areValid(secret);
            }
        });
        _clmgr.addSessionFactory(SessionFactory.newSessionFactory(WorkerCredentials.class,
            WorkerSession.class, WorkerAuthName.class, WorkerClientResolver.class));
    }

    // documentation inherited from interface NotifyProvider
    public void paymentNotify (ClientObject caller, String passport, int bd)
    {
        Log.log.info("Payment notify [caller=" + caller.who() + ", passport=" + passport +
            ", bd=" + bd + "].");
    }
}
