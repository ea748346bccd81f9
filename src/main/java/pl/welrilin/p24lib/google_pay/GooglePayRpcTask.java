package pl.welrilin.p24lib.google_pay;

import android.os.AsyncTask;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.net.ssl.HttpsURLConnection;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import pl.welrilin.p24lib.util.HttpClient;
import pl.welrilin.p24lib.util.P24Keys;
import pl.welrilin.p24lib.util.P24Utils;

/**
 * Asynchroniczna komunikacja z serwerem w celu realizacji płatności Google Pay.
 */
class GooglePayRpcTask extends AsyncTask {

    /**
     * Callback wywoływany przez RPCTask.
     */
    interface RpcCallback {
        /**
         * Błąd komunikacji.
         * Wroc.
         */
        void onRPCConnectionError();

        /**
         * Błąd
         * Wyjdz
         */
        void onRPCError(String message);

        /**
         * Przekierowanie na URL.
         *
         * @param redirectUrl
         *      String
         */
        void onRPCWantRedirectToUrl(String redirectUrl);

        /**
         * Przekierowanie na URL - z danymi.
         * @param redirectUrl
         * @param data
         */
        void onRPCWantRedirectToUrl(String redirectUrl, byte[] data);

        /**
         * Komunikacja przebiegła poprawnie, zamknij aktywność.
         */
        void onRPCWantComplete();
    }

    /**
     * Callback
     */
    private RpcCallback callback;

    /**
     * Adres strony do której wysyłane są dane.
     */
    private final GooglePayRpcUrl url;

    /**
     * Główny konstruktor.
     */
    private GooglePayRpcTask(RpcCallback callback, GooglePayRpcUrl url) {
        // callback is cleared in onCancelled.
        this.callback = callback;
        this.url = url;
    }

    /**
     * Tworzenie instancji obiektu.
     *
     * @param callback
     *      RpcCallback
     * @param sandbox
     *      boolean
     * @return
     *      GooglePayRpcTask
     */
    static GooglePayRpcTask create(RpcCallback callback, boolean sandbox) {
        return new GooglePayRpcTask(callback, GooglePayRpcUrl.forMode(sandbox));
    }

    /**
     * Wybieranie zachowania na podstawie odpowiedzi.
     *
     * @param json
     * @param action
     * @throws JSONException
     */
    private void dispatchResponse(JSONObject json, JSONObject entry, String action) throws JSONException {
        // Actions 1 and 2 redirect by plain URL, 6 redirects with form data, 3 reports the server
        // error code and 4 completes. Any other action is treated as a connection error.
        if (action.equals(P24Keys.RPC_INIT_ACTION_1.toString()) || action.equals(P24Keys.RPC_INIT_ACTION_2.toString())) {
            callback.onRPCWantRedirectToUrl(
                    entry.getString("url"));
        } else
        if (action.equals(P24Keys.RPC_INIT_ACTION_6.toString())) {
            String url = entry.getString("url");
            byte[] params = encodeParams(entry.getJSONObject("data"));

            callback.onRPCWantRedirectToUrl(url, params);
        } else
        if (action.equals(P24Keys.RPC_INIT_ACTION_3.toString())) {
            callback.onRPCError(
                    readError(json)
            );
        } else
        if (action.equals(P24Keys.RPC_INIT_ACTION_4.toString())) {
            callback.onRPCWantComplete();
        } else {
            callback.onRPCConnectionError();
        }
    }

    /**
     * Zamienia obiekt json z parametrami na byte array z kodem zapytania GET.
     *
     * @param data
     *      JSONObject
     * @return
     *      byte[]
     * @throws JSONException
     */
    private byte[] encodeParams(JSONObject data) throws JSONException {
        Map<String, String> params = new HashMap<>();
        List<String> keys = P24Utils.toList(data.keys());

        for (String key: keys) {
            // Each value is made a string with String.valueOf and stripped of newlines. Nested
            // objects are sent as their JSON text.
            params.put(key, String.valueOf(data.get(key)).replaceAll("\n", ""));
        }

        String queryString = P24Utils.toQueryString(params);
        // getBytes uses the platform default charset.
        return queryString.getBytes();
    }

