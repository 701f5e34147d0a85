package app.listener;

import com.milalia.eptt.core.common.ListManagementResponse;

/**
 * Callbacks for a list management request: a result code, the received list with requested and
 * returned versions, or a failure.
 */
public interface ListManagementListener {
    /**
     * Reports operation success code.
     *
     * @param code Operation success code.
     */
    void onCode(int code);

    /**
     * Reports received list.
     *
     * @param queryVersion      Version requested.
     * @param listVersion       Version returned in the list.
     * @param listEntries       Lista güncelleme girişleri.
     */
    void onListReceived(int queryVersion, int listVersion, ListManagementResponse.LmEntry[] listEntries);

    /**
     * Reports list update error details.
     *
     * @param errorCode         Error identifier.
     * @param details           Additional details of the error.
     */
    void onFailure(int errorCode, String details);

}
