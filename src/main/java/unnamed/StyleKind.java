package unnamed;

/**
 * Style constants compared by identity. The protected constructor allows only these five instances
 * or subclass ones.
 */
public class StyleKind
{

	protected StyleKind()
	{
	}

	public static final StyleKind STYLE_A = new StyleKind();
	public static final StyleKind STYLE_B = new StyleKind();
	public static final StyleKind STYLE_C = new StyleKind();
	public static final StyleKind STYLE_D = new StyleKind();
	public static final StyleKind STYLE_E = new StyleKind();
	/** The information and error styles under the names the loading screens use. */
	public static final StyleKind INFO = STYLE_B;
	public static final StyleKind ERROR = STYLE_C;


}
