/*
 * Stand-in for the launcher's download sites and for the stats web service, on localhost.
 * Run after the build: java -cp target/classes stubs/SiteServer.java PORT FOLDER
 * A GET sends the file under FOLDER (404 when missing); a PUT, the stats client's, is decoded
 * and printed with its log text, and answered 200.
 */

import ca.ralvivio.stats2.MedoLogApp;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.ObjectInputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.zip.GZIPInputStream;

public class SiteServer {

	public static void main(String[] args) throws Exception {
		final File folder = new File(args[1]);
		HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), Integer.parseInt(args[0])), 0);
		server.createContext("/", exchange -> {
			try {
				if ("PUT".equals(exchange.getRequestMethod())) {
					printLog(exchange);
					exchange.sendResponseHeaders(200, -1);
				} else {
					File file = new File(folder, exchange.getRequestURI().getPath());
					if (file.isFile()) {
						byte[] data = Files.readAllBytes(file.toPath());
						exchange.sendResponseHeaders(200, data.length);
						try (OutputStream out = exchange.getResponseBody()) {
							out.write(data);
						}
					} else {
						exchange.sendResponseHeaders(404, -1);
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
				exchange.sendResponseHeaders(500, -1);
			} finally {
				exchange.close();
			}
		});
		server.start();
		System.out.println("SiteServer on port " + args[0] + " serving " + folder.getAbsolutePath());
	}

	private static void printLog(HttpExchange exchange) throws Exception {
		MedoLogApp log;
		try (ObjectInputStream in = new ObjectInputStream(exchange.getRequestBody())) {
			log = (MedoLogApp) in.readObject();
		}
		String text;
		try (ObjectInputStream in = new ObjectInputStream(new GZIPInputStream(new ByteArrayInputStream(log.getLogTextZip())))) {
			text = (String) in.readObject();
		}
		System.out.println("Stats record from provider " + exchange.getRequestHeaders().getFirst("X-Provider") + ": " + log);
		System.out.println(text);
		System.out.flush();
	}
}
