package unnamed;

import java.io.EOFException;
import java.io.IOException;
import java.io.Reader;
import java.util.Vector;

/**
 * Pull reader for the small XML documents of the server replies and the map files. read()
 * returns the next token, peek() shows it without taking it; skipTokens() passes comments,
 * doctypes, processing instructions and whitespace.
 *
 * Text is kept as read: no line-end normalisation, control bytes stay, and a '&' that starts no
 * known entity or a '<' that starts no markup is plain text. So a picture sent as raw bytes in an
 * element survives, as long as its '<' and '&' bytes are escaped (&lt; &amp;). A text token holds
 * the whole run up to the next markup (entities and CDATA sections included). Reading stops at the
 * end of the root element, so a stream kept open after the document is not read further.
 */
public class XmlPullReader extends TokenReader {

    public static final int COMMENT = 1;
    public static final int DOCTYPE = 2;
    public static final int END_DOCUMENT = 8;
    public static final int END_TAG = 16;
    public static final int PROCESSING_INSTRUCTION = 32;
    public static final int START_TAG = 64;
    public static final int TEXT = 128;
    public static final int WHITESPACE = 256;

    private final Reader reader;
    private final char[] buffer;
    private int bufferPos = 0;
    private int bufferLen = 0;
    /** Characters given back; the last one is read first. */
    private final StringBuilder pushback = new StringBuilder();
    /** Names of the open elements, the innermost last. */
    private final Vector<String> open = new Vector<String>();
    private boolean rootClosed = false;
    private boolean ended = false;
    private Token peeked = null;
    /** Name of an empty-element tag, reported as an end tag next. */
    private String pendingEnd = null;

    public XmlPullReader(Reader reader) {
        this(reader, 1024);
    }

    public XmlPullReader(Reader reader, int bufferSize) {
        this.reader = reader;
        this.buffer = new char[Math.max(bufferSize, 16)];
    }

    /**
     * Returns the next token. After the end of the document has been returned once, a further
     * call throws, so a loop waiting for a tag that never comes ends.
     */
    @Override
    public Token read() throws IOException {
        Token token = peek();
        peeked = null;
        if (token.kind == END_DOCUMENT) {
            if (ended) {
                throw new EOFException("read past the end of the document");
            }
            ended = true;
        }
        return token;
    }

    @Override
    public Token peek() throws IOException {
        if (peeked == null) {
            peeked = parseNext();
        }
        return peeked;
    }

    private Token parseNext() throws IOException {
        if (pendingEnd != null) {
            String name = pendingEnd;
            pendingEnd = null;
            return closeElement(name);
        }
        if (rootClosed) {
            return token(END_DOCUMENT, null, null);
        }
        int c = readChar();
        if (c == -1) {
            return token(END_DOCUMENT, null, null);
        }
        StringBuilder text = new StringBuilder();
        if (c == '<') {
            if (startsWith("![CDATA[")) {
                readCdata(text);
            } else if (startsMarkup()) {
                return readMarkup();
            } else {
                text.append('<');
            }
        } else {
            unread(c);
        }
        return readText(text);
    }

    // ------------------------------------------------------------------------
    // Text

    private Token readText(StringBuilder text) throws IOException {
        while (true) {
            int c = readChar();
            if (c == -1) {
                break;
            }
            if (c == '<') {
                if (startsWith("![CDATA[")) {
                    readCdata(text);
                    continue;
                }
                if (startsMarkup()) {
                    unread('<');
                    break;
                }
                text.append('<');
            } else if (c == '&') {
                text.append(readEntity());
            } else {
                text.append((char) c);
            }
        }
        String value = text.toString();
        return token(value.trim().length() == 0 ? WHITESPACE : TEXT, null, value);
    }

    /** Appends a CDATA section as it is; the "<![CDATA[" is already read. */
    private void readCdata(StringBuilder text) throws IOException {
        while (true) {
            int c = readChar();
            if (c == -1) {
                return;
            }
            if (c == ']' && startsWith("]>")) {
                return;
            }
            text.append((char) c);
        }
    }

    /** Decodes an entity after '&'; anything not a known entity gives back "&" and its chars. */
    private String readEntity() throws IOException {
        StringBuilder name = new StringBuilder();
        while (name.length() < 10) {
            int c = readChar();
            if (c == ';') {
                String value = entityValue(name.toString());
                if (value != null) {
                    return value;
                }
                unread(c);
                break;
            }
            if (c == -1 || !(c == '#' || isNameChar(c))) {
                if (c != -1) {
                    unread(c);
                }
                break;
            }
            name.append((char) c);
        }
        unread(name.toString());
        return "&";
    }

