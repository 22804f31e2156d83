/*
 * Performs HTTP GETs through one lazily built Apache HttpClient that is shared by every call on
 * the instance. The three public GET methods differ only in their response handler, which returns
 * the raw text, a JSONObject or a JSONArray. Each handler reads the body as UTF-8 and reports a
 * read failure as a NetworkError ConnectionException, but each treats error statuses and empty
 * bodies in its own way. dispose shuts the client down, and the next request builds a new one.
 */
package cm.samlac.camerbroker.communication;

import android.os.AsyncTask;
import android.util.Log;

import cm.samlac.camerbroker.CamerBroker;
import cm.samlac.camerbroker.R;

import java.io.IOException;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.StatusLine;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.ResponseHandler;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.scheme.SocketFactory;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class InternetConnector {
	/**
	 * volatile so that the double-checked locking in getClient publishes a fully built client to
	 * other threads.
	 */
	private volatile HttpClient client;
	
    /**
     * 30 seconds, applied as the connection timeout only.
     */
    private final int connectionTimeout = 30 * 1000;
	private final HttpVersion httpVersion = HttpVersion.HTTP_1_1;
	private final String contentCharset = "UTF-8";
	private final int port = 80;
	private final SocketFactory plainFactory = PlainSocketFactory.getSocketFactory();

	private final int sslPort = 443;
	private final SocketFactory sslFactory = SSLSocketFactory.getSocketFactory();
	public String doGet(String url) throws IOException{
	    HttpGet httpGet = new HttpGet(url);
	    httpGet.addHeader("Accept-Charset", "UTF-8");

	    return getClient().execute(httpGet, new InternetResponseHandler());
	}
	public JSONObject doGetJson(String url) throws IOException {
		HttpGet httpGet = new HttpGet(url);
		httpGet.addHeader("Accept", "application/json");
		httpGet.addHeader("Accept-Charset", "UTF-8");

		return getClient().execute(httpGet, new InternetResponseHandlerJson());
	}
    private HttpClient getClient() {
        // The first check skips locking once the client exists. The second check, made under the
        // lock, stops two threads from each building a client.
        if (client == null) {
            synchronized (this) {
                if (client == null) {
                    final HttpParams params = new BasicHttpParams();
                    HttpConnectionParams.setConnectionTimeout(params, connectionTimeout);
                    HttpProtocolParams.setVersion(params, httpVersion);
                    HttpProtocolParams.setContentCharset(params, contentCharset);

                    final SchemeRegistry schemeRegistry = new SchemeRegistry();
                    schemeRegistry.register(new Scheme("http", plainFactory, port));
                    schemeRegistry.register(new Scheme("https", sslFactory, sslPort));
                    // The thread-safe connection manager lets concurrent requests share this
                    // single client.
                    final ClientConnectionManager ccm = new ThreadSafeClientConnManager(params, schemeRegistry);
                    client = new DefaultHttpClient(ccm, params);
                }
            }
        }
        return client;
    }
    

    public void dispose() {
        // The field is cleared before the old manager is shut down, so any later getClient call
        // builds a fresh client instead of reusing the closed one.
        final HttpClient temp = client;
        client = null;
        if (temp != null) {
            final ClientConnectionManager manager = temp.getConnectionManager();
            if (manager != null) manager.shutdown();
        }
    }

	public JSONArray doGetJsonArray(String url) throws ClientProtocolException, IOException {
		HttpGet httpGet = new HttpGet(url);
		httpGet.addHeader("Accept", "application/json");
		httpGet.addHeader("Accept-Charset", "UTF-8");

		return getClient().execute(httpGet, new InternetResponseHandlerJsonArray());
	}

	/**
	 * Base for background tasks, with a field in which a subclass can keep the error it met.
	 */
	protected static abstract class AbsAsyncTask<Result> extends AsyncTask<Void, Void, Result> {
		protected ConnectionError error;
	}
	protected static class InternetResponseHandler implements ResponseHandler<String> {

        @Override
        public String handleResponse(HttpResponse response) throws ConnectionException {
        	StatusLine statusLine = response.getStatusLine();
        	HttpEntity entity = response.getEntity();
			String result = null;
			if (entity != null) {
				
				try {
					// The body is read before the status is checked, so a read failure is reported
					// as NetworkError even when the status is an error.
					result = EntityUtils.toString(entity, "UTF-8");
				} catch (IOException e) {
					Log.e("RestService", "Error in rest service");
					throw new ConnectionException(ConnectionError.Type.NetworkError);
				}
			}
			// An error status does not throw here. The body is replaced with the content_error
			// string resource, so callers always receive text for status 300 and above.
			if (statusLine.getStatusCode() >= 300) {
				result=CamerBroker.getAppContext().getString(R.string.content_error);
			}
			return result;
        }

    }

	protected static class InternetResponseHandlerJson implements ResponseHandler<JSONObject> {

		@Override
		public JSONObject handleResponse(HttpResponse response) throws ConnectionException {
			JSONObject json = null;
			StatusLine statusLine = response.getStatusLine();
			HttpEntity entity = response.getEntity();
			String result = null;
			if (entity != null) {

				try {
					result = EntityUtils.toString(entity, "UTF-8");
				} catch (IOException e) {
					Log.e("RestService", "Error in rest service");
					throw new ConnectionException(ConnectionError.Type.NetworkError);
				}
			}
			// Any status of 300 or above, such as 404, becomes a ServerError exception that
			// carries that code.
			if (statusLine.getStatusCode() >= 300) {
				throw new ConnectionException(statusLine.getStatusCode());
			}
			// A missing or empty body with a success status, such as 204, yields the object
			// {"result": true} instead of null.
			if(result == null || "".equals(result)){
				try {
					json = new JSONObject().put("result", true);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}else{
				try {
					json = new JSONObject(result);
				} catch (JSONException e) {
					// The parser's message is kept in the ConnectionError so the cause reaches
					// getMessage.
					throw new ConnectionException(ConnectionError.Type.ServerError, "Malformed JSON reply: " + e.getMessage());
				}
			}		
			return json;
		}

	}
	protected static class InternetResponseHandlerJsonArray implements ResponseHandler<JSONArray> {

		@Override
		public JSONArray handleResponse(HttpResponse response) throws ConnectionException {
			JSONArray json = null;
			StatusLine statusLine = response.getStatusLine();
			HttpEntity entity = response.getEntity();
			String result = null;
			if (entity != null) {

				try {
					result = EntityUtils.toString(entity, "UTF-8");
				} catch (IOException e) {
					Log.e("RestService", "Error in rest service");
					throw new ConnectionException(ConnectionError.Type.NetworkError);
				}
			}
			if (statusLine.getStatusCode() >= 300) {
				// Unlike the object handler, this one builds the exception from the body parsed as
				// a ConnectionError rather than from the status code, so getStatusCode stays 0.
				throw new ConnectionException(ConnectionError.fromJSON(result));
			}

			// A missing or empty body returns null rather than an empty array, which
			// FeedItemLoader treats the same as a failed request.
			if(result != null && !"".equals(result)) {
				try {
					json = new JSONArray(result);
				} catch (JSONException e) {
					throw new ConnectionException(ConnectionError.Type.ServerError, "Malformed JSON reply: " + e.getMessage());
				}
			}
				
			return json;
		}

	}
	
}
