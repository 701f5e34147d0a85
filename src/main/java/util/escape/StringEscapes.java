package util.escape;

import java.security.InvalidParameterException;
import java.util.ArrayList;
import java.util.BitSet;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.text.translate.AggregateTranslator;
import org.apache.commons.text.translate.CharSequenceTranslator;
import org.apache.commons.text.translate.EntityArrays;
import org.apache.commons.text.translate.JavaUnicodeEscaper;
import org.apache.commons.text.translate.LookupTranslator;
import org.apache.commons.text.translate.NumericEntityEscaper;
import org.apache.commons.text.translate.NumericEntityUnescaper;
import org.apache.commons.text.translate.OctalUnescaper;
import org.apache.commons.text.translate.UnicodeUnescaper;
import org.apache.commons.text.translate.UnicodeUnpairedSurrogateRemover;


public final class StringEscapes {

    public final static AggregateTranslator escaper;
    public final static AggregateTranslator unescaper;


    static {

        Map<CharSequence, CharSequence> lookupMap = new HashMap<>();
        lookupMap.put("\"", "\\\"");
        lookupMap.put("\\", "\\\\");

        Map<CharSequence, CharSequence> unEscapedToEscapedMap;
        AggregateTranslator chain = new AggregateTranslator(new LookupTranslator(Collections.unmodifiableMap(lookupMap)), new LookupTranslator(unEscapedToEscapedMap = EntityArrays.JAVA_CTRL_CHARS_ESCAPE), JavaUnicodeEscaper.outsideOf(32, 127));
        escaper = chain;


        Map<CharSequence, CharSequence> lookupMap2 = new HashMap<>();
        lookupMap2.put("'", "\\'");
        lookupMap2.put("\"", "\\\"");
        lookupMap2.put("\\", "\\\\");
        lookupMap2.put("/", "\\/");


        CharSequenceTranslator[] translators = {new LookupTranslator(Collections.unmodifiableMap(lookupMap2)),
                new LookupTranslator(unEscapedToEscapedMap),
                JavaUnicodeEscaper.outsideOf(32, 127)};
        ArrayList arrayList = new ArrayList();
        CharSequenceTranslator[] translatorArray = translators;
        int length = translators.length;
        for (int i = 0; i < length; i++) {
            CharSequenceTranslator elm = translatorArray[i];
            if (elm != null) {
                arrayList.add(elm);
            }
        }


        Map<CharSequence, CharSequence> lookupMap3 = new HashMap<>();
        lookupMap3.put("\"", "\\\"");
        lookupMap3.put("\\", "\\\\");
        lookupMap3.put("/", "\\/");

        CharSequenceTranslator[] translators2 = {new LookupTranslator(Collections.unmodifiableMap(lookupMap3)),
                new LookupTranslator(unEscapedToEscapedMap),
                JavaUnicodeEscaper.outsideOf(32, 126)};

        ArrayList arrayList2 = new ArrayList();
        CharSequenceTranslator[] translatorArray2 = translators2;
        int length2 = translators2.length;
        for (int i = 0; i < length2; i++) {
            CharSequenceTranslator elm = translatorArray2[i];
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
        CharSequenceTranslator[] translators3 = {new LookupTranslator((basicEscape = EntityArrays.BASIC_ESCAPE)), new LookupTranslator((aposEscape = EntityArrays.APOS_ESCAPE)), new LookupTranslator(Collections.unmodifiableMap(lookupMap4)), NumericEntityEscaper.between(127, 132), NumericEntityEscaper.between(134, 159), new UnicodeUnpairedSurrogateRemover()};
        ArrayList arrayList3 = new ArrayList();
        CharSequenceTranslator[] translatorArray3 = translators3;
        int n2 = translators3.length;
        for (int i = 0; i < n2; i++) {
            CharSequenceTranslator element2 = translatorArray3[i];
            if (element2 == null) continue;
            arrayList3.add(element2);
        }


        Map<CharSequence, CharSequence> lookupMap5 = new HashMap<>();
        lookupMap5.put("\u0000", "");//NULL
        lookupMap5.put("\u000B", "&#11;");
        lookupMap5.put("\f",     "&#12;");
        lookupMap5.put("\uFFFE", "");
        lookupMap5.put("\uFFFF", "");

        CharSequenceTranslator[] translators4 = {new LookupTranslator(basicEscape),
                new LookupTranslator(aposEscape), new LookupTranslator(Collections.unmodifiableMap(lookupMap5)),
                NumericEntityEscaper.between(1, 8), NumericEntityEscaper.between(14, 31), NumericEntityEscaper.between(127, 132), NumericEntityEscaper.between(134, 159),
                new UnicodeUnpairedSurrogateRemover()};

        ArrayList arrayList4 = new ArrayList();
        CharSequenceTranslator[] translatorArray4 = translators4;
        int n3 = translators4.length;
        for (int i = 0; i < n3; i++) {
            CharSequenceTranslator element3 = translatorArray4[i];
            if (element3 == null) continue;
            arrayList4.add(element3);
        }


        Map<CharSequence, CharSequence> isoEscape;
        CharSequenceTranslator[] translators5 = {new LookupTranslator(basicEscape), new LookupTranslator((isoEscape = EntityArrays.ISO8859_1_ESCAPE))};

        ArrayList arrayList5 = new ArrayList();
        CharSequenceTranslator[] translatorArray5 = translators5;
        int n4 = translators5.length;
        for (int i = 0; i < n4; i++) {
            CharSequenceTranslator element4 = translatorArray5[i];
            if (element4 == null) continue;
            arrayList5.add(element4);
        }


        CharSequenceTranslator[] translators6 = {new LookupTranslator(basicEscape), new LookupTranslator((isoEscape)), new LookupTranslator(EntityArrays.HTML40_EXTENDED_ESCAPE)};

        ArrayList arrayList6 = new ArrayList();
        CharSequenceTranslator[] translatorArray6 = translators6;
        int n5 = translators6.length;
        for (int i = 0; i < n5; i++) {
            CharSequenceTranslator element5 = translatorArray6[i];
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


        unescaper = new AggregateTranslator(
                new OctalUnescaper(),
                new UnicodeUnescaper(),
                new LookupTranslator(EntityArrays.JAVA_CTRL_CHARS_UNESCAPE),
                new LookupTranslator(Collections.unmodifiableMap(lookupMap7)));


        Map<CharSequence, CharSequence> basicUnescape, isoUnescape;
        CharSequenceTranslator[] translators7 = {new LookupTranslator((basicUnescape = EntityArrays.BASIC_UNESCAPE)), new LookupTranslator((isoUnescape = EntityArrays.ISO8859_1_UNESCAPE)), new NumericEntityUnescaper()};
        ArrayList arrayList7 = new ArrayList();
        CharSequenceTranslator[] translatorArray7 = translators7;
        int n6 = translators7.length;
        for (int i = 0; i < n6; i++) {
            CharSequenceTranslator element6 = translatorArray7[i];
            if (element6 == null) continue;
            arrayList7.add(element6);
        }

        CharSequenceTranslator[] translators8 = {new LookupTranslator(basicUnescape), new LookupTranslator(isoUnescape), new LookupTranslator(EntityArrays.HTML40_EXTENDED_UNESCAPE), new NumericEntityUnescaper()};
        ArrayList arrayList8 = new ArrayList();
        CharSequenceTranslator[] translatorArray8 = translators8;
        int n7 = translators8.length;
        for (int i = 0; i < n7; i++) {
            CharSequenceTranslator element7 = translatorArray8[i];
            if (element7 == null) continue;
            arrayList8.add(element7);
        }

        CharSequenceTranslator[] translators9 = {new LookupTranslator(basicUnescape), new LookupTranslator(EntityArrays.APOS_UNESCAPE), new NumericEntityUnescaper()};
        ArrayList arrayList9 = new ArrayList();
        CharSequenceTranslator[] translatorArray9 = translators9;
        int n8 = translators9.length;
        for (int i = 0; i < n8; i++) {
            CharSequenceTranslator element8 = translatorArray9[i];
            if (element8 == null) continue;
            arrayList9.add(element8);
        }
    }

}
