package util.escape;

import java.security.InvalidParameterException;
import java.util.ArrayList;
import java.util.BitSet;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.text.translate.NumericEntityUnescaper;

import util.translate.EntityMaps;
import util.translate.MapLookupTranslator;
import util.translate.NumericRangeEscaper;
import util.translate.OctalUnescapeTranslator;
import util.translate.TextTranslator;
import util.translate.TranslatorChain;
import util.translate.UnicodeEscapeTranslator;
import util.translate.UnicodeUnescapeTranslator;
import util.translate.UnpairedSurrogateRemover;

public final class StringEscapes {

    public final static TranslatorChain escaper;
    public final static TranslatorChain unescaper;


    static {

        Map<CharSequence, CharSequence> lookupMap = new HashMap<>();
        lookupMap.put("\"", "\\\"");
        lookupMap.put("\\", "\\\\");

        Map<CharSequence, CharSequence> unEscapedToEscapedMap;
        TranslatorChain chain = new TranslatorChain(new MapLookupTranslator(Collections.unmodifiableMap(lookupMap)), new MapLookupTranslator(unEscapedToEscapedMap = EntityMaps.JAVA_CTRL_CHARS_ESCAPE), new UnicodeEscapeTranslator(127));
        escaper = chain;


        Map<CharSequence, CharSequence> lookupMap2 = new HashMap<>();
        lookupMap2.put("'", "\\'");
        lookupMap2.put("\"", "\\\"");
        lookupMap2.put("\\", "\\\\");
        lookupMap2.put("/", "\\/");


        TextTranslator[] translators = {new MapLookupTranslator(Collections.unmodifiableMap(lookupMap2)),
                new MapLookupTranslator(unEscapedToEscapedMap),
                new UnicodeEscapeTranslator(127)};
        ArrayList arrayList = new ArrayList();
        TextTranslator[] translatorArray = translators;
        int length = translators.length;
        for (int i = 0; i < length; i++) {
            TextTranslator elm = translatorArray[i];
            if (elm != null) {
                arrayList.add(elm);
            }
        }


        Map<CharSequence, CharSequence> lookupMap3 = new HashMap<>();
        lookupMap3.put("\"", "\\\"");
        lookupMap3.put("\\", "\\\\");
        lookupMap3.put("/", "\\/");

        TextTranslator[] translators2 = {new MapLookupTranslator(Collections.unmodifiableMap(lookupMap3)),
                new MapLookupTranslator(unEscapedToEscapedMap),
                new UnicodeEscapeTranslator(126)};

        ArrayList arrayList2 = new ArrayList();
        TextTranslator[] translatorArray2 = translators2;
        int length2 = translators2.length;
        for (int i = 0; i < length2; i++) {
            TextTranslator elm = translatorArray2[i];
            if (elm != null) {
                arrayList2.add(elm);
            }
        }


        Map<CharSequence, CharSequence> lookupMap4 = new HashMap<>();
        lookupMap4.put("\u0000", "");//NULL
        lookupMap4.put("\u0001", "");//START OF HEADING
        lookupMap4.put("\u0002", "");//START OF TEXT
        lookupMap4.put("\u0003", "");
        lookupMap4.put("\u0004", "");
        lookupMap4.put("\u0005", "");//ENQUIRY
        lookupMap4.put("\u0006", "");
        lookupMap4.put("\u0007", "");
        lookupMap4.put("\b",     "");
        lookupMap4.put("\u000B", "");
        lookupMap4.put("\f",     "");
        lookupMap4.put("\u000E", "");
        lookupMap4.put("\u000F", "");
        lookupMap4.put("\u0010", "");
        lookupMap4.put("\u0011", "");//DEVICE CONTROL ONE
        lookupMap4.put("\u0012", "");
        lookupMap4.put("\u0013", "");
        lookupMap4.put("\u0014", "");
        lookupMap4.put("\u0015", "");
        lookupMap4.put("\u0016", "");
        lookupMap4.put("\u0017", "");
        lookupMap4.put("\u0018", "");
        lookupMap4.put("\u0019", "");
        lookupMap4.put("\u001A", "");
        lookupMap4.put("\u001B", "");
        lookupMap4.put("\u001C", "");
        lookupMap4.put("\u001D", "");
        lookupMap4.put("\u001E", "");
        lookupMap4.put("\u001F", "");
        lookupMap4.put("\uFFFE", "");
        lookupMap4.put("\uFFFF", "");

        Map<CharSequence, CharSequence> basicEscape, aposEscape;
        TextTranslator[] translators3 = {new MapLookupTranslator((basicEscape = EntityMaps.BASIC_ESCAPE)), new MapLookupTranslator((aposEscape = EntityMaps.APOS_ESCAPE)), new MapLookupTranslator(Collections.unmodifiableMap(lookupMap4)), new NumericRangeEscaper(127, 132), new NumericRangeEscaper(134, 159), new UnpairedSurrogateRemover()};
        ArrayList arrayList3 = new ArrayList();
        TextTranslator[] translatorArray3 = translators3;
        int n2 = translators3.length;
        for (int i = 0; i < n2; i++) {
            TextTranslator element2 = translatorArray3[i];
            if (element2 == null) continue;
            arrayList3.add(element2);
        }


        Map<CharSequence, CharSequence> lookupMap5 = new HashMap<>();
        lookupMap5.put("\u0000", "");//NULL
        lookupMap5.put("\u000B", "&#11;");
        lookupMap5.put("\f",     "&#12;");
        lookupMap5.put("\uFFFE", "");
        lookupMap5.put("\uFFFF", "");

        TextTranslator[] translators4 = {new MapLookupTranslator(basicEscape),
                new MapLookupTranslator(aposEscape), new MapLookupTranslator(Collections.unmodifiableMap(lookupMap5)),
                new NumericRangeEscaper(1, 8), new NumericRangeEscaper(14, 31), new NumericRangeEscaper(127, 132), new NumericRangeEscaper(134, 159),
                new UnpairedSurrogateRemover()};

        ArrayList arrayList4 = new ArrayList();
        TextTranslator[] translatorArray4 = translators4;
        int n3 = translators4.length;
        for (int i = 0; i < n3; i++) {
            TextTranslator element3 = translatorArray4[i];
            if (element3 == null) continue;
            arrayList4.add(element3);
        }


        Map<CharSequence, CharSequence> isoEscape;
        TextTranslator[] translators5 = {new MapLookupTranslator(basicEscape), new MapLookupTranslator((isoEscape = EntityMaps.ISO8859_1_ESCAPE))};

        ArrayList arrayList5 = new ArrayList();
        TextTranslator[] translatorArray5 = translators5;
        int n4 = translators5.length;
        for (int i = 0; i < n4; i++) {
            TextTranslator element4 = translatorArray5[i];
            if (element4 == null) continue;
            arrayList5.add(element4);
        }


        TextTranslator[] translators6 = {new MapLookupTranslator(basicEscape), new MapLookupTranslator((isoEscape)), new MapLookupTranslator(EntityMaps.HTML40_EXTENDED_ESCAPE)};

        ArrayList arrayList6 = new ArrayList();
        TextTranslator[] translatorArray6 = translators6;
        int n5 = translators6.length;
        for (int i = 0; i < n5; i++) {
            TextTranslator element5 = translatorArray6[i];
            if (element5 == null) continue;
            arrayList6.add(element5);
        }


        Map<CharSequence, CharSequence> lookupMap6 = new HashMap<>();
        lookupMap6.put("|", "\\|");
        lookupMap6.put("&", "\\&");
        lookupMap6.put(";", "\\;");
        lookupMap6.put("<", "\\<");
        lookupMap6.put(">", "\\>");
        lookupMap6.put("(", "\\(");
        lookupMap6.put(")", "\\)");
        lookupMap6.put("$", "\\$");
        lookupMap6.put("`", "\\`");
        lookupMap6.put("\\", "\\\\");
        lookupMap6.put("\"", "\\\"");
        lookupMap6.put("'", "\\'");
        lookupMap6.put(" ", "\\ ");
        lookupMap6.put("\t", "\\\t");
        lookupMap6.put("\r\n", "");
        lookupMap6.put("\n", "");
        lookupMap6.put("*", "\\*");
        lookupMap6.put("?", "\\?");
        lookupMap6.put("[", "\\[");
        lookupMap6.put("#", "\\#");
        lookupMap6.put("~", "\\~");
        lookupMap6.put("=", "\\=");
        lookupMap6.put("%", "\\%");

        Map<CharSequence, CharSequence> unmodifiableLookupMap6 = Collections.unmodifiableMap(lookupMap6);
        if (unmodifiableLookupMap6 == null)

            throw new InvalidParameterException("lookupMap cannot be null");

        // Lookup data for the shell escape table; the result is not kept.
        Map<String, String> lookupStrings = new HashMap<>();
        BitSet prefixSet = new BitSet();
        int shortest = Integer.MAX_VALUE;
        int longest = 0;
        for (Map.Entry<CharSequence, CharSequence> entry : unmodifiableLookupMap6.entrySet()) {
            lookupStrings.put(entry.getKey().toString(), entry.getValue().toString());
            prefixSet.set(entry.getKey().charAt(0));
            int keyLength = entry.getKey().length();
            if (keyLength < shortest) {
                shortest = keyLength;
            }
            if (keyLength > longest) {
                longest = keyLength;
            }
        }

        Map<CharSequence, CharSequence> lookupMap7 = new HashMap<>();
        lookupMap7.put("\\\\", "\\");
        lookupMap7.put("\\\"", "\"");
        lookupMap7.put("\\'", "'");
        lookupMap7.put("\\", "");


        unescaper = new TranslatorChain(
                new OctalUnescapeTranslator(),
                new UnicodeUnescapeTranslator(),
                new MapLookupTranslator(EntityMaps.JAVA_CTRL_CHARS_UNESCAPE),
                new MapLookupTranslator(Collections.unmodifiableMap(lookupMap7)));


        Map<CharSequence, CharSequence> basicUnescape, isoUnescape;
        TextTranslator[] translators7 = {new MapLookupTranslator((basicUnescape = EntityMaps.BASIC_UNESCAPE)), new MapLookupTranslator((isoUnescape = EntityMaps.ISO8859_1_UNESCAPE)), new NumericEntityUnescaper()};
        ArrayList arrayList7 = new ArrayList();
        TextTranslator[] translatorArray7 = translators7;
        int n6 = translators7.length;
        for (int i = 0; i < n6; i++) {
            TextTranslator element6 = translatorArray7[i];
            if (element6 == null) continue;
            arrayList7.add(element6);
        }

        TextTranslator[] translators8 = {new MapLookupTranslator(basicUnescape), new MapLookupTranslator(isoUnescape), new MapLookupTranslator(EntityMaps.HTML40_EXTENDED_UNESCAPE), new NumericEntityUnescaper()};
        ArrayList arrayList8 = new ArrayList();
        TextTranslator[] translatorArray8 = translators8;
        int n7 = translators8.length;
        for (int i = 0; i < n7; i++) {
            TextTranslator element7 = translatorArray8[i];
            if (element7 == null) continue;
            arrayList8.add(element7);
        }

        TextTranslator[] translators9 = {new MapLookupTranslator(basicUnescape), new MapLookupTranslator(EntityMaps.APOS_UNESCAPE), new NumericEntityUnescaper()};
        ArrayList arrayList9 = new ArrayList();
        TextTranslator[] translatorArray9 = translators9;
        int n8 = translators9.length;
        for (int i = 0; i < n8; i++) {
            TextTranslator element8 = translatorArray9[i];
            if (element8 == null) continue;
            arrayList9.add(element8);
        }
    }

}
