package unnamed;

import java.io.IOException;

/**
 * Abstract stream of tokens supporting read/peek with optional token skipping.
 */
public abstract class TokenReader {

    protected boolean autoAdvance = true;

    public abstract Token read()
            throws IOException;

    public abstract Token peek()
            throws IOException;

    public int peekKind()
            throws IOException {
        return peek().getKind();
    }

    /** Advances past comments, doctypes, processing instructions and whitespace. */
    public void skipTokens()
            throws IOException {
        // Stops at the first token of any other kind and leaves that token unread. This relies on
        // peek() not consuming.
        while (true) {
            int kind = peek().kind;
            if (kind != XmlPullReader.COMMENT
                    && kind != XmlPullReader.DOCTYPE
                    && kind != XmlPullReader.PROCESSING_INSTRUCTION
                    && kind != XmlPullReader.WHITESPACE) {
                return;
            }
            read();
        }
    }
}
