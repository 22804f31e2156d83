package cm.samlac.camerbroker.communication;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * What went wrong with a request: its kind and, when known, the server's own message.
 */
public class ConnectionError {

	public enum Type {
		NetworkError,
		ServerError
	}

	private Type type;
	private String message;

	public ConnectionError(Type type) {
		this(type, null);
	}

	public ConnectionError(Type type, String message) {
		this.type = type;
		this.message = message;
	}

	/**
	 * Reads the server's error body, {"type": ..., "message": ...}. A missing, malformed or
	 * unknown body gives a plain ServerError.
	 */
	public static ConnectionError fromJSON(String body) {
		if (body != null) {
			try {
				JSONObject json = new JSONObject(body);
				return new ConnectionError(Type.valueOf(json.optString("type", Type.ServerError.name())),
						json.has("message") ? json.getString("message") : null);
			} catch (JSONException e) {
			} catch (IllegalArgumentException e) {
			}
		}
		return new ConnectionError(Type.ServerError);
	}

	/**
	 * The server's message, or the kind of error when there is none.
	 */
	public String getErrorMessage() {
		return message != null ? message : type.name();
	}
}
