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

    /** Advances past tokens whose kind is 1, 2, 32 or 256. */
    public void skipTokens()
            throws IOException {
        // Stops at the first token of any other kind and leaves that token unread. This relies on
        // peek() not consuming.
        while (true) {
            int kind = peek().kind;
            if (kind != 1
                    && kind != 2
                    && kind != 32
                    && kind != 256) {
                return;
            }
            read();
        }
    }
}
