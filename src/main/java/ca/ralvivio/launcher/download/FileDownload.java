/*
 * Downloads one URL into a target file over HTTP, writing into a sibling ".download" temp file and
 * renaming it onto the target only once the status reaches COMPLETE. run and runNio follow the
 * same path: an existing target counts as done, a leftover temp file sets the resume offset for a
 * Range request, and a non-2xx answer or a missing length leads to a recursive retry after a
 * pause. Bytes are then copied while bytes, total and speed are reported to a SyncProgressMonitor.
 * The status field and Observable notifications let observers follow CONNECTING, DOWNLOADING and
 * the final state, and a monitor must be set with setMonitor before either run method is called.
 */
package ca.ralvivio.launcher.download;

import ca.ralvivio.launcher.util.LauncherLogger;
import ca.ralvivio.launcher.util.SyncProgressMonitor;
import ca.ralvivio.launcher.util.Util;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.nio.ByteBuffer;
import java.nio.channels.Channels;
import java.nio.channels.ReadableByteChannel;
import java.util.Observable;
import java.util.concurrent.TimeUnit;
import java.util.logging.Level;

public class FileDownload extends Observable implements Runnable {
    /**
     * Upper bound for each read chunk in run; the last chunk shrinks to the bytes still expected.
     */
    private static final int MAX_BUFFER_SIZE = 1024;
    /**
     * Cap for connection-level retries counted in numberOfRetry, and in run also for repeated
     * end-of-stream reads within one chunk.
     */
    private static final int MAX_RETRY = 3;
    /**
     * Connect and read timeout in milliseconds used only by runNio, whose timeout message shows it
     * as 30000 / 1000 = 30 seconds; run uses a fixed 10000.
     */
    private static final int CON_TIMEOUT = 30000;

    /**
     * Pause in milliseconds before a connection-level retry.
     */
    private static final int TIME_BEFORE_RETRY = 1000;
    private File target;
    private URL from;
    /**
     * Expected byte count; in run the whole file, in runNio this response's Content-Length, and
     * the target's length when the target already exists.
     */
    private long size;
    /**
     * Bytes already in the temp file, which is also the file offset where the next write goes.
     */
    private long downloaded;
    private STATUS status;
    private SyncProgressMonitor monitor;
    /**
     * Connection-level retries on this instance; run and runNio only increment it, so the
     * MAX_RETRY cap covers all their calls together, recursive ones included.
     */
    private int numberOfRetry;

    /**
     * A null argument fails at once with a NullPointerException naming which one is missing.
     */
    public FileDownload(URL pFrom, File pTarget) {
        if(pFrom == null) {
            throw new NullPointerException("no from url");
        }
        if(pTarget == null) {
            throw new NullPointerException("no target file");
        }
        this.from = pFrom;
        this.target = pTarget;
    }

