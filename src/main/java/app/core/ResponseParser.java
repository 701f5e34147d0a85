/*
 * Contract for converting between text and domain objects. It packs lists and webservice requests
 * into strings, and it parses access-token, configuration, list, list-management, location and
 * message responses back into objects. Configuration parsing fills an object supplied by the
 * caller and returns a failure value, and getLastError gives callers a separate failure to query.
 */
package app.core;

import com.milalia.eptt.core.common.Configuration;
import com.milalia.eptt.core.common.List;
import com.milalia.eptt.core.common.ListManagementResponse;
import com.milalia.eptt.core.common.LocationManagerResponse;
import com.milalia.eptt.core.common.MessageManagerResponse;
import com.milalia.eptt.core.common.OauthAccessToken;
import com.milalia.eptt.core.webservice.WebserviceFailureResponse;
import com.milalia.eptt.core.webservice.WebserviceRequest;

public interface ResponseParser {

    WebserviceFailureResponse.Failure getLastError();

    String packListFile(List list);
    String packWebserviceRequest(WebserviceRequest wsrequest);

    OauthAccessToken parseAccessTokenResponse(String response);
    WebserviceFailureResponse.Failure parseConfigurationFile(Configuration config, String data);
    List parseListFile(String listfile, int dateformat);
    ListManagementResponse parseListManagerResponse(String response);
    List parseListResponse(String response, int dateformat);
    LocationManagerResponse parseLocationManagerResponse(String response);
    MessageManagerResponse parseMessageManagerResponse(String response);
}
