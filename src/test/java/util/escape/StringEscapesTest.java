package util.escape;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** Message text arrives escaped; the unescaper must give back the text the sender wrote. */
public class StringEscapesTest {

    @Test
    public void unescapesMessageText() {
        String received = "Meet at \\\"Gate 4\\\"\\nbring the key\\\\tag \\u00e9t\\u00e9";
        assertEquals("Meet at \"Gate 4\"\nbring the key\\tag \u00e9t\u00e9",
                StringEscapes.unescaper.translate(received));
    }

    @Test
    public void escapeThenUnescapeKeepsText() {
        String text = "line one\nline \"two\"\t\\end";
        assertEquals(text, StringEscapes.unescaper.translate(StringEscapes.escaper.translate(text)));
    }
}
