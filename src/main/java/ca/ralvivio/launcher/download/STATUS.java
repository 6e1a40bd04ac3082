/*
 * States a download moves through; ResourceDownload returns one when a download does not complete.
 */
package ca.ralvivio.launcher.download;

public enum STATUS {
    UNDEFINED, CONNECTING, DOWNLOADING, COMPLETE, ERROR, CANCEL
}