    @Override
    public void run() {
        // Reset on every call, including each recursive retry, which also notifies observers.
        setStatus(STATUS.UNDEFINED);
        RandomAccessFile file = null;
        InputStream stream = null;
        // With no monitor set, the first monitor call below throws.
        SyncProgressMonitor monitor = getMonitor();
        File tempFile;
        HttpURLConnection connection;
        byte[] buffer;
        int read;
        try {
            // Clears the per-file values so numbers from an earlier file are not shown before this
            // file's length is known.
            monitor.setCurrentFile(target.getName());
            monitor.setCurrentFileTotalBytes(null);
            monitor.setCurrentFileWorkedBytes(null);
            monitor.setDownloadSpeed(null);
            // The target's content is not checked; its length is reported as both total and worked
            // bytes and nothing is fetched.
            if(target.exists()) {
                LauncherLogger.getInstance().log(Level.INFO, "target file already exist.");
                size = target.length();
                downloaded = size;
                monitor.setCurrentFileTotalBytes(size);
                monitor.setCurrentFileWorkedBytes(downloaded);
                setStatus(STATUS.COMPLETE);
                return;
            }
            // The temp file sits beside the target, for example a.jar downloads into
            // a.jar.download in the same folder.
            tempFile = new File(target.getAbsolutePath() + ".download");
            LauncherLogger.getInstance().log(Level.INFO, "will download from " + from + " to " + target + " using temp file " + tempFile);
            downloaded = 0;
            // A leftover temp file becomes the resume offset: 4096 bytes on disk lead to the
            // header "bytes=4096-" below.
            if(tempFile.exists()) {
                downloaded = tempFile.length();
                LauncherLogger.getInstance().log(Level.INFO, "temp file already exists. will restore download at " + downloaded);
            }
            setStatus(STATUS.CONNECTING);
            connection = (HttpURLConnection) from.openConnection();
            connection.setDefaultUseCaches(false);
            connection.setUseCaches(false);
            // A timeout on connect or read lands in the SocketTimeoutException catch, whose
            // message names 10 seconds to match.
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(10000);
            // With downloaded at 0 this asks for "bytes=0-", the whole file.
            connection.setRequestProperty("Range", "bytes=" + downloaded + "-");
            connection.connect();
            final int responseCode = connection.getResponseCode();
            // Integer division keeps the hundreds digit, so 200 and 206 pass while 302 (3) or 404
            // (4) take the retry path.
            if(responseCode / 100 != 2) {
                LauncherLogger.getInstance().log(Level.WARNING, responseCode + " connection.getResponseCode() / 100 != 2");
                setStatus(STATUS.ERROR);
                // The retry is a nested run call that redoes every step, including reading the
                // temp file's length; this call returns once the nested one ends.
                if (numberOfRetry < MAX_RETRY) {
                    try {
                        Thread.sleep(TIME_BEFORE_RETRY);
                    } catch (InterruptedException e) {
                        // Ignore.
                    }
                    numberOfRetry++;
                    monitor.setMessage("Erreur " + responseCode + ". Essai " + numberOfRetry);
                    run();
                } else {
                    // After MAX_RETRY retries the status stays ERROR and only a message is posted.
                    monitor.setMessage("Erreur " + responseCode + ". Abandon");
                }
                return;
            }
            // Any answer but 206 sends the whole file, so it is written from the start.
            if(responseCode != HttpURLConnection.HTTP_PARTIAL) {
                downloaded = 0;
            }
            // HttpURLConnection.getContentLength gives -1 when the length is unknown or does not
            // fit in an int, which takes the size < 1 retry path.
            size = connection.getContentLength();
            if(size < 1) {
                LauncherLogger.getInstance().log(Level.WARNING, "size < 1");
                setStatus(STATUS.ERROR);
                if (numberOfRetry < MAX_RETRY) {
                    try {
                        Thread.sleep(TIME_BEFORE_RETRY);
                    } catch (InterruptedException e) {
                        // Ignore.
                    }
                    numberOfRetry++;
                    monitor.setMessage("Erreur size < 1. Essai " + numberOfRetry);
                    run();
                } else {
                    monitor.setMessage("Erreur size < 1. Abandon");
                }
                return;
            }
            // A 206 length counts only the bytes after the resumed part; size is the whole file.
            size += downloaded;
            monitor.setCurrentFileTotalBytes(size);
            monitor.setCurrentFileWorkedBytes(downloaded);
            LauncherLogger.getInstance().log(Level.INFO, "content length to download=" + size);
            if(!tempFile.exists()){
                // Missing parent folders are created so RandomAccessFile can create the temp file;
                // if that fails, opening the file throws into the generic catch.
                if(!tempFile.getParentFile().exists()){
                    tempFile.getParentFile().mkdirs();
                }
            }
            // "rw" creates the file if absent and keeps existing bytes, so seek(downloaded) lands
            // right after the resumed part.
            file = new RandomAccessFile(tempFile, "rw");
            file.seek(downloaded);
            stream = connection.getInputStream();
            LauncherLogger.getInstance().log(Level.INFO, "downloading");
            setStatus(STATUS.DOWNLOADING);
            final long start = System.nanoTime();
            // Ends when COMPLETE, CANCEL or ERROR is set inside the loop.
            while (getStatus() == STATUS.DOWNLOADING) {
                if(!monitor.isCanceled()) {
                    // Example: size 2500 and downloaded 2048 give a 452-byte buffer, so a read
                    // never asks past the expected end.
                    if (size - downloaded > MAX_BUFFER_SIZE) {
                        buffer = new byte[MAX_BUFFER_SIZE];
                    }
                    else {
                        buffer = new byte[(int) (size - downloaded)];
                    }
                    // Starting at -1, the counter reaches 3 only after four re-reads, each after a
                    // 500 ms pause, before the chunk is given up.
                    int readTry = -1;

                    read = stream.read(buffer);
                    // End of stream before size bytes is retried; a cancel stops the retries and
                    // so does reaching size.
                    while (read == -1) { //something is wrong
                        if (monitor.isCanceled()) {
                            setStatus(STATUS.CANCEL);
                            break;
                        } else {
                            if(downloaded >= size || readTry >= MAX_RETRY){
                                // -100 cannot come from InputStream.read, so it marks giving up on
                                // this chunk.
                                read = -100;
                                monitor.setMessage("Erreur -100. Abandon");
                                break;
                            }
                            Thread.sleep(500);
                            readTry++;
                            monitor.setMessage("Erreur -1. Essai " + readTry);
                            read = stream.read(buffer);
                        }
                    }
                    // A cancel inside the retry loop leaves read at -1; checking the status first
                    // keeps -1 from reaching file.write.
                    if (getStatus() == STATUS.CANCEL) {
                        break;
                    }
                    if (read == -100) { //something is wrong
                        LauncherLogger.getInstance().log(Level.WARNING, "read == -1 ; buffer.length = " + buffer.length);
                        setStatus(STATUS.ERROR);
                        break;
                    } else {

                        // Only read bytes are written, since a read may fill less than the buffer.
                        file.write(buffer, 0, read);
                        downloaded += read;
                        monitor.setCurrentFileWorkedBytes(downloaded);
                        final long end = System.nanoTime();
                        // Average bytes per second since the loop began, counting resumed bytes:
                        // 2,000,000 bytes after 4,000,000,000 ns give 1,000,000,000 * 2,000,000 /
                        // 4,000,000,000 = 500,000.
                        final long speed = TimeUnit.SECONDS.toNanos(1) * downloaded / (end - start);
                        monitor.setDownloadSpeed(speed);
                        // Observers are told after each chunk, not only on status changes.
                        stateChanged();
                        // Completion is decided by the byte count, not by end of stream.
                        if (downloaded >= size) {
                            monitor.setCurrentFileWorkedBytes(size);
                            setStatus(STATUS.COMPLETE);
                            break;
                        }
                    }
                }
                else{
                    // The temp file is kept, so a later run resumes from its length.
                    setStatus(STATUS.CANCEL);
                }
            }
            try {
                // Closing before the rename releases the file; the finally block closes it again,
                // which RandomAccessFile allows.
                file.close();
            }
            catch (Exception e) {
                monitor.setMessage("Erreur. Fermeture de fichier");
                setStatus(STATUS.ERROR);
                LauncherLogger.getInstance().log(Level.WARNING, "Failed to close temp file " + tempFile, e);
            }
            // CANCEL and ERROR keep the temp file in place for a later resume.
            if(getStatus() == STATUS.COMPLETE) {
                try {
                    // renameTo signals failure by returning false, which is thrown here so the
                    // catch marks the error.
                    if(!tempFile.renameTo(target)) {
                        throw new IOException("renameTo returned false");
                    }
                }
                catch (Exception e) {
                    monitor.setMessage("Erreur. Renommer le fichier");
                    setStatus(STATUS.ERROR);
                    LauncherLogger.getInstance().log(Level.WARNING, "Failed to rename temp file " + tempFile + " to target file " + target, e);
                }
            }
        }
        catch(SocketTimeoutException ex){
            // The status is not changed here, so it keeps the last value set, such as CONNECTING
            // or DOWNLOADING.
            monitor.setMessage("La connection n'a pas pu s'établir dans un délai de 10 secondes ou moins");
            LauncherLogger.getInstance().log(Level.SEVERE, "Failed to download file from url " + from, ex);
        }
        catch (Exception e) {
            // Covers read and write errors and an interrupted 500 ms sleep; the status is likewise
            // left as it was.
            monitor.setMessage(Util.formatException(e));
            LauncherLogger.getInstance().log(Level.SEVERE, "Failed to download file from url " + from, e);
        } finally {
            // Runs on every path, early returns included; close errors are ignored because the
            // outcome is already decided.
            if(file != null) {
                try {
                    file.close();
                }
                catch (Exception e) {
                    // Ignore this exception.
                }
            }
            if(stream != null) {
                try {
                    stream.close();
                }
                catch (Exception e) {
                    // Ignore this exception.
                }
            }
        }
    }

