/*
 * Downloads an HTTP response body into an in-memory buffer and reports progress both to an
 * optional SyncProgressMonitor and to Observers. run() opens the connection and rejects a non-2xx
 * code or a missing or zero content length. It then reads chunks of at most 1024 bytes until the
 * declared length is reached, the monitor cancels, or reads keep returning end of stream. A bad
 * code or length sleeps one second and re-enters run(), at most once per instance, because
 * numberOfRetry only grows. getString and getBytes return data only while status is COMPLETE.
 */
package ca.ralvivio.launcher.download;

import ca.ralvivio.launcher.util.LauncherLogger;
import ca.ralvivio.launcher.util.SyncProgressMonitor;
import ca.ralvivio.launcher.util.Util;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.util.Observable;
import java.util.concurrent.TimeUnit;
import java.util.logging.Level;

public class StringDownload extends Observable implements Runnable {
	private URL from;
	private STATUS status;
	private String description;
	private long downloaded;
	private int size;
	private ByteArrayOutputStream outputStream;
	private SyncProgressMonitor monitor;
	/**
	 * Shared by the recursive run() calls and never reset, so a second bad response on the same
	 * instance gives up at once.
	 */
	private int numberOfRetry;
	private static final int TIME_BEFORE_RETRY = 1000;
	/**
	 * Also bounds the extra reads after a premature end of stream in the inner loop.
	 */
	private static final int MAX_RETRY = 1;
	private static final int MAX_BUFFER_SIZE = 1024;
	/**
	 * Filled from the Content-Encoding header, or UTF-8 when that header is absent, and used as
	 * the charset name in getString.
	 */
	private String contentEncoding;

	public StringDownload(URL url, String description) {
		super();
		if (url == null) {
			throw new NullPointerException("url");
		}
		this.from = url;
		this.description = description;
	}

