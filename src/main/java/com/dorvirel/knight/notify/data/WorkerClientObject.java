package com.dorvirel.knight.notify.data;

import com.threerings.presents.data.ClientObject;

/**
 * A client object for worker sessions.
 */
public class WorkerClientObject extends ClientObject {
    @Override
    public String toString()
    {
        // The prefix marks worker sessions in log output.
        return "WORKER_CLIENT_OBJECT(" + super.toString() + ")";
    }
}