    /**
     * Same flow as run, but bytes are copied with FileChannel.transferFrom through a wrapping
     * channel that reports progress, waits while the monitor is paused and stops on cancel;
     * timeouts use CON_TIMEOUT and retries call runNio.
     */
    public void runNio(){
        setStatus(STATUS.UNDEFINED);
        InputStream stream = null;
        FileOutputStream fos = null;
        SyncProgressMonitor monitor = getMonitor();
        File tempFile;
        HttpURLConnection connection;
        try {
            monitor.setCurrentFile(target.getName());
            monitor.setCurrentFileTotalBytes(null);
            monitor.setCurrentFileWorkedBytes(null);
            monitor.setDownloadSpeed(null);
            if (target.exists()) {
                LauncherLogger.getInstance().log(Level.INFO, "target file already exist.");
                size = target.length();
                downloaded = size;
                monitor.setCurrentFileTotalBytes(size);
                monitor.setCurrentFileWorkedBytes(downloaded);
                setStatus(STATUS.COMPLETE);
                return;
            }
            tempFile = new File(target.getAbsolutePath() + ".download");
            LauncherLogger.getInstance().log(Level.INFO, "will download from " + from + " to " + target + " using temp file " + tempFile);
            downloaded = 0;
            if(tempFile.exists()) {
                downloaded = tempFile.length();
                LauncherLogger.getInstance().log(Level.INFO, "temp file already exists. will restore download at " + downloaded);
            }
            setStatus(STATUS.CONNECTING);
            connection = (HttpURLConnection) from.openConnection();
            connection.setDefaultUseCaches(false);
            connection.setUseCaches(false);
            connection.setConnectTimeout(CON_TIMEOUT);
            connection.setReadTimeout(CON_TIMEOUT);
            connection.setRequestProperty("Range", "bytes=" + downloaded + "-");
            connection.connect();
            final int responseCode = connection.getResponseCode();
            if(responseCode / 100 != 2) {
                LauncherLogger.getInstance().log(Level.WARNING, responseCode + " connection.getResponseCode() / 100 != 2");
                setStatus(STATUS.ERROR);
                if (numberOfRetry < MAX_RETRY) {
                    try {
                        Thread.sleep(TIME_BEFORE_RETRY);
                    } catch (InterruptedException e) {
                        // Ignore.
                    }
                    numberOfRetry++;
                    monitor.setMessage("Erreur " + responseCode + ". Essai " + numberOfRetry);
                    runNio();
                } else {
                    monitor.setMessage("Erreur " + responseCode + ". Abandon");
                }
                return;
            }
            // A non-206 answer carries the whole file, so writing restarts at offset 0.
            if(responseCode != HttpURLConnection.HTTP_PARTIAL) {
                downloaded = 0;
            }
            size = connection.getContentLength();
            if (size < 1) {
                LauncherLogger.getInstance().log(Level.WARNING, "size < 1");
                setStatus(STATUS.ERROR);
                if (numberOfRetry < MAX_RETRY) {
                    try {
                        Thread.sleep(TIME_BEFORE_RETRY);
                    } catch (InterruptedException e) {
                        // Ignore.
                    }
                    numberOfRetry++;
                    monitor.setMessage("Erreur size < 1. Essai " + numberOfRetry);
                    runNio();
                } else {
                    monitor.setMessage("Erreur size < 1. Abandon");
                }
                return;
            }
            // The reported total is this response's length, and the worked bytes start from
            // downloaded.
            monitor.setCurrentFileTotalBytes(size);
            monitor.setCurrentFileWorkedBytes(downloaded);
            LauncherLogger.getInstance().log(Level.INFO, "content length to download=" + size);
            if (!tempFile.exists()) {
                if (!tempFile.getParentFile().exists()) {
                    tempFile.getParentFile().mkdirs();
                }
            }
            stream = connection.getInputStream();
            ReadableByteChannel rbc = Channels.newChannel(stream);
            final long start = System.nanoTime();
            // Each read checks the monitor first: a cancel returns -1, which transferFrom takes as
            // no more data; while paused it sleeps one second per check without reading; otherwise
            // it reads through super.read and updates count, worked bytes and speed.
            rbc = new MyReadableByteChannel(rbc) {
                // Counts bytes passed through this channel in this call only, starting at 0 even
                // when resuming, so the worked bytes shown restart from 0.
                private long count = 0;

                @Override
                public int read(ByteBuffer dst) throws IOException {
                    if (monitor.isCanceled()) {
                        FileDownload.this.setStatus(STATUS.CANCEL);
                        return -1;
                    }
                    do {
                        if (!monitor.isPaused()) {
                            int i = super.read(dst);
                            count += i;
                            monitor.setCurrentFileWorkedBytes(count);
                            final long end = System.nanoTime();
                            // Average bytes per second since the channel was made, using the same
                            // formula as run but over this call's bytes only.
                            final long speed = TimeUnit.SECONDS.toNanos(1) * count / (end - start);
                            monitor.setDownloadSpeed(speed);
                            // Setting COMPLETE here is what lets the rename below run; if the
                            // stream ends before size bytes, the status stays DOWNLOADING.
                            if (count >= FileDownload.this.size) {
                                FileDownload.this.setStatus(STATUS.COMPLETE);
                            }
                            return i;
                        }
                        Util.sleep(1000);
                    } while (!monitor.isCanceled());
                    // Reached when a cancel arrives while paused.
                    FileDownload.this.setStatus(STATUS.CANCEL);
                    return -1;
                }
            };
            LauncherLogger.getInstance().log(Level.INFO, "downloading");
            setStatus(STATUS.DOWNLOADING);
            // Appends after the resumed part; a download from the start replaces the file.
            fos = new FileOutputStream(tempFile, downloaded > 0);
            // Copies at most size bytes into the file starting at position downloaded; it returns
            // when that count is reached or the wrapped channel yields no more bytes.
            fos.getChannel().transferFrom(rbc, downloaded, size);
            fos.flush();
            try {
                fos.close();
            } catch (Exception e) {
                monitor.setMessage("Erreur. Fermeture de fichier");
                setStatus(STATUS.ERROR);
                LauncherLogger.getInstance().log(Level.WARNING, "Failed to close temp file " + tempFile, e);
            }
            // Only the wrapper sets COMPLETE, so a short or cancelled copy keeps the temp file.
            if (getStatus() == STATUS.COMPLETE) {
                try {
                    if (!tempFile.renameTo(target)) {
                        throw new IOException("renameTo returned false");
                    }
                } catch (Exception e) {
                    monitor.setMessage("Erreur. Renommer le fichier");
                    setStatus(STATUS.ERROR);
                    LauncherLogger.getInstance().log(Level.WARNING, "Failed to rename temp file " + tempFile + " to target file " + target, e);
                }
            }
        } catch (SocketTimeoutException ex) {
            monitor.setMessage("La connection n'a pas pu s'établir dans un délai de " + (CON_TIMEOUT / 1000) + " secondes ou moins");
            LauncherLogger.getInstance().log(Level.SEVERE, "Failed to download file from url " + from, ex);
        } catch (Exception e) {
            monitor.setMessage(Util.formatException(e));
            LauncherLogger.getInstance().log(Level.SEVERE, "Failed to download file from url " + from, e);
        } finally {
            if (fos != null) {
                try {
                    fos.close();
                } catch (Exception e) {
                    // Ignore this exception.
                }
            }
            if (stream != null) {
                try {
                    stream.close();
                } catch (Exception e) {
                    // Ignore this exception.
                }
            }
        }
    }

    private void stateChanged() {
        // setChanged must come first, or Observable.notifyObservers sends nothing.
        setChanged();
        notifyObservers();
    }

    public File getTarget() {
        return target;
    }

    public URL getFrom() {
        return from;
    }

    public STATUS getStatus() {
        return status;
    }

    protected void setStatus(STATUS status) {
        // Observers are notified on every call, even when the value does not change.
        this.status = status;
        stateChanged();
    }

    public void setMonitor(SyncProgressMonitor monitor) {
        // Needed before run or runNio, which use the monitor without a null check.
        this.monitor = monitor;
    }

    public SyncProgressMonitor getMonitor() {
        return monitor;
    }
}
