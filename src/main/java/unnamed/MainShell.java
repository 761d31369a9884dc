package unnamed;

public interface MainShell extends Callback, StreamSource, FormHandler, OutputStreamSource {
}
