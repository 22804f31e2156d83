/*
 * An IOException that carries a ConnectionError and, for refused HTTP requests, the status code.
 * None of the constructors here pass a message to the superclass, so getMessage falls back to the
 * error's own message.
 */
package cm.samlac.camerbroker.communication;

import java.io.IOException;

public class ConnectionException extends IOException {

	private static final long serialVersionUID = -8410140690237229138L;
	private ConnectionError error;
	/**
	 * Stays 0 unless the int constructor or setStatusCode sets it, so 0 means no HTTP status was
	 * recorded.
	 */
	private int statusCode;

	public ConnectionException(ConnectionError error) {
		this.error = error;
	}
	@Override
	public String getMessage() {
		String msg = super.getMessage();
		if (msg == null) {
			msg = error.getErrorMessage();
		}
		return msg;
	}
	public ConnectionException(ConnectionError.Type type) {
		error = new ConnectionError(type);
	}
	public ConnectionException(ConnectionError.Type type, String message) {
		error = new ConnectionError(type, message);
	}

	/**
	 * An HTTP status the server refused the request with; the error is a plain ServerError.
	 */
	public ConnectionException(int statusCode) {
		error = new ConnectionError(ConnectionError.Type.ServerError);
		setStatusCode(statusCode);
	}

	public ConnectionError getError() {
		return error;
	}

	public int getStatusCode() {
		return statusCode;
	}

	public void setStatusCode(int statusCode) {
		this.statusCode = statusCode;
	}
}
