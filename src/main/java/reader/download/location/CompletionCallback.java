package reader.download.location;

public interface CompletionCallback {
}
