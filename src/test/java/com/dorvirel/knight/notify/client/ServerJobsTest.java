/*
 * Starts a notify client, then the game server in a daemon thread of the same JVM, and checks
 * logon, the payment notification, forced logoff, worker logon with a shared secret and the
 * cleanup of a dropped worker. Tests share state through static fields: the one NotifyClient, a
 * flag set by a task posted before the server existed, and every root logger message collected in
 * _log. Tests may run in any order, so each first waits through loggedOn or await instead of
 * assuming the client is connected. The dropped worker test runs main in a separate JVM.
 */
package com.dorvirel.knight.notify.client;

import static org.junit.Assert.*;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;
import java.util.logging.Handler;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import org.junit.BeforeClass;
import org.junit.Test;

import com.dorvirel.knight.data.WorkerCredentials;
import com.dorvirel.knight.notify.data.WorkerAuthName;
import com.dorvirel.knight.notify.data.WorkerClientObject;
import com.dorvirel.knight.server.KnightServer;
import com.samskivert.util.BasicRunQueue;
import com.threerings.presents.client.Client;
import com.threerings.presents.client.ClientAdapter;
import com.threerings.presents.data.ClientObject;
import com.threerings.presents.dobj.ObjectAccessException;
import com.threerings.presents.server.PresentsServer;

/**
 * Runs the notify client and workers against the game server stand-in, started once for all.
 */
public class ServerJobsTest
{
    protected static final String SECRET = "worker-secret";

    protected static NotifyClient _notify;
    protected static volatile boolean _ranLoggedOn;
    /**
     * The root log handler below fills this list, and the payment test searches it for the
     * server's log line.
     */
    protected static final List<String> _log = new CopyOnWriteArrayList<String>();

    @BeforeClass
    public static void startClientThenServer ()
        throws Exception
    {
        System.setProperty("server", "127.0.0.1");
        // The server reads workerSecret during init, so it is set before the server thread starts.
        System.setProperty("workerSecret", SECRET);
        Logger.getLogger("").addHandler(new Handler() {
            @Override public void publish (LogRecord record) {
                _log.add(record.getMessage());
            }
            @Override public void flush () {}
            @Override public void close () {}
        });

        // the client starts first, with a task posted before there is a server to log on to
        _notify = new NotifyClient();
        _notify.start();
        _notify.postRunnable(new Runnable() {
            public void run () {
                _ranLoggedOn = _notify._client.isLoggedOn();
            }
        });
        // After a second with no server the flag is still false. A later test waits for it to turn
        // true, which happens only if the task runs once the client has logged on.
        Thread.sleep(1000);
        assertFalse(_ranLoggedOn);

        Thread server = new Thread() {
            @Override public void run () {
                KnightServer.main(new String[0]);
            }
        };
        // A daemon thread, so the server does not keep the JVM alive after the tests.
        server.setDaemon(true);
        server.start();
    }

    @Test
    public void clientLogsOnAsThePseudoPlayerWithTheTestGroup ()
    {
        loggedOn();
        assertEquals("payment:test", _notify._client.getClientObject().username.toString());
        assertNotNull(_notify._client.getService(NotifyService.class));
    }

    @Test
    public void paymentNotificationReachesTheServerWithItsValues ()
    {
        loggedOn();
        _notify.paymentNotify("notify-test@mail.example", 1000);
        // The server logs caller, passport and bd in one info line. Matching both its start and
        // its end checks that both values arrived unchanged.
        await("notification logged", () -> _log.stream().anyMatch(m -> m.contains(
            "Payment notify [caller=(payment:test:") &&
            m.endsWith("passport=notify-test@mail.example, bd=1000].")));
    }

    @Test
    public void clientStartedBeforeServerLogsOnAndRunsPostedTask ()
    {
        await("posted task ran once logged on", () -> _ranLoggedOn);
    }

    @Test
    public void shutdownMessageOrFailedSubscriptionLogsOff ()
    {
        loggedOn();
        final int oid = _notify._client.getClientOid();
        // The message is posted from the object manager's thread, where the server's distributed
        // objects are handled.
        PresentsServer.omgr.postRunnable(new Runnable() {
            public void run () {
                PresentsServer.omgr.getObject(oid).postMessage("shutdown");
            }
        });
        await("logged off on shutdown", () -> !_notify._client.isLoggedOn());

        // The same client is brought back on and then logged off a second way, by reporting a
        // failed subscription on its own client object.
        loggedOn();
        _notify.requestFailed(_notify._client.getClientOid(), new ObjectAccessException("gone"));
        await("logged off on failed subscription", () -> !_notify._client.isLoggedOn());
    }

