/*
 * A streamable message payload that carries one account identifier as a long.
 */
package com.dorvirel.knight.notify.data;

import com.threerings.io.Streamable;

public class NofityEventMessage implements Streamable {
    public long accountId;
}