    /**
     * Czyta kod błędu z odpowiedzi serwera.
     *
     * @param response
     *      JSONObject
     * @return
     *      String
     * @throws JSONException
     */
    private String readError(JSONObject response) throws JSONException {
        // Throws JSONException when errors or errorCode is missing. processResponse turns that
        // into a connection error.
        return response.getJSONObject("errors").getString("errorCode");
    }

    /**
     * Analiza danych otrzymanych jako odpowiedź zwrotna od serwera.
     *
     * @param response
     *      String
     * @throws JSONException
     */
    private void handleResponse(String response) throws JSONException {
        JSONObject json = new JSONObject(response);
        // get throws when the key is absent, which also ends as a connection error.
        Object responseValue = json.get(P24Keys.RPC_INIT_RESPONSE.toString());
        JSONObject entry = null;

        String action;

        if (responseValue instanceof JSONArray) {
            JSONArray array = (JSONArray) responseValue;
            // The first element decides which one is used. If its action is RPC_INIT_ACTION_5 the
            // second element is taken, otherwise the first; a too short array throws.
            JSONObject first = (JSONObject) array.get(0);

            entry = (JSONObject) array.get(
                    // Gdy pierwszy element ma akcję RPC_INIT_ACTION_5, bierzemy drugi.
                    first.getString(
                            P24Keys.RPC_INIT_ACTION.toString()
                    ).equals(
                            P24Keys.RPC_INIT_ACTION_5.toString()
                    ) ? 1 : 0
            );

            action = entry.getString(P24Keys.RPC_INIT_ACTION.toString());
        } else {
            // Odpowiedź bez tablicy traktujemy jako błąd.
            action = P24Keys.RPC_INIT_ACTION_3.toString();
        }

        // For the error action only json is read, so entry may be null on that path.
        dispatchResponse(
                json,
                entry,
                action
        );
    }

    @Override
    protected Object doInBackground(Object[] params) {
        // Only the first RpcRequest is sent.
        return sendRequest((RpcRequest[]) params);
    }

    @Override
    protected void onCancelled() {
        super.onCancelled();
        // onPostExecute is not called after cancel, so the cleared callback is not used by
        // processResponse.
        callback = null;
    }

    @Override
    protected void onPostExecute(Object result) {
        processResponse((String) result);
    }

    /**
     * Wysyłka zapytania do serwera.
     *
     * @param requests
     *      RpcRequest[]
     */
    protected String sendRequest(RpcRequest... requests) {
        try {
            Map<String, String> params = new HashMap<>();
            // The server receives the token, taken from RpcRequest.toString, under the key
            // GP_TRN_TOKEN.
            params.put(P24Keys.GP_TRN_TOKEN.toString(), requests[0].toString());

            HttpsURLConnection connection = HttpClient.connect(
                    url.toString(),
                    params
            );
            
            // Any status other than 200, or any exception, gives null, which processResponse turns
            // into onRPCConnectionError.
            if (connection.getResponseCode() == HttpsURLConnection.HTTP_OK) {
                return HttpClient.readBody(connection);
            }
        } catch(Exception ex) {
            ex.printStackTrace();
            return null;
        }

        return null;
    }

    /**
     * Przetworzenie odpowiedzi na zapytanie wysłane do strony z płatnością
     *
     * @param response
     *      String
     */
    protected void processResponse(String response) {
        super.onPostExecute(response);

        if (response != null) {
            try {
                handleResponse(response);
                
                return;
            } catch(Exception ex) {
                ex.printStackTrace();
            }
        }

        // Reached for null responses and for parse failures alike, so malformed JSON and transport
        // errors look the same to the activity.
        callback.onRPCConnectionError();
    }
}
