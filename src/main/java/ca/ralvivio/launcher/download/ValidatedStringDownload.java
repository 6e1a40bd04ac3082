/*
 * Wraps StringDownload.run with an MD5 check on the downloaded bytes whenever an expected value
 * was set. A mismatch reruns the whole download once, and a second mismatch sets ERROR. Monitor
 * messages are sent only when a monitor exists, and every mismatch is also logged.
 */
package ca.ralvivio.launcher.download;

import ca.ralvivio.launcher.util.Util;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.logging.Level;
import java.util.logging.Logger;

public class ValidatedStringDownload extends StringDownload {
	private static final Logger logger = Logger.getLogger(ValidatedStringDownload.class.getName());
	private String md5;
	private int md5RetryCount = 0;
	/**
	 * The first mismatch retries and the second gives up, because the counter is compared after it
	 * is incremented.
	 */
	private int maxMd5RetryCount = 2;

	public ValidatedStringDownload(URL url, String description) throws MalformedURLException {
		super(url, description);
	}

	@Override
	public void run() {
		// The parent's numberOfRetry carries over into the rerun, so the HTTP retry allowance is
		// shared with it.
		super.run();
		if (this.getStatus() == STATUS.COMPLETE) {
			try {
				if (md5 != null) {
					String targetMd5 = Util.computeMd5(this.getBytes());
					if (!targetMd5.equals(md5)) {
						md5RetryCount++;
						if (md5RetryCount < maxMd5RetryCount) {
							logger.log(Level.SEVERE, "Erreur. fichier corrompu. Essai "
									+ md5RetryCount);
							if (this.getMonitor() != null) {
								this.getMonitor().setMessage(
										"Erreur. fichier corrompu. Essai " + md5RetryCount);
							}
							// The rerun resets the parent's buffer, which discards the corrupt
							// bytes.
							this.run();
						} else {
							logger.log(Level.SEVERE, "Erreur. fichier corrompu. Abandon");
							this.setStatus(STATUS.ERROR);
							if (this.getMonitor() != null) {
								this.getMonitor().setMessage("Erreur. fichier corrompu. Abandon");
							}
						}
					}
				}
			} catch (Exception e) {
				logger.log(Level.SEVERE, "Failed to compute md5 of target data");
				// A failure while hashing leaves a completed download marked as ERROR, so
				// getString and getBytes then return null.
				this.setStatus(STATUS.ERROR);
			}
		}
	}

	public String getMd5() {
		return md5;
	}

	public void setMd5(String md5) {
		this.md5 = md5;
	}
}
