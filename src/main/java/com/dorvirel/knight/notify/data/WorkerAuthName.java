/*
 * A Name subtype that passes a client identifier to Name unchanged.
 */
package com.dorvirel.knight.notify.data;

import com.threerings.util.Name;

public class WorkerAuthName extends Name {
    public WorkerAuthName(String clientId) {
        super(clientId);
    }
}
