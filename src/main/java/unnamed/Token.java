package unnamed;

/**
 * One token of a TokenReader: its kind, and the name and text it carries.
 */
public class Token {
	public int kind;

	public int getKind() {
		return kind;
	}
}