    @Test
    public void workerWithTheSecretGetsAWorkerSession ()
    {
        Client worker = logonWorker("bureau-1", SECRET);
        await("worker logged on", worker::isLoggedOn);
        assertTrue(worker.getClientObject() instanceof WorkerClientObject);
        ClientObject clobj = (ClientObject)PresentsServer.omgr.getObject(worker.getClientOid());
        assertTrue(clobj instanceof WorkerClientObject);
        assertTrue(clobj.username instanceof WorkerAuthName);

        // A one-element array lets the anonymous observer hand the failure cause back to the
        // polling test.
        final Exception[] failure = new Exception[1];
        Client intruder = logonWorker("bureau-2", "wrong");
        intruder.addClientObserver(new ClientAdapter() {
            @Override public void clientFailedToLogon (Client client, Exception cause) {
                failure[0] = cause;
            }
        });
        await("wrong secret refused", () -> failure[0] != null);
        assertFalse(intruder.isLoggedOn());
    }

    @Test
    public void droppedWorkerSessionEndsAtOnce ()
        throws Exception
    {
        loggedOn(); // the server is up
        // Launches this class's main in a child JVM with the same classpath. Its stderr is
        // discarded, and its first stdout line is the worker's oid.
        Process proc = new ProcessBuilder(
            System.getProperty("java.home") + File.separator + "bin" + File.separator + "java",
            "-cp", System.getProperty("java.class.path"), "-Dserver=127.0.0.1",
            ServerJobsTest.class.getName()).redirectError(ProcessBuilder.Redirect.DISCARD).start();
        try {
            final int oid = Integer.parseInt(
                new BufferedReader(new InputStreamReader(proc.getInputStream())).readLine());
            assertTrue(PresentsServer.omgr.getObject(oid) instanceof WorkerClientObject);
            // Killing the child drops the connection without a logoff, so the server has to remove
            // the worker's object on its own within the await deadline.
            proc.destroyForcibly().waitFor();
            await("worker session ended", () -> PresentsServer.omgr.getObject(oid) == null);
        } finally {
            // Runs again in case an assertion failed before the kill, so the child does not
            // outlive the test.
            proc.destroyForcibly();
        }
    }

    /**
     * Logs a worker on and prints its client oid, for the dropped worker test to kill.
     */
    public static void main (String[] args)
        throws Exception
    {
        Client worker = logonWorker("bureau-3", SECRET);
        while (!worker.isLoggedOn()) {
            Thread.sleep(50);
        }
        System.out.println(worker.getClientOid());
        // The child stays logged on until it is killed, and exits by itself after a minute if the
        // parent never kills it.
        Thread.sleep(60 * 1000L);
        System.exit(0);
    }

    protected static Client logonWorker (String bureauId, String secret)
    {
        // Each worker gets its own daemon run queue, so client event dispatch does not keep a JVM
        // alive.
        BasicRunQueue rqueue = new BasicRunQueue();
        rqueue.setDaemon(true);
        rqueue.start();
        Client client = new Client(new WorkerCredentials(bureauId, secret), rqueue);
        client.setServer(System.getProperty("server"), Client.DEFAULT_SERVER_PORTS);
        client.logon();
        return client;
    }

    /** Waits for the notify client to be logged on, waking its queue so that it retries. */
    protected static void loggedOn ()
    {
        if (!_notify._client.isLoggedOn()) {
            _notify.postRunnable(new Runnable() {
                public void run () {}
            });
        }
        await("notify client logged on", _notify._client::isLoggedOn);
    }

    protected static void await (String what, BooleanSupplier condition)
    {
        // Polls every 50 ms for up to 15 seconds and fails with the given description once the
        // deadline passes. Interrupts are ignored and polling continues.
        long deadline = System.currentTimeMillis() + 15000L;
        while (!condition.getAsBoolean()) {
            assertTrue(what, System.currentTimeMillis() < deadline);
            try {
                Thread.sleep(50);
            } catch (InterruptedException ie) {
            }
        }
    }
}
