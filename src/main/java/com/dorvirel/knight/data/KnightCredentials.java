package com.dorvirel.knight.data;

import com.samskivert.servlet.user.UserUtil;
import com.threerings.presents.net.UsernamePasswordCreds;
import com.threerings.util.IdentUtil;
import com.threerings.util.Name;

/**
 * Contains the credentials used to authenticate a client with the server.
 */
public class KnightCredentials extends UsernamePasswordCreds
{
    /** Our machine identifier. */
    public String ident;
    
    /**
     * Set only by the session-id constructor; null otherwise.
     */
    public String sessionId;
    
    /** Read from the "siteId" system property, 0 if unset. */
    public int siteId;
    
    /** Read from the "invite" system property. */
    public String invite;
    
    public String region;

    /** Prefix used to tag Steam users. */
    public static final String STEAM_PREFIX = "steam:";
    
    /**
     * Slightly simpler constructor for when we use a steam ID to auth.
     */
    public KnightCredentials (long steamId) {
        // The username becomes the prefix plus the id, so 42 gives "steam:42", which getSteamId
        // parses back. The null password is sent as an empty string.
        this(new Name(STEAM_PREFIX + steamId), null);
    }
    
    /**
     * Slightly simpler constructor for when we use a session id and username to auth.
     */
    public KnightCredentials (String sessionId, String username) {
        this(new Name(username), null);
        this.sessionId = sessionId;
    }
    
    /**
     * Constructs a credentials with the supplied username and a password that will be encrypted.
     */
    public KnightCredentials (Name username, String password) {
        this(username, password, false);
    }

    /**
     * Constructs a credentials with the supplied username and password
     * (which will be encrypted unless already encrypted).
     */
    public KnightCredentials (Name username, String password, boolean doNotEncrypt) {
        // A null password becomes an empty string unless doNotEncrypt is set, in which case the
        // value passes through unchanged.
        super(username, doNotEncrypt ? password :
            (password == null)?"":UserUtil.encryptPassword(password));
        ident = IdentUtil.getMachineIdentifier();
        // An ident of "S" plus 32 letters, digits, '/' or '+' is kept. Any other non-null ident
        // gets a "C" prefix, and a null one stays null.
        if (ident != null && !ident.matches("S[A-Za-z0-9/+]{32}")) {
            ident = "C" + ident;
        }
        region = "";
        siteId = Integer.getInteger("siteId", 0);
        invite = System.getProperty("invite");
    }

    /**
     * Creates a blank instance for unserialization, etc.
     */
    public KnightCredentials ()
    {
    }

    public boolean hasSteamId() {
        return _username.toString().startsWith(STEAM_PREFIX);
    }
    public long getSteamId() {
        String ustr = _username.toString();
        // Names without the prefix give 0. A non-numeric suffix throws NumberFormatException.
        if (ustr.startsWith(STEAM_PREFIX))
            return Long.parseLong(ustr.substring(STEAM_PREFIX.length()));
        else
            return 0;
    }

    /**
     * Returns the identifier for this machine.
     */
    public String getMachineIdent ()
    {
        return ident;
    }

    // documentation inherited
    @Override
    protected void toString (StringBuilder buf)
    {
        super.toString(buf);
        buf.append(", ident=").append(ident);
    }
}
