package unnamed;

/**
 * Font derivation for the font-size setting, and the text heights it leaves for the forms.
 */
public class FontRenderer {

	public static int plainFontHeight = 0;
	public static int boldFontHeight = 0;

	/**
	 * The font in the given style and size (J2ME Font.getFont). The screens draw in face 32, so the
	 * derived font keeps that face.
	 */
	public static TextMeasurer derive(TextMeasurer font, int style, int size) {
		return TextMeasurer.create(32, style, size);
	}
}
