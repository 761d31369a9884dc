/*
 * Percent-encodes a string for form URLs. Letters, digits, '-', '_', '.' and '*' pass through, and
 * space becomes '+'. Every other character is written through an OutputStreamWriter in the
 * requested charset, and each resulting byte is appended as %XX with upper-case hex. An
 * unsupported charset falls back to the platform encoding read at class load, or UTF-8 when that
 * property is empty. If nothing needed changing, the input string itself is returned.
 */
package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;

public class UrlEncoder
{

    private static char toHexDigit(int digit, int radix)
    {
        // Returns '\0' for a digit outside the radix. Digits under 10 map to '0'-'9' and the rest
        // to lower-case letters, so 11 becomes 'b'.
        if(digit >= radix || digit < 0)
            return '\0';
        if(radix < 2 || radix > 36)
            return '\0';
        if(digit < 10)
            return (char)(digit + 48);
        else
            return (char)(digit + 87);
    }

    public static String encode(String s, String charset)
    {
        // A null s throws here.
        StringBuffer stringbuffer = new StringBuffer(s.length());
        ByteArrayOutputStream bytearrayoutputstream = new ByteArrayOutputStream(10);
        OutputStreamWriter writer = null;
        try
        {
            writer = new OutputStreamWriter(bytearrayoutputstream, charset);
        }
        catch(UnsupportedEncodingException unsupportedencodingexception)
        {
            // Fall back to the platform encoding
            charset = encoding;
            try
            {
                writer = new OutputStreamWriter(bytearrayoutputstream, encoding);
            }
            catch(UnsupportedEncodingException fallbackexception) { }
        }
        // After a safe character, the next unsafe one gets a fresh writer, so each run of unsafe
        // characters shares one writer.
        boolean needNewWriter = false;
        boolean changed = false;
        for(int i = 0; i < s.length(); i++)
        {
            char ch = s.charAt(i);
            if(ch < 256 && safe[ch])
            {
                if(ch == ' ')
                {
                    ch = '+';
                    changed = true;
                }
                stringbuffer.append(ch);
                needNewWriter = true;
                continue;
            }
            try
            {
                if(needNewWriter)
                {
                    writer = new OutputStreamWriter(bytearrayoutputstream, charset);
                    needNewWriter = false;
                }
                if(writer != null)
                    writer.write(ch);
                // Keep surrogate pairs together
                if(ch >= '\uD800' && ch <= '\uDBFF' && i + 1 < s.length())
                {
                    char low = s.charAt(i + 1);
                    if(low >= '\uDC00' && low <= '\uDFFF')
                    {
                        writer.write(low);
                        i++;
                    }
                }
                writer.flush();
            }
            catch(IOException ioexception)
            {
                // A failed write drops the character and any partial bytes.
                bytearrayoutputstream.reset();
                continue;
            }
            // Example: 'é' in UTF-8 writes the bytes C3 A9, which become "%C3%A9".
            byte bytes[] = bytearrayoutputstream.toByteArray();
            for(int j = 0; j < bytes.length; j++)
            {
                stringbuffer.append('%');
                // The shift sign-extends bytes above 0x7F, so the mask keeps only the high four
                // bits.
                char digit = toHexDigit(bytes[j] >> 4 & 0xf, 16);
                // Upper-cases 'a'-'f' by subtracting 32.
                if(isAsciiLetter(digit))
                    digit -= 32;
                stringbuffer.append(digit);
                digit = toHexDigit(bytes[j] & 0xf, 16);
                if(isAsciiLetter(digit))
                    digit -= 32;
                stringbuffer.append(digit);
            }

            // The buffer is cleared so the next character's bytes start fresh.
            bytearrayoutputstream.reset();
            changed = true;
        }

        // changed is set by any '+' or any escape.
        if(!changed)
            return s;
        else
            return stringbuffer.toString();
    }

    private static boolean isAsciiLetter(char ch)
    {
        return ch >= 'a' && ch <= 'z' || ch >= 'A' && ch <= 'Z';
    }

    private static String encoding = "";
    private static boolean safe[] = new boolean[256];

    static
    {
        for(int i = 97; i <= 122; i++)
            safe[i] = true;

        for(int k = 65; k <= 90; k++)
            safe[k] = true;

        for(int j = 48; j <= 57; j++)
            safe[j] = true;

        safe[32] = true;
        safe[45] = true;
        safe[95] = true;
        safe[46] = true;
        safe[42] = true;
        // Reads the Java ME platform-encoding property.
        encoding = System.getProperty("microedition.encoding");
        if(encoding == null || encoding.trim().length() == 0)
            encoding = "UTF-8";
    }
}
