package ca.ralvivio.launcher.util;

/**
 * A monitor that calls updateOverride whenever its state changes, so a subclass can show it. The
 * frequent per-chunk changes (worked bytes, current file bytes, speed) call it at most once every
 * UPDATE_DELAY milliseconds.
 */
public class RelaxSyncProgressMonitor extends SyncProgressMonitor {
	private static final long UPDATE_DELAY = 100;

	private long lastUpdate;

	/**
	 * Called on each change of state; empty here.
	 */
	public void updateOverride() {
	}

	private void relaxedUpdate() {
		long now = System.currentTimeMillis();
		if (now - lastUpdate >= UPDATE_DELAY) {
			lastUpdate = now;
			updateOverride();
		}
	}

	@Override
	public void setCurrentTask(String currentTask) {
		super.setCurrentTask(currentTask);
		updateOverride();
	}

	@Override
	public void setCurrentFile(String currentFile) {
		super.setCurrentFile(currentFile);
		updateOverride();
	}

	@Override
	public void setMessage(String message) {
		super.setMessage(message);
		updateOverride();
	}

	@Override
	public void setTotalFiles(int totalFiles) {
		super.setTotalFiles(totalFiles);
		updateOverride();
	}

	@Override
	public void workedFiles(int files) {
		super.workedFiles(files);
		updateOverride();
	}

	@Override
	public void setTotalBytes(long totalBytes) {
		super.setTotalBytes(totalBytes);
		updateOverride();
	}

	@Override
	public void workedBytes(long bytes) {
		super.workedBytes(bytes);
		relaxedUpdate();
	}

	@Override
	public void setCurrentFileTotalBytes(Long bytes) {
		super.setCurrentFileTotalBytes(bytes);
		relaxedUpdate();
	}

	@Override
	public void setCurrentFileWorkedBytes(Long bytes) {
		super.setCurrentFileWorkedBytes(bytes);
		relaxedUpdate();
	}

	@Override
	public void setDownloadSpeed(Long bytesPerSecond) {
		super.setDownloadSpeed(bytesPerSecond);
		relaxedUpdate();
	}

	@Override
	public void setCancelable(boolean cancelable) {
		super.setCancelable(cancelable);
		updateOverride();
	}

	@Override
	public void setCanceled() {
		super.setCanceled();
		updateOverride();
	}

	@Override
	public void setPaused(boolean paused) {
		super.setPaused(paused);
		updateOverride();
	}

	@Override
	public void setDone() {
		super.setDone();
		updateOverride();
	}
}
