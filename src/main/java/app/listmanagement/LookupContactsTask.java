/*
 * Sends a request for contact info on a list of user ids, carrying a byte token in Base64 form.
 * process() checks no gate and never calls setEnabled. It copies the ids, encodes the token, wraps
 * both in a GetContactInfoRequest with the hex transaction nonce and queues the result as a type
 * 4098 transaction.
 */
package app.listmanagement;

import android.util.Base64;

import app.core.DebugLog;
import app.eventqueue.EventQueue;
import app.transaction.TransactionProcessor;
import com.milalia.eptt.core.common.Helpers;
import com.milalia.eptt.core.webservice.GetContactInfoRequest;
import com.milalia.eptt.core.webservice.WebserviceRequest;

import java.util.ArrayList;

/**
 * User request to look up contact info.
 */
public final class LookupContactsTask extends EventQueue.QueuedEvent {
    public final ListManagerController manager;
    public final ArrayList contactIds;
    public final byte[] token;

    public LookupContactsTask(ListManagerController manager, ArrayList contactIds, byte[] token) {
        this.manager = manager;
        this.contactIds = contactIds;
        this.token = token;
    }

    @Override
    public final void process() {
        DebugLog.debug0(8, "LMv2: lookupContacts");

        // contactIds is a raw ArrayList, and each element is cast to Integer and unboxed. A null
        // element throws NullPointerException, and any other type throws ClassCastException.
        int uidsValues[] = new int[contactIds.size()];
        for (int i=0; i<uidsValues.length; i++) {
            uidsValues[i] = (Integer) contactIds.get(i);
        }

        // NO_WRAP keeps the text on one line, and URL_SAFE uses '-' and '_' in place of '+' and
        // '/'. token must be non-null because its length is logged next.
        String tk = Base64.encodeToString(token, Base64.NO_WRAP | Base64.URL_SAFE);
        DebugLog.debug1(8, "LMv2: token bytes=", token.length);
        GetContactInfoRequest rt = new GetContactInfoRequest(uidsValues, tk);
        WebserviceRequest req = new WebserviceRequest(rt, Helpers.toHexString(manager.contactStore.getTransactionNonce()));
        String val = manager.listManagerApi.packWebserviceRequest(req);

        final TransactionProcessor.Transaction trans = manager.new ListManagerRequest(val);
        trans.type = 4098;
        manager.transport.addTransaction(trans);
    }
}
