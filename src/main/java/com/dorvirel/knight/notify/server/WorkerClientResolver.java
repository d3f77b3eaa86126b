/*
 * Makes client resolution create a WorkerClientObject, whose toString marks worker sessions, in
 * place of the base resolver's client object.
 */
package com.dorvirel.knight.notify.server;

import com.dorvirel.knight.notify.data.WorkerClientObject;
import com.threerings.presents.data.ClientObject;
import com.threerings.presents.server.ClientResolver;

public class WorkerClientResolver extends ClientResolver {
    @Override
    public ClientObject createClientObject() {
        return new WorkerClientObject();
    }
}
