/*
 * Holds the progress of one sync: text for the task, file and message, counters for files and
 * bytes, and the cancel, pause and done flags. The syncing code writes it through the setters,
 * while workedFiles and workedBytes add to running totals instead of replacing them. The four
 * flags are volatile, so a cancel or pause set on one thread is seen by a thread that reads it.
 */
package ca.ralvivio.launcher.util;

/**
 * The state of one sync: its task, the file being downloaded, the files and bytes done, and the
 * cancel and pause requests. A null clears a current-file value.
 */
public class SyncProgressMonitor {
	protected String currentTask;
	protected String currentFile;
	protected String message;

	private int totalFiles;
	private int workedFiles;
	/**
	 * The byte counts are Long, so null stands for not counted yet; getWorkedBytes returns null
	 * until the first workedBytes call.
	 */
	private Long totalBytes;
	private Long workedBytes;
	private Long currentFileTotalBytes;
	private Long currentFileWorkedBytes;
	private Long downloadSpeed;

	/**
	 * cancelable starts true, while canceled, paused and done start false.
	 */
	private volatile boolean cancelable = true;
	private volatile boolean canceled;
	private volatile boolean paused;
	private volatile boolean done;

	public String getCurrentTask() {
		return currentTask;
	}

	public void setCurrentTask(String currentTask) {
		this.currentTask = currentTask;
	}

	public String getCurrentFile() {
		return currentFile;
	}

	public void setCurrentFile(String currentFile) {
		this.currentFile = currentFile;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public void setTotalFiles(int totalFiles) {
		this.totalFiles = totalFiles;
	}

	public void workedFiles(int files) {
		this.workedFiles += files;
	}

	public void setTotalBytes(long totalBytes) {
		this.totalBytes = totalBytes;
	}

	public void workedBytes(long bytes) {
		// Counting starts from 0 when nothing was counted yet, e.g. workedBytes(5) on a fresh
		// monitor gives 5, then workedBytes(3) gives 8.
		this.workedBytes = (workedBytes == null ? 0 : workedBytes) + bytes;
	}

	public Long getTotalBytes() {
		return totalBytes;
	}

	public Long getWorkedBytes() {
		return workedBytes;
	}

	public void setCurrentFileTotalBytes(Long bytes) {
		this.currentFileTotalBytes = bytes;
	}

	public void setCurrentFileWorkedBytes(Long bytes) {
		this.currentFileWorkedBytes = bytes;
	}

	public Long getCurrentFileWorkedBytes() {
		return currentFileWorkedBytes;
	}

	public void setDownloadSpeed(Long bytesPerSecond) {
		this.downloadSpeed = bytesPerSecond;
	}

	public boolean isCancelable() {
		return cancelable;
	}

	public void setCancelable(boolean cancelable) {
		this.cancelable = cancelable;
	}

	public boolean isCanceled() {
		return canceled;
	}

	public void setCanceled() {
		this.canceled = true;
	}

	public boolean isPaused() {
		return paused;
	}

	public void setPaused(boolean paused) {
		this.paused = paused;
	}

	public void setDone() {
		this.done = true;
	}
}
