package unnamed;

/**
 * The app's string coder, as far as WebSniffer uses it. The coding scheme is not in the project,
 * so encode passes the content through unchanged; nothing here decodes.
 */
public class StringCoder {
    public String key;

    public void setKey(String key) {
        this.key = key;
    }

    public String encode(String content) {
        return content;
    }
}
