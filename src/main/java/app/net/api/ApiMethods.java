/*
 * Passes an API method name and its form parameters straight to the inherited callMethod.
 */
package app.net.api;

import java.util.List;

import org.apache.http.NameValuePair;

public class ApiMethods extends ApiClient {

    public static void call(String method, List<NameValuePair> params) {
        callMethod(method, params);
    }
}
