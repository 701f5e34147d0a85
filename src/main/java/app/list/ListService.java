package app.list;

import app.location.PacketProtocol;

/**
 * The list rows the signalling connection delivers (ListComplete, ListRowBundle and the rows of an
 * adhoc call's list sync) go to its list handler through ListSink.
 */
public interface ListService {

    interface ListSink {
        void onListComplete(int seq, int listUid);

        void onListRowBundle(int seq, PacketProtocol.ListRows.ListRow[] rows);

        void onAdhocListRows(PacketProtocol.ListRows.ListRow[] rows);
    }
}
