/*
 * Receives progress values and a completion notice from a download task.
 */
package reader.download.location;

public interface CompletionCallback {
    void onProgress(int progress);

    void onComplete();
}
