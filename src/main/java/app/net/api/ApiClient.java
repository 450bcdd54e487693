/*
 * Sends signed POST requests to a remote API and acts on the JSON replies. callMethod builds a URL
 * that carries the API id, method name, a random number and a hash of these plus the API secret,
 * posts any form parameters, and passes the first line of the reply to handleResponse.
 * handleResponse checks the reply's error code and handles only ping, pong and
 * detect_server_by_driver_code; the last one stores server settings and then starts a login call.
 * Configuration, settings, counters and the dialog context are all shared through static fields of
 * VarApplication.
 */
package app.net.api;

import util.DialogUtil;
import util.SignatureUtil;

import android.os.StrictMode;

import doncode.taxidriver.main.VarApplication;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

public abstract class ApiClient {

    public static void callMethod(String method, List<NameValuePair> entity) {
        // Allowing all operations on the calling thread lets the request below run synchronously,
        // including when called from the main thread.
        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
        StrictMode.setThreadPolicy(policy);

        // The value lies in 0..999999 and is placed both in the hashed string and in the URL, so
        // the server can rebuild the same string and compare signatures.
        String random = String.valueOf(new SecureRandom().nextInt(1000000));
        // Request signature: hash of the call parameters followed by the API secret
        String sig = SignatureUtil.hash("api_id=" + VarApplication.apiId + "method=" + method + "random=" + random + VarApplication.apiSecret);
        // Every hashed value except the secret is sent as a path segment, so for method "ping" the
        // path is /api/method/ping/api_id/<id>/random/<n>/sig/<hash>.
        String url = "https://" + VarApplication.apiHost + "/api/method/" + method + "/api_id/" + VarApplication.apiId + "/random/" + random + "/sig/" + sig;
        VarApplication.log("DCU API: " + url);

        if (entity != null) {
            VarApplication.log(entity.toString());
        }

        try {
            // The count goes up before the request is sent, so requests that later fail are
            // counted too.
            VarApplication.requestCount++;

            HttpClient httpClient = new DefaultHttpClient();
            HttpPost httpPost = new HttpPost(url);

            if (entity != null) {
                httpPost.setEntity(new UrlEncodedFormEntity(entity, "UTF-8"));
            }

            HttpResponse response = httpClient.execute(httpPost);
            BufferedReader reader = new BufferedReader(new InputStreamReader(response.getEntity().getContent(), "UTF-8"));
            // Only the first line of the body is kept, so a reply spread over several lines
            // reaches the parser cut short and ends in the JSON error dialog.
            String json = reader.readLine();
            reader.close();
            httpClient.getConnectionManager().shutdown();

            // readLine returns null for an empty body, and the HTTP status code is shown instead.
            if (json != null) {
                handleResponse(json, method);
            } else {
                DialogUtil.showError(VarApplication.context, "Ошибка StatusCode: " + response.getStatusLine().getStatusCode(), method);
            }
        } catch (Exception e) {
            // Network and I/O failures are only printed here, with no dialog and no error count.
            e.printStackTrace();
        }
    }

    private static void handleResponse(String json, String method) {
        try {
            VarApplication.log("---method: " + method + " parse_json: " + json);
            JSONObject jsonObject = new JSONObject(json);
            // getInt throws when "error" is missing, which sends control to the catch block below.
            VarApplication.log("DCU GET REMOTE CODE: " + jsonObject.getInt("error"));

            if (jsonObject.getInt("error") == 0) {
                // A successful reply must contain a "response" object even for ping, or the catch
                // block reports a JSON error.
                JSONObject result = jsonObject.getJSONObject("response");

                // Methods other than the cases below succeed silently, with nothing stored.
                switch (method) {
                    case "ping":
                    case "pong":
                        VarApplication.settings.putString("api_ping", "1");
                        DialogUtil.showMessage(VarApplication.context, "OK");
                        break;
                    case "detect_server_by_driver_code":
                        JSONArray servers = result.getJSONArray("server");

                        // Every server writes the same settings keys, so with several servers the
                        // last one's values remain, while login is still called once per server.
                        for (int i = 0; i < servers.length(); i++) {
                            JSONObject server = servers.getJSONObject(i);

                            VarApplication.settings.putString("city_id", server.getString("city_id"));
                            VarApplication.settings.putString("city_name", server.getString("city_name"));
                            VarApplication.settings.putString("currency", server.getString("currency"));
                            VarApplication.settings.putString("host", server.getString("host"));
                            VarApplication.settings.putString("port", server.getString("port"));
                            VarApplication.settings.putString("mob_port", server.getString("mob_port"));
                            VarApplication.settings.putString("key", server.getString("key"));
                            VarApplication.settings.putString("driver_client_key", server.getString("driver_client_key"));
                            // client_key is given the same value as driver_client_key.
                            VarApplication.settings.putString("client_key", server.getString("driver_client_key"));
                            VarApplication.settings.putString("city_la", server.getString("la"));
                            VarApplication.settings.putString("city_lo", server.getString("lo"));
                            VarApplication.settings.putString("city_zoom", server.getString("zoom"));
                            VarApplication.settings.putString("taxi_name", server.getString("taxi_name"));
                            VarApplication.settings.putString("prefix", server.getString("phone_prefix"));
                            VarApplication.settings.putString("tile_server", server.getString("tile_server"));
                            VarApplication.settings.putString("car", "1");
                            VarApplication.settings.putString("account_title", server.getString("taxi_name"));

                            List<NameValuePair> params = new ArrayList<>(2);
                            params.add(new BasicNameValuePair("client_key", VarApplication.settings.getString("driver_client_key", "")));
                            params.add(new BasicNameValuePair("city_id", VarApplication.settings.getString("city_id", "")));
                            // The token is read from settings and not set in this method; an empty
                            // string is sent if none is stored.
                            params.add(new BasicNameValuePair("token", VarApplication.settings.getString("token", "")));

                            ApiMethods.call("login", params);
                        }
                        break;
                }
            } else {
                // Only errors reported by the server raise errorCount; parse failures in the catch
                // block do not.
                VarApplication.errorCount++;
                VarApplication.logError("Ошибка DCU " + jsonObject.getInt("error") + " " + jsonObject.getString("error_msg"));
                DialogUtil.showError(VarApplication.context, "Ошибка " + jsonObject.getInt("error") + " " + jsonObject.getString("error_msg"), method);
            }
        } catch (Exception e) {
            // Any missing field or malformed reply lands here, and the whole raw reply is logged
            // and shown to the user.
            e.printStackTrace();
            VarApplication.logError("Ошибка DCU разбора JSON: " + json);
            DialogUtil.showError(VarApplication.context, "Ошибка JSON: " + json, method);
        }
    }
}