    private static String entityValue(String name) {
        if (name.equals("lt")) return "<";
        if (name.equals("gt")) return ">";
        if (name.equals("amp")) return "&";
        if (name.equals("quot")) return "\"";
        if (name.equals("apos")) return "'";
        if (name.startsWith("#")) {
            try {
                int code = name.startsWith("#x") ? Integer.parseInt(name.substring(2), 16)
                        : Integer.parseInt(name.substring(1));
                return String.valueOf((char) code);
            } catch (NumberFormatException e) {
                return null;
            }
        }
        return null;
    }

    // ------------------------------------------------------------------------
    // Markup

    /**
     * Tells, without taking anything, whether the '<' just read starts markup: an end tag of the
     * innermost open element, a well-formed start tag, "<!" or "<?".
     */
    private boolean startsMarkup() throws IOException {
        int c = readChar();
        if (c == -1) {
            return false;
        }
        if (c == '!' || c == '?') {
            unread(c);
            return true;
        }
        StringBuilder seen = new StringBuilder();
        seen.append((char) c);
        boolean endTag = (c == '/');
        if (endTag) {
            c = readChar();
            if (c != -1) {
                seen.append((char) c);
            }
        }
        boolean markup = false;
        if (c != -1 && isNameStart(c)) {
            StringBuilder name = new StringBuilder();
            name.append((char) c);
            while (true) {
                c = readChar();
                if (c == -1) {
                    break;
                }
                seen.append((char) c);
                if (!isNameChar(c)) {
                    break;
                }
                name.append((char) c);
            }
            if (endTag) {
                markup = (c == '>' || isSpace(c))
                        && (open.isEmpty() || name.toString().equals(open.lastElement()));
            } else if (c != -1) {
                unread(c);
                seen.setLength(seen.length() - 1);
                markup = startTagRestAhead(seen);
            }
        }
        unread(seen.toString());
        return markup;
    }

    /**
     * After a start tag's name: whether attributes of the form name="value" and then '>' or "/>"
     * follow. The chars read are added to seen. A value cannot hold '<', so the look ahead ends at
     * the next '<' at the latest.
     */
    private boolean startTagRestAhead(StringBuilder seen) throws IOException {
        while (true) {
            int c = readChar();
            if (c == -1) {
                return false;
            }
            seen.append((char) c);
            if (c == '>') {
                return true;
            }
            if (c == '/') {
                c = readChar();
                if (c != -1) {
                    seen.append((char) c);
                }
                return c == '>';
            }
            if (isSpace(c)) {
                continue;
            }
            if (!isNameStart(c)) {
                return false;
            }
            while (c != -1 && isNameChar(c)) {
                c = readChar();
                if (c != -1) {
                    seen.append((char) c);
                }
            }
            while (c != -1 && isSpace(c)) {
                c = readChar();
                if (c != -1) {
                    seen.append((char) c);
                }
            }
            if (c != '=') {
                return false;
            }
            do {
                c = readChar();
                if (c != -1) {
                    seen.append((char) c);
                }
            } while (c != -1 && isSpace(c));
            if (c != '"' && c != '\'') {
                return false;
            }
            int quote = c;
            do {
                c = readChar();
                if (c == -1 || c == '<') {
                    if (c != -1) {
                        seen.append((char) c);
                    }
                    return false;
                }
                seen.append((char) c);
            } while (c != quote);
        }
    }

    /** Reads the markup after '<' (startsMarkup said it is one). */
    private Token readMarkup() throws IOException {
        int c = readChar();
        if (c == '/') {
            String name = readName();
            skipTo('>');
            return closeElement(name);
        }
        if (c == '?') {
            return token(PROCESSING_INSTRUCTION, null, readUntil("?>"));
        }
        if (c == '!') {
            if (startsWith("--")) {
                return token(COMMENT, null, readUntil("-->"));
            }
            return token(DOCTYPE, null, readDoctype());
        }
        unread(c);
        String name = readName();
        Vector<XmlAttribute> attributes = new Vector<XmlAttribute>();
        while (true) {
            c = readChar();
            if (c == -1 || c == '>') {
                break;
            }
            if (c == '/') {
                pendingEnd = name;
                skipTo('>');
                break;
            }
            if (isNameStart(c)) {
                unread(c);
                String attributeName = readName();
                String value = "";
                c = skipSpace();
                if (c == '=') {
                    c = skipSpace();
                    if (c == '"' || c == '\'') {
                        value = readValue(c);
                    } else if (c != -1) {
                        unread(c);
                    }
                } else if (c != -1) {
                    unread(c);
                }
                attributes.addElement(new XmlAttribute(null, attributeName, value));
            }
        }
        open.addElement(name);
        Token token = token(START_TAG, name, null);
        token.attributes = new XmlAttribute[attributes.size()];
        attributes.copyInto(token.attributes);
        return token;
    }

