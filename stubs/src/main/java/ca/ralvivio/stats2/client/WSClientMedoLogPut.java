package ca.ralvivio.stats2.client;

import ca.ralvivio.stats2.MedoLogApp;

import java.io.IOException;
import java.io.ObjectOutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Stand-in for the stats web service client: sends a log record to the server by an HTTP PUT of its
 * Java serialization, with the provider and password as request headers.
 */
public class WSClientMedoLogPut {

	private final String serverUrl;

	private WSClientMedoLogPut(String serverUrl) {
		this.serverUrl = serverUrl;
	}

	public static WSClientMedoLogPut getInstance(String serverUrl) {
		return new WSClientMedoLogPut(serverUrl);
	}

	/**
	 * @return TRUE when the server answers 2xx, FALSE otherwise
	 */
	public Boolean addMedoLogProvApp(int provider, String password, MedoLogApp log) throws IOException {
		HttpURLConnection connection = (HttpURLConnection) new URL(serverUrl).openConnection();
		try {
			connection.setRequestMethod("PUT");
			connection.setDoOutput(true);
			connection.setConnectTimeout(10000);
			connection.setReadTimeout(10000);
			connection.setRequestProperty("Content-Type", "application/x-java-serialized-object");
			connection.setRequestProperty("X-Provider", String.valueOf(provider));
			connection.setRequestProperty("X-Password", password);
			ObjectOutputStream out = new ObjectOutputStream(connection.getOutputStream());
			try {
				out.writeObject(log);
			} finally {
				out.close();
			}
			return connection.getResponseCode() / 100 == 2 ? Boolean.TRUE : Boolean.FALSE;
		} finally {
			connection.disconnect();
		}
	}
}
