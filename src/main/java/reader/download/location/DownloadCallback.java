/*
 * An empty marker interface that declares no methods for implementers.
 */
package reader.download.location;

public interface DownloadCallback {
}