    private Token closeElement(String name) {
        int index = open.lastIndexOf(name);
        if (index >= 0) {
            open.setSize(index);
        }
        if (open.isEmpty()) {
            rootClosed = true;
        }
        return token(END_TAG, name, null);
    }

    private String readDoctype() throws IOException {
        StringBuilder text = new StringBuilder();
        int depth = 0;
        while (true) {
            int c = readChar();
            if (c == -1 || (c == '>' && depth <= 0)) {
                break;
            }
            if (c == '[') depth++;
            if (c == ']') depth--;
            text.append((char) c);
        }
        return text.toString();
    }

    private String readValue(int quote) throws IOException {
        StringBuilder value = new StringBuilder();
        while (true) {
            int c = readChar();
            if (c == -1 || c == quote) {
                break;
            }
            if (c == '&') {
                value.append(readEntity());
            } else {
                value.append((char) c);
            }
        }
        return value.toString();
    }

    private String readName() throws IOException {
        StringBuilder name = new StringBuilder();
        while (true) {
            int c = readChar();
            if (c == -1) {
                break;
            }
            if (!isNameChar(c)) {
                unread(c);
                break;
            }
            name.append((char) c);
        }
        return name.toString();
    }

    /** Reads up to and past end; returns what came before it. */
    private String readUntil(String end) throws IOException {
        StringBuilder text = new StringBuilder();
        while (true) {
            int c = readChar();
            if (c == -1) {
                break;
            }
            text.append((char) c);
            if (text.length() >= end.length() && text.lastIndexOf(end) == text.length() - end.length()) {
                text.setLength(text.length() - end.length());
                break;
            }
        }
        return text.toString();
    }

    private void skipTo(char end) throws IOException {
        int c;
        do {
            c = readChar();
        } while (c != -1 && c != end);
    }

    /** Skips spaces and returns the first other char (taken). */
    private int skipSpace() throws IOException {
        int c;
        do {
            c = readChar();
        } while (c != -1 && isSpace(c));
        return c;
    }

    /** Takes s if the next chars are s; otherwise takes nothing. */
    private boolean startsWith(String s) throws IOException {
        StringBuilder seen = new StringBuilder();
        for (int i = 0; i < s.length(); i++) {
            int c = readChar();
            if (c == -1) {
                break;
            }
            seen.append((char) c);
            if (c != s.charAt(i)) {
                break;
            }
        }
        if (seen.toString().equals(s)) {
            return true;
        }
        unread(seen.toString());
        return false;
    }

    // ------------------------------------------------------------------------
    // Characters

    private int readChar() throws IOException {
        int last = pushback.length() - 1;
        if (last >= 0) {
            char c = pushback.charAt(last);
            pushback.setLength(last);
            return c;
        }
        while (bufferPos >= bufferLen) {
            bufferLen = reader.read(buffer, 0, buffer.length);
            bufferPos = 0;
            if (bufferLen < 0) {
                bufferLen = 0;
                return -1;
            }
        }
        return buffer[bufferPos++];
    }

    private void unread(int c) {
        pushback.append((char) c);
    }

    /** Gives back chars read in this order. */
    private void unread(String s) {
        for (int i = s.length() - 1; i >= 0; i--) {
            pushback.append(s.charAt(i));
        }
    }

    private static boolean isSpace(int c) {
        return c == ' ' || c == '\t' || c == '\n' || c == '\r';
    }

    private static boolean isNameStart(int c) {
        return (c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z') || c == '_' || c == ':';
    }

    private static boolean isNameChar(int c) {
        return isNameStart(c) || (c >= '0' && c <= '9') || c == '-' || c == '.';
    }

    private static Token token(int kind, String name, String text) {
        Token token = new Token();
        token.kind = kind;
        token.name = name;
        token.text = text;
        return token;
    }
}
