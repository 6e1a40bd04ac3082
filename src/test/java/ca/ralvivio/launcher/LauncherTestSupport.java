/*
 * Base for launcher tests. Before each test it points user.home at a temporary folder, starts an
 * HTTP server that serves the site folder, and installs a proxy selector sending every URI to that
 * server. After each test it undoes these three steps, so one test's home, server and proxy never
 * leak into the next. Tests fill the site with publish, then build a config or run the launcher;
 * PUT bodies sent by the launcher collect in puts for checking.
 */
package ca.ralvivio.launcher;

import ca.ralvivio.launcher.medoffice.MedoLauncher;
import ca.ralvivio.launcher.medoffice.config.MedofficeConfig;
import ca.ralvivio.launcher.util.LauncherLogger;
import ca.ralvivio.launcher.util.Util;

import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.SocketAddress;
import java.net.URI;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.logging.Handler;
import java.util.logging.LogRecord;
import java.util.logging.Logger;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.rules.TemporaryFolder;

/**
 * A temporary user.home and a local site server on a free port. The launcher's fixed
 * localhost:8080 sites, relay and stats URLs reach that server as their HTTP proxy.
 */
public abstract class LauncherTestSupport {
	protected static final Charset UTF8 = Charset.forName("UTF-8");

	/**
	 * Captured once at class load, before any test replaces it, so stopSite can restore the
	 * original.
	 */
	private static final ProxySelector DEFAULT_PROXY_SELECTOR = ProxySelector.getDefault();

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	protected File home;
	protected File root;
	protected File app;
	protected File site;
	protected HttpServer server;
	/** Bodies of the PUT requests the server received. */
	protected final List<byte[]> puts = new ArrayList<byte[]>();

	private String userHome;

	@Before
	public void startSite() throws Exception {
		// root and app are only paths under home and are not created here, so tests can check
		// whether an install creates them.
		home = tmp.newFolder("home");
		root = new File(home, "medoffice");
		app = new File(root, "application");
		site = tmp.newFolder("site");
		// Saved so stopSite can put it back after the test.
		userHome = System.getProperty("user.home");
		System.setProperty("user.home", home.getAbsolutePath());
		LauncherLogger.setInstance(new LauncherLogger("test"));
		// Port 0 lets the system pick a free port, and a backlog of 0 takes the system default.
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		server.createContext("/", exchange -> {
			// Only the request path is used, so a proxied GET for any host with path
			// /application/1.0/a.txt serves site/application/1.0/a.txt.
			File file = new File(site, exchange.getRequestURI().getPath());
			// A PUT body is kept in puts and answered 200 with no body; the site folder is left
			// untouched.
			if ("PUT".equals(exchange.getRequestMethod())) {
				ByteArrayOutputStream body = new ByteArrayOutputStream();
				byte[] buffer = new byte[4096];
				int read;
				while ((read = exchange.getRequestBody().read(buffer)) != -1) {
					body.write(buffer, 0, read);
				}
				puts.add(body.toByteArray());
				exchange.sendResponseHeaders(200, -1);
			} else if (file.isFile()) {
				byte[] data = Files.readAllBytes(file.toPath());
				exchange.sendResponseHeaders(200, data.length);
				try (OutputStream out = exchange.getResponseBody()) {
					out.write(data);
				}
			} else {
				// Anything that is not a regular file, folders included, gets 404 with no body.
				exchange.sendResponseHeaders(404, -1);
			}
			exchange.close();
		});
		server.start();
		// Every test starts with a relais.properties of active=false in the site.
		write(new File(site, "relais.properties"), "active=false\n");
		// One list is built and returned for every URI, so every HTTP connection the launcher
		// opens goes through the local server.
		final List<Proxy> proxy = Collections.singletonList(new Proxy(Proxy.Type.HTTP, server.getAddress()));
		ProxySelector.setDefault(new ProxySelector() {
			@Override
			public List<Proxy> select(URI uri) {
				return proxy;
			}

			@Override
			public void connectFailed(URI uri, SocketAddress address, IOException e) {
			}
		});
	}

	@After
	public void stopSite() {
		server.stop(0);
		ProxySelector.setDefault(DEFAULT_PROXY_SELECTOR);
		System.setProperty("user.home", userHome);
	}

	protected static void write(File file, String text) {
		Util.saveToFile(file, text, UTF8);
	}

	protected static String read(File file) throws Exception {
		return new String(Files.readAllBytes(file.toPath()), UTF8);
	}

	/**
	 * Publishes a version of "application" or "launcher": pairs of path and content (a String or
	 * bytes), its index.txt, and its name appended to versions.txt.
	 */
	protected void publish(String product, String version, Object... files) throws Exception {
		File folder = new File(site, product + "/" + version);
		StringBuilder index = new StringBuilder();
		// files alternates path and content, so its length must be even and i steps by 2.
		for (int i = 0; i < files.length; i += 2) {
			byte[] data = files[i + 1] instanceof String ? ((String) files[i + 1]).getBytes(UTF8) : (byte[]) files[i + 1];
			File file = new File(folder, (String) files[i]);
			file.getParentFile().mkdirs();
			Files.write(file.toPath(), data);
			// Each entry takes three lines: path, md5 in hex, and length in bytes; e.g. a.txt with
			// "12345" adds a.txt, its md5, then 5.
			index.append(files[i]).append('\n').append(Util.computeMd5(data)).append('\n').append(data.length).append('\n');
		}
		write(new File(folder, "index.txt"), index.toString());
		File versions = new File(site, product + "/versions.txt");
		// Appends, so publishing 1.0 then 2.0 leaves versions.txt listing 1.0 then 2.0.
		write(versions, (versions.exists() ? read(versions) : "") + version + "\n");
	}

	/**
	 * A MedofficeApp.zip holding Medoffice.app/Contents/Resources/script with __JAVA_CMD__.
	 */
	protected static byte[] macAppZip() throws Exception {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
			zip.putNextEntry(new ZipEntry("Medoffice.app/Contents/Resources/script"));
			zip.write("#!/bin/sh\n__JAVA_CMD__\n".getBytes(UTF8));
		}
		return bytes.toByteArray();
	}

	protected MedofficeConfig config(String... args) throws Exception {
		// A fresh logger is installed before each config is built.
		LauncherLogger.setInstance(new LauncherLogger("test"));
		return new MedofficeConfig(args);
	}

	/**
	 * Runs MedoLauncher.main with the arguments and returns what it printed and logged.
	 */
	protected String runLauncher(String... args) {
		final StringBuilder text = new StringBuilder();
		MedoLauncher launcher = new MedoLauncher(args);
		// Collects each record's raw message from the root logger while main runs.
		Handler handler = new Handler() {
			@Override
			public void publish(LogRecord record) {
				text.append(record.getMessage()).append('\n');
			}

			@Override
			public void flush() {
			}

			@Override
			public void close() {
			}
		};
		Logger.getLogger("").addHandler(handler);
		PrintStream out = System.out;
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		// System.out goes to an autoflushing buffer; it and the handler are restored in finally,
		// even when main throws.
		System.setOut(new PrintStream(printed, true));
		try {
			launcher.main();
		} finally {
			System.setOut(out);
			Logger.getLogger("").removeHandler(handler);
		}
		// Logged messages come first, then the printed text, so the two are not in time order.
		return text + printed.toString();
	}
}