	@Override
	public void run() {
		this.setStatus(STATUS.UNDEFINED);
		InputStream is = null;
		// The monitor is read once here, so setMonitor must be called before run() to take effect.
		SyncProgressMonitor monitor = this.getMonitor();
		byte[] buffer;
		try {
			if (monitor != null) {
				monitor.setCurrentFile(description);
				// Nulls clear the previous file's figures until the new length is known.
				monitor.setCurrentFileTotalBytes(null);
				monitor.setCurrentFileWorkedBytes(null);
				monitor.setDownloadSpeed(null);
			}
			LauncherLogger.getInstance().log(Level.INFO, "will download from " + from + " to memory");
			downloaded = 0;
			setStatus(STATUS.CONNECTING);
			// The cast means a non-HTTP URL throws ClassCastException, which the generic catch
			// logs.
			HttpURLConnection connection = (HttpURLConnection) from.openConnection();
			connection.setDefaultUseCaches(false);
			connection.setUseCaches(false);
			connection.setConnectTimeout(10000);
			connection.setReadTimeout(10000);
			connection.connect();
			int responseCode = connection.getResponseCode();
			// Integer division lets only 200–299 pass, for example 404 / 100 = 4.
			if (responseCode / 100 != 2) {
				LauncherLogger.getInstance().log(Level.WARNING,
						responseCode + " connection.getResponseCode() / 100 != 2");
				setStatus(STATUS.ERROR);
				if (numberOfRetry < MAX_RETRY) {
					try {
						Thread.sleep(TIME_BEFORE_RETRY);
					} catch (InterruptedException e) {
					}
					this.numberOfRetry++;
					if (monitor != null) {
						monitor.setMessage("Erreur " + responseCode + ". Essai " + this.numberOfRetry);
					}
					// The nested call redoes the whole download and resets status, and the return
					// below keeps this frame from continuing.
					this.run();
				} else {
					if (monitor != null) {
						monitor.setMessage("Erreur " + responseCode + ". Abandon");
					}
				}
				return;
			}
			// This is -1 when the length header is missing, so such responses take the size < 1
			// path.
			this.size = connection.getContentLength();
			if (size < 1) {
				LauncherLogger.getInstance().log(Level.WARNING, "size < 1");
				setStatus(STATUS.ERROR);
				if (numberOfRetry < MAX_RETRY) {
					try {
						Thread.sleep(TIME_BEFORE_RETRY);
					} catch (InterruptedException e) {
					}
					this.numberOfRetry++;
					if (monitor != null) {
						monitor.setMessage("Erreur size < 1. Essai " + this.numberOfRetry);
					}
					this.run();
				} else {
					if (monitor != null) {
						monitor.setMessage("Erreur size < 1. Abandon");
					}
				}
				return;
			}
			// The buffer is reused between runs, and reset drops bytes from a failed earlier
			// attempt.
			if (outputStream == null) {
				outputStream = new ByteArrayOutputStream(size);
			} else {
				outputStream.reset();
			}
			contentEncoding = connection.getContentEncoding();
			if (contentEncoding == null) {
				contentEncoding = "UTF-8";
			}
			if (monitor != null) {
				monitor.setCurrentFileTotalBytes((long) size);
				monitor.setCurrentFileWorkedBytes(downloaded);
			}
			LauncherLogger.getInstance().log(Level.INFO, "content length to download=" + size);
			is = connection.getInputStream();
			LauncherLogger.getInstance().log(Level.INFO, "downloading");
			setStatus(STATUS.DOWNLOADING);
			int read = 0;
			// we'll need the begin offset to accurately compute the speed
			long t = System.nanoTime();
			long speed;
			int tryCounter;
			while (getStatus() == STATUS.DOWNLOADING) {
				if (monitor != null) {
					if (monitor.isCanceled()) {
						setStatus(STATUS.CANCEL);
						break;
					}
				}
				// Chunks never exceed the remaining declared bytes, so for size 2500 the buffers
				// are 1024, 1024 and then 452.
				if (size - downloaded > MAX_BUFFER_SIZE) {
					buffer = new byte[MAX_BUFFER_SIZE];
				} else {
					buffer = new byte[(int) (size - downloaded)];
				}
				read = is.read(buffer);
				// Starting at -1 against MAX_RETRY 1 allows two extra reads 500 ms apart, reported
				// as "Essai 0" and "Essai 1", before giving up.
				tryCounter = -1;
				// a premature end of stream gets one more read attempt before giving up
				while (read == -1) {
					if (monitor != null) {
						if (monitor.isCanceled()) {
							setStatus(STATUS.CANCEL);
							break;
						}
					}
					if (downloaded < size && tryCounter < MAX_RETRY) {

						Thread.sleep(500);

						tryCounter++;
						if (monitor != null) {
							monitor.setMessage("Erreur -1. Essai " + tryCounter);
						}
						read = is.read(buffer);
					} else {
						// -100 marks giving up, as distinct from the -1 that read returns at end
						// of stream.
						read = -100;
						if (monitor != null) {
							monitor.setMessage("Erreur -100. Abandon");
						}
						break;
					}
				}
				if (getStatus() == STATUS.CANCEL) {
					break;
				}
				if (read == -100) {
					LauncherLogger.getInstance().log(Level.WARNING, "read == -1 ; buffer.length = " + buffer.length);
					setStatus(STATUS.ERROR);
					break;
				} else {
					outputStream.write(buffer, 0, read);
					downloaded += read;
					if (monitor != null) {
						monitor.setCurrentFileWorkedBytes(downloaded);
						long speedTime = System.nanoTime();
						// Bytes per second over the whole transfer, so 2048 bytes after 5e8 ns
						// gives 1e9 * 2048 / 5e8 = 4096.
						speed = TimeUnit.SECONDS.toNanos(1) * downloaded / (speedTime - t);
						monitor.setDownloadSpeed(speed);
					}
					stateChanged();
				}
				if (downloaded >= size) {
					if (monitor != null) {
						monitor.setCurrentFileWorkedBytes((long) size);
					}
					setStatus(STATUS.COMPLETE);
					break;
				}

			}

		} catch (SocketTimeoutException ste) {
			// Both the connect timeout and the read timeout end here, and status is not set to
			// COMPLETE, so the getters return null.
			if (monitor != null) {
				monitor.setMessage("La connection n'a pas pu s'établir dans un délai de 10 secondes ou moins");
			}
			LauncherLogger.getInstance().log(Level.SEVERE, "Failed to download file from url " + this.from,
					ste);
		} catch (Exception e) {
			if (monitor != null) {
				monitor.setMessage(Util.formatException(e));
			}
			LauncherLogger.getInstance().log(Level.SEVERE, "Failed to download file from url " + this.from,
					e);

		} finally {
			if (is != null) {
				try {
					is.close();
				} catch (Exception e) {
					// ignore
				}
			}
		}
	}

	/**
	 * Decoding by charset name can throw UnsupportedEncodingException, which is why the method
	 * declares Exception.
	 */
	public String getString() throws Exception {
		if (this.getStatus() == STATUS.COMPLETE) {
			return outputStream == null ? null : outputStream.toString(contentEncoding);
		}
		return null;
	}

	public byte[] getBytes() {
		if (this.getStatus() == STATUS.COMPLETE) {
			return outputStream.toByteArray();
		}
		return null;
	}

	private void stateChanged() {
		// Observable notifies only when the changed flag is set, so it must be set first.
		setChanged();
		notifyObservers();
	}

	public URL getFrom() {
		return this.from;
	}

	public STATUS getStatus() {
		return status;
	}

	/**
	 * Every status change, not only chunk progress, reaches observers.
	 */
	protected void setStatus(STATUS status) {
		this.status = status;
		stateChanged();
	}

	public void setMonitor(SyncProgressMonitor monitor) {
		this.monitor = monitor;
	}

	public SyncProgressMonitor getMonitor() {
		return monitor;
	}

}
