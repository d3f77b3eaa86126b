/*
 * Writes credential and message objects through the Threerings object streams and reads them back,
 * checking that the class and field values survive the trip.
 */
package com.dorvirel.knight.data;

import static org.junit.Assert.*;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

import org.junit.Test;

import com.dorvirel.knight.notify.data.NofityEventMessage;
import com.threerings.io.ObjectInputStream;
import com.threerings.io.ObjectOutputStream;
import com.threerings.util.Name;

public class StreamingTest
{
    @SuppressWarnings("unchecked")
    protected static <T> T roundTrip (T object)
        throws Exception
    {
        ByteArrayOutputStream bout = new ByteArrayOutputStream();
        ObjectOutputStream out = new ObjectOutputStream(bout);
        out.writeObject(object);
        // The stream is flushed before toByteArray, or buffered bytes could be missing from the
        // copy that is read back.
        out.flush();
        return (T)new ObjectInputStream(new ByteArrayInputStream(bout.toByteArray())).readObject();
    }

    @Test
    public void credentialsAndMessagesReadBackWithTheirFields ()
        throws Exception
    {
        // The invite property is set only while the credentials are built and is cleared before
        // streaming. The copy still reading friend shows the value travelled in the stream rather
        // than being read from the property again.
        System.setProperty("invite", "friend");
        KnightCredentials creds = new KnightCredentials("sess-1", "bob");
        System.clearProperty("invite");
        KnightCredentials kback = roundTrip(creds);
        assertEquals(KnightCredentials.class, kback.getClass());
        assertEquals(creds.toString(), kback.toString());
        assertEquals("sess-1", kback.sessionId);
        assertEquals("friend", kback.invite);
        assertEquals("", kback.region);

        PseudoPlayerCredentials pcreds =
            new PseudoPlayerCredentials(new Name("payment:test"), "pw", false);
        PseudoPlayerCredentials pback = roundTrip(pcreds);
        assertEquals(pcreds.toString(), pback.toString());
        assertEquals(pcreds.getPassword(), pback.getPassword());

        WorkerCredentials wback = roundTrip(new WorkerCredentials("bureau-1", "shh"));
        assertEquals("bureau-1", wback.clientId);
        // The secret is still checked after the round trip: the matching secret passes and a
        // different one fails.
        assertTrue(wback.areValid("shh"));
        assertFalse(wback.areValid("other"));

        NofityEventMessage msg = new NofityEventMessage();
        // The id is beyond the int range, so equality shows all 64 bits survive.
        msg.accountId = 1234567890123L;
        assertEquals(msg.accountId, roundTrip(msg).accountId);
    }
}
