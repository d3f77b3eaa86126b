/*
 * Checks how KnightCredentials fills its fields when it is built: password encryption, a Steam id
 * carried in the username, the session id, the machine ident, and the site id and invite taken
 * from system properties. The ident test swaps IdentUtil's static method for a Mockito static
 * mock, so each construction sees a chosen identifier.
 */
package com.dorvirel.knight.data;

import static org.junit.Assert.*;

import org.junit.Test;
import org.mockito.MockedStatic;
import org.mockito.Mockito;

import com.samskivert.servlet.user.UserUtil;
import com.threerings.util.IdentUtil;
import com.threerings.util.Name;

public class KnightCredentialsTest
{
    @Test
    public void passwordIsEncryptedUnlessToldNot ()
    {
        assertEquals(UserUtil.encryptPassword("secret"),
            new KnightCredentials(new Name("bob"), "secret").getPassword());
        // With encryption on, a null password becomes an empty string. With the third argument
        // true, the password is kept as given, null included.
        assertEquals("", new KnightCredentials(new Name("bob"), null).getPassword());
        assertEquals("secret", new KnightCredentials(new Name("bob"), "secret", true).getPassword());
        assertNull(new KnightCredentials(new Name("bob"), null, true).getPassword());
    }

    @Test
    public void steamIdRoundTripsThroughTheUsername ()
    {
        // The Steam constructor stores the id as the username with a steam: prefix and an empty
        // password, and getSteamId parses the id back out of the name.
        KnightCredentials creds = new KnightCredentials(42L);
        assertEquals("steam:42", creds.getUsername().toString());
        assertTrue(creds.hasSteamId());
        assertEquals(42L, creds.getSteamId());
        assertEquals("", creds.getPassword());

        KnightCredentials plain = new KnightCredentials(new Name("bob"), "pw");
        assertFalse(plain.hasSteamId());
        // Without the prefix, getSteamId answers 0. A prefixed name with a non-numeric tail throws
        // NumberFormatException instead of returning 0.
        assertEquals(0L, plain.getSteamId());
        try {
            new KnightCredentials(new Name("steam:bob"), "pw").getSteamId();
            fail("a non-numeric Steam id must not parse");
        } catch (NumberFormatException expected) {
        }
    }

    @Test
    public void sessionIdAndUsername ()
    {
        KnightCredentials creds = new KnightCredentials("sess-1", "bob");
        assertEquals("sess-1", creds.sessionId);
        assertEquals("bob", creds.getUsername().toString());
        assertNull(new KnightCredentials(new Name("bob"), "pw").sessionId);
    }

    @Test
    public void machineIdentRule ()
    {
        // A 33-character identifier that starts with S is kept unchanged. The short S123 comes
        // back with a C in front, and a null identifier leaves ident null.
        String server = "S" + "abcdefghijklmnopqrstuvwxyz0123/+";
        // The static mock lasts only inside this try block, so later tests see the real IdentUtil
        // again.
        try (MockedStatic<IdentUtil> ident = Mockito.mockStatic(IdentUtil.class)) {
            ident.when(IdentUtil::getMachineIdentifier).thenReturn(server);
            assertEquals(server, new KnightCredentials(new Name("bob"), "pw").ident);
            ident.when(IdentUtil::getMachineIdentifier).thenReturn("S123");
            KnightCredentials creds = new KnightCredentials(new Name("bob"), "pw");
            assertEquals("CS123", creds.getMachineIdent());
            assertTrue(creds.toString().contains("ident=CS123"));
            ident.when(IdentUtil::getMachineIdentifier).thenReturn(null);
            assertNull(new KnightCredentials(new Name("bob"), "pw").ident);
        }
    }

    @Test
    public void siteIdAndInviteComeFromSystemProperties ()
    {
        // With no siteId property the field stays 0. The finally block clears both properties so
        // that other tests in the same JVM start without them.
        assertEquals(0, new KnightCredentials(new Name("bob"), "pw").siteId);
        System.setProperty("siteId", "7");
        System.setProperty("invite", "friend");
        try {
            KnightCredentials creds = new KnightCredentials(new Name("bob"), "pw");
            assertEquals(7, creds.siteId);
            assertEquals("friend", creds.invite);
        } finally {
            System.clearProperty("siteId");
            System.clearProperty("invite");
        }
    }
}
