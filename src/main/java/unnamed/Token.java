package unnamed;

/**
 * One token of a TokenReader: its kind, and the name and text it carries.
 */
public class Token {
	public int kind;
	/** Element name of a start or end tag; null for other kinds. */
	public String name;
	/** Text of a text, whitespace, comment or other token; null for tags and the end of document. */
	public String text;
	/** Attributes of a start tag; empty for other kinds. */
	public XmlAttribute[] attributes = new XmlAttribute[0];

	public int getKind() {
		return kind;
	}

	public String getName() {
		return name;
	}

	public String getText() {
		return text;
	}
}
