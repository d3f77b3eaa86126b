/*
 * Runs a test client that logs on to a Presents server with pseudo-player credentials and sends
 * payment notifications through NotifyService. start() spawns the run-queue thread. That thread
 * calls willStart, which builds the Client on a separate run queue and begins logon, and then
 * loops in iterate, logging on again whenever the session drops. The session callbacks subscribe
 * to the client object and log off when that subscription fails or a "shutdown" message arrives.
 * main polls the shared _client until it exists and is logged on, and only then calls
 * paymentNotify.
 */
package com.dorvirel.knight.notify.client;

import com.dorvirel.knight.data.PseudoPlayerCredentials;
import com.samskivert.Log;
import com.samskivert.util.BasicRunQueue;
import com.threerings.presents.client.Client;
import com.threerings.presents.client.SessionObserver;
import com.threerings.presents.data.ClientObject;
import com.threerings.presents.dobj.DEvent;
import com.threerings.presents.dobj.EventListener;
import com.threerings.presents.dobj.MessageEvent;
import com.threerings.presents.dobj.ObjectAccessException;
import com.threerings.presents.dobj.Subscriber;
import com.threerings.util.Name;

public class NotifyClient extends BasicRunQueue
    implements SessionObserver, EventListener, NotifyService, Subscriber<ClientObject>
{
    /**
     * Volatile because willStart assigns it on the queue thread while main polls it from another
     * thread.
     */
    protected volatile Client _client;
    
    public void setClient (Client client) {
        _client = client;
    }
    
    // documentation inherited from interface SessionObserver
    public void clientWillLogon (Client client) {
        // Added before logon so the service group "test" is part of what the client asks the
        // server for at logon.
        client.addServiceGroup("test");
    }

    // documentation inherited from interface SessionObserver
    public void clientDidLogon (Client client) {
        Log.log.info("Client did logon [client=" + client + "].");
        // Checks right after logon that NotifyService was supplied, rather than waiting until the
        // first paymentNotify call.
        client.requireService(NotifyService.class);
        // Subscribing with this as the Subscriber leads to either objectAvailable, which attaches
        // the event listener, or requestFailed, which ends the session.
        client.getDObjectManager().subscribeToObject(client.getClientOid(), this);
    }

    // documentation inherited from interface SessionObserver
    public void clientObjectDidChange (Client client) {
        Log.log.info("Client object did change [client=" + client + "].");
    }

    // documentation inherited from interface Subscriber
    @Override
    public void objectAvailable (ClientObject object) {
        object.addListener(this);
        Log.log.info("Object available: " + object);
    }

    // documentation inherited from interface SessionObserver
    public void clientDidLogoff (Client client) {
        Log.log.info("Client did logoff [client=" + client + "].");
    }

    // documentation inherited from interface
    public void requestFailed (int oid, ObjectAccessException cause) {
        Log.log.info("Object unavailable [oid=" + oid + ", reason=" + cause + "].");
        // Without its client object the session cannot receive events, so it is dropped.
        _client.logoff(true);
    }
    
    // documentation inherited from interface EventListener
    public void eventReceived (DEvent event) {
        Log.log.info("Got event [event=" + event + "].");
        if (event instanceof MessageEvent) {
            // Only a message event named "shutdown" ends the session; all other events are only
            // logged.
            if (((MessageEvent)event).getName().equals("shutdown"))
                _client.logoff(true);
        }
    }
    
    // documentation inherited from interface
    public void requestFailed (String reason) {
        Log.log.info("Urk! Request failed [reason=" + reason + "].");
    }

    @Override
    protected void willStart ()
    {
        // Runs on the queue thread once, before the first iterate.
        super.willStart();

        // create client credentials
        PseudoPlayerCredentials creds = new PseudoPlayerCredentials(new Name("payment:test"), "PASSWORD_PLACEHOLDER", false);

        // The client gets its own run queue, started on a thread of its own, so willStart returns
        // and iterate runs.
        BasicRunQueue rqueue = new BasicRunQueue();
        // The client gets its own queue because this queue's thread is busy in iterate and cannot
        // dispatch client callbacks.
        Client client = new Client(creds, rqueue);
        
        setClient(client);
        
        client.addClientObserver(this);

        // The host comes from the "server" system property, falling back to the literal default,
        // and the client uses the standard Presents ports.
        client.setServer(System.getProperty("server", "192.168.3.201"), Client.DEFAULT_SERVER_PORTS);
        
        client.logon();
        
        rqueue.start();
    }
    
    @Override
    protected void iterate ()
    {
        // Reconnect loop: while logged off it sleeps 3 seconds, retries logon if still needed, and
        // ignores interrupts.
        while (!_client.isLoggedOn()) {
            try {
                Thread.sleep(3000);
            } catch (InterruptedException ie) {}
            if (!_client.isLoggedOn())
                _client.logon();
        }
        
        // Takes the next posted runnable only once the session is up.
        Runnable r = _queue.get();
        try {
            r.run();
        } catch (Throwable t) {
            Log.log.warning("Runnable posted to RunQueue barfed.", t);
            // stick the offender back on the queue, so that the next time
            // we wake up we'll start over and run all tasks including the
            // one that failed
            _queue.prepend(r);
        }
    }

    public static void main (String[] args)
    {
        final NotifyClient tclient = new NotifyClient();
        
        tclient.start();
        try {
            Thread.sleep(3000);
        } catch (InterruptedException ie) {}
        
        // Waits for willStart to assign the client, then for logon, checking every 3 seconds.
        while (tclient._client == null) {
            try {
                Thread.sleep(3000);
            } catch (InterruptedException ie) {}
        }
        
        while(!tclient._client.isLoggedOn()) {
            try {
                Thread.sleep(3000);
            } catch (InterruptedException ie) {}
        }
        
        // Sends the first notification with a test passport and an amount of 1000.
        tclient.paymentNotify("notify-test@mail.example", 1000);
        Thread thread = new Thread() {
            @Override
            public void run() {
                while (!tclient._client.isLoggedOn()) {
                    tclient.paymentNotify("notify-test@mail.example", 1000);
                }
            }
        };
        
        thread.start();

        try {
            // Keeps main alive until the queue thread ends.
            tclient.join();
        } catch (InterruptedException ie) {
        }
    }

    @Override
    public void paymentNotify(String passport, int bd) {
        // The service is looked up from the logged-on client on each call.
        NotifyService service = _client.requireService(NotifyService.class);
        service.paymentNotify(passport, bd);
    }

}
