package com.milalia.eptt.core.common;

import java.nio.charset.Charset;

/**
 * Common helper functions
 *
 */
public class Helpers {

    /**
     * The active charset starts as ISO-8859-1 until setSystemEncoding selects UTF-8. Every check
     * below compares with == against these two constants, which works because systemCharset is
     * only ever assigned one of them.
     */
    private static final Charset isoLatin1Charset = Charset.forName("ISO-8859-1");
    private static final Charset utf8Charset = Charset.forName("UTF-8");
    private static Charset systemCharset = Helpers.isoLatin1Charset;


    /**
     * Encodes with the current system charset. Under ISO-8859-1, characters above U+00FF cannot be
     * mapped and String.getBytes replaces each one with a substitute byte.
     */
    public static byte[] stringToByteArray(String str) {

        return str.getBytes(
                     Helpers.systemCharset);
    }

    /**
     * Convert from bytes to string based on the system encoding
     *
     * @param bytes The bytes to convert
     *
     * @return the string
     */
    public static String byteArrayToString(byte[] bytes) {

        return new String(bytes, Helpers.systemCharset);
    }

    /**
     * Limits depend on the system charset. In ISO-8859-1 one character is one byte, so the
     * character and byte limits are both 16.
     */
    public static int getUsernameLenMax() {

        if(Helpers.systemCharset == Helpers.utf8Charset)
            return(24);

        return(16);
    }

    public static int getUsernameBytesMax() {

        if(Helpers.systemCharset == Helpers.utf8Charset)
            return(72);

        return(16);
    }


    /**
     * The name must not be null, because length() is called on it. An empty name passes. Under
     * UTF-8 both the UTF-16 length and the encoded byte count are checked; for example "é" counts
     * as 1 char but 2 bytes.
     */
    public static boolean isValidUsername(String name) {

        if(Helpers.systemCharset == Helpers.utf8Charset) {

            if(name.length() > Helpers.getUsernameLenMax())
                return(false);

            byte[] bytes = name.getBytes(Helpers.systemCharset);
            if(bytes.length > Helpers.getUsernameBytesMax())
                return(false);
         }
         else if(Helpers.systemCharset == Helpers.isoLatin1Charset) {

            if(name.length() > Helpers.getUsernameLenMax())
                return(false);
        }

        // Length checks come first; after them every character must still be encodable and in the
        // allowed set.
        return(isValidNameForCharset(name));
    }


    public static int getGroupNameLenMax() {

        if(Helpers.systemCharset == Helpers.utf8Charset)
            return(24);

        return(16);
    }

    /**
     * Unlike the limits above, the display limits stay fixed whatever the system charset is.
     */
    public static int getGroupNameDisplayLenMax() {
        return(33);
    }

    public static int getGroupNameBytesMax() {

        if(Helpers.systemCharset == Helpers.utf8Charset)
            return(72);

        return(16);
    }

    public static int getGroupNameByteDisplayLenMax() {
        return(99);
    }

    public static boolean isValidGroupName(String name) {

        if(Helpers.systemCharset == Helpers.utf8Charset) {

            if(name.length() > Helpers.getGroupNameLenMax())
                return(false);

            byte[] bytes = name.getBytes(Helpers.systemCharset);
            if(bytes.length > Helpers.getGroupNameBytesMax())
                return(false);
        }
        else if(Helpers.systemCharset == Helpers.isoLatin1Charset) {

            if(name.length() > Helpers.getGroupNameLenMax())
                return(false);
        }

        return(isValidNameForCharset(name));
    }


/*
This function looks at names in the current system characterset.
*/

    private static boolean isValidNameForCharset(String name) {

        // Rejects anything the current charset cannot represent. Under ISO-8859-1 that is any char
        // above U+00FF; under UTF-8 it is an unpaired surrogate.
        if(!Helpers.systemCharset.newEncoder().canEncode(name))
            return(false);

        // The loop steps one char at a time, so for a surrogate pair the low half is tested on its
        // own as well. Its value is above 0xFF, so it passes.
        for(int i = 0; i < name.length(); ++i) {

            if(Helpers.systemCharset == Helpers.utf8Charset) {

                int codePoint = name.codePointAt(i);
                if(Helpers.isUtf8CharacterValidUserOrGroupName(codePoint) == false)
                    return(false);
            }
            else {

                char ch = name.charAt(i);
                if(Helpers.isIsoLatin1CharacterValidUserOrGroupName(ch) == false)
                   return(false);
            }
        }

        return(true);
    }


/*
isIsoLatin1CharacterValidUserOrGroupName():
If any additional characters are added to this, include them in the UTF-8 check below too.
*/

    public static boolean isIsoLatin1CharacterValidUserOrGroupName(char ch) {
        // Allows ASCII letters, digits, '.', and the Latin-1 letters U+00C0 to U+00FF, except
        // U+00D7 (×) and U+00F7 (÷). No other punctuation is accepted in this charset.
        if (ch >= 'A' && ch <= 'Z')
            return true;

        if (ch >= 'a' && ch <= 'z')
            return true;

        if (ch >= '0' && ch <= '9')
            return true;

        if (ch == '.')
            return true;

        if (ch >= '\u00C0' && ch <= '\u00D6')
            return true;

        if (ch >= '\u00D8' && ch <= '\u00DF')
            return true;

        if (ch >= '\u00E0' && ch <= '\u00F6')
            return true;

        if (ch >= '\u00F8' && ch <= '\u00FF')
            return true;

        return false;
    }

    /**
     * Any code point above 0xFF is accepted outright. Below that, the set is the Latin-1 set plus
     * the ASCII punctuation listed here, so UTF-8 names accept more characters than ISO-8859-1
     * names.
     */
    public static boolean isUtf8CharacterValidUserOrGroupName(int cp) {
        if(cp > 0xFF)
            return(true);

        if(cp >= 'A' && cp <= 'Z')
            return true;

        if(cp >= 'a' && cp <= 'z')
            return true;

        if(cp >= '0' && cp <= '9')
            return true;

        if(cp == '.')
            return true;

         // Other special characters that are allowed.
        if(cp == '!')
            return true;

        if(cp == '#')
            return true;

        if(cp == '$')
            return true;

        if(cp == '&')
            return true;

        if(cp == '\'')
            return true;

        if(cp == '*')
            return true;

        if(cp == '+')
            return true;

        if(cp == '-')
            return true;

        if(cp == '/')
            return true;

        if(cp == '=')
            return true;

        if(cp == '?')
            return true;

        if(cp == '^')
            return true;

        if(cp == '_')
            return true;

        if(cp == '`')
            return true;

        if(cp == '{')
            return true;

        if(cp == '\u007C')
            return true;

        if(cp == '}')
            return true;

        if(cp == '\u007E')
            return true;

        if(cp >= '\u00C0' && cp <= '\u00D6')
            return true;

        if(cp >= '\u00D8' && cp <= '\u00DF')
            return true;

        if(cp >= '\u00E0' && cp <= '\u00F6')
            return true;

        if(cp >= '\u00F8' && cp <= '\u00FF')
            return true;

        return false;
    }


    /**
     * Validate strings are valid activation codes which are a subset of ASCII
     *
     * @param str The string to check
     *
     * @return <code>true</code> if the string consists of valid ASCII
     */
    public static boolean isStringValidActivationCode(String str) {

        // A null string is rejected, but an empty string passes because the loop never runs.
        if(str == null)
            return(false);

        for (int i = 0; i < str.length(); i++) {
            char ch = str.charAt(i);
            if ((ch < 'A' || ch > 'Z') &&
               (ch < 'a' || ch > 'z') &&
               (ch < '0' || ch > '9') &&
               (ch != '.'))
                 return(false);
        }

        return(true);
    }


    public static boolean stringEqualsNoSpace(String str1, String str2) {

        // Returns false whenever either argument is null, including when both are null.
        if(str1 == null || str2 == null)
            return(false);

        // Only the ASCII space is removed. Tabs and other whitespace still take part in the
        // comparison.
        str1 = str1.replaceAll(" ", "");
        str2 = str2.replaceAll(" ", "");

        return(str1.equals(str2));
    }

    /**
     * Pads to 8 lowercase digits. For example, 255 gives "0x000000ff", and a negative value uses
     * two's complement, so -1 gives "0xffffffff".
     */
    public static String toFixedHexString(int i) {

        String str = Integer.toHexString(i);
        while(str.length() < 8) {
            str = "0" + str;
        }

        return ("0x" + str);
    }


    /**
     * Converts the indicated byte array into a hex string.
     * 
     * @param  bytes The bytes in question.
     *
     * @return  the string
     */
    public static String toHexString(byte[] bytes) {

        // bytes must not be null.
        return toHexString(bytes, 0, bytes.length);
    }


    /**
     * Converts the indicated byte array into a hex string.
     *
     * @param  bytes The byte array.
     * @param  offset Beginning index, inclusive; must be in
     * the interval <code>[0..bytes.length)</code>.
     * @param  length the number of bytes to include the the hex string
     *
     * @return  the string
     */
    public static String toHexString(byte[] bytes, int offset, int length) {

        // The digit table is uppercase, so {0x0A, (byte)0xFF} gives "0AFF". This differs from the
        // lowercase output of toFixedHexString.
        char[] hexDigit = new char[16];

        for (int i = 0; i < 10; i++) {
             hexDigit[i] = (char) ('0' + i);
        }

        for (int i = 0; i < 6; i++) {
             hexDigit[i + 10] = (char) ('A' + i);
        }

        StringBuilder sb = new StringBuilder();

        // offset + length must not exceed bytes.length, or the read throws
        // ArrayIndexOutOfBoundsException.
        for (int i = offset; i < (offset + length); i++) {

            // The mask turns a negative byte into 0..255; without it, (byte)0xFF would give -1 and
            // a negative table index.
            int value = bytes[i] & 0xff;
            int d1 = value / 16;
            int d2 = value % 16;

            sb.append(hexDigit[d1]);
            sb.append(hexDigit[d2]);
        }

        return sb.toString();
    }


    /**
     * Convert a hex string to bytes.
     *
     * @param  hexString The string in question.
     *
     * @return the hex string as bytes
     *
     */

    public static byte[] toBytes(String hexString) {
            
        // A null input returns null. The length must be even, because an odd length makes the
        // final substring throw.
        int len;

        if(hexString == null)
            return(null);

        len = hexString.length();
        byte[] bytes = new byte[len / 2];
        int j = 0;

        for (int i = 0; i < len; i += 2) {
            String hexByteStr = hexString.substring(i, i + 2);
            // Parse hex byte string and convert to a byte:
            try {
                 // "FF" parses as 255 and the cast stores it as -1.
                 bytes[j] = (byte)Integer.parseInt(hexByteStr, 16);
            }
            catch (NumberFormatException nfe) {
            }

            // A pair that cannot be parsed leaves its byte at 0, but j still advances so later
            // bytes keep their positions. For example, "0Azz" gives {0x0A, 0x00}.
            j++;
        }

        return(bytes);
    }


    /**
     * Make sure the OAuth configuration asset has the required info
     *
     * @param  config The configuration object
     *
     * @return  <code>true</code> if the configuration information is present
     */

    public static boolean isValidOAuthConfig(Configuration config) {

        // Both OAuth URLs must be present and non-empty; a missing config object or missing OAuth
        // section fails too.
        if(config == null)
            return(false);

        if(config.oauthConfig == null)
            return(false);

        if(config.oauthConfig.oauthUrl == null  || config.oauthConfig.oauthUrl.length() <= 0)
            return(false);

        if(config.oauthConfig.configUrl == null || config.oauthConfig.configUrl.length() <= 0)
            return(false);

        return(true);
    }


    /**
     * Encode a string into a byte array using the given encoding
     *
     * @param  str The string in question.
     * @param  encoding The string encoding.
     *
     * @return  the string as a byte array
     */

    public static byte[] stringToByteArray(String str, String encoding) {

        // Only the exact token "utf8" selects UTF-8. Any other value, including null, falls back
        // to ISO-8859-1.
        if("utf8".equals(encoding))
            return(str.getBytes(Helpers.utf8Charset));

        return(str.getBytes(Helpers.isoLatin1Charset));
    }


    /**
     * Decode bytes in the system encoding into a string
     *
     * @param  bytes The bytes in question.
     * @param  offset starting offset.
     * @param  length number of bytes.
     *
     * @return  the string from the bytes
     */

    public static String byteArrayToString(byte[] bytes, int offset, int length) {

        // Decodes with the current system charset, unlike the overload below, which takes its
        // encoding as a parameter.
        return(new String(bytes, offset, length, Helpers.systemCharset));
    }


    /**
     * Decode bytes in the given encoding into a string
     *
     * @param  bytes The bytes in question.
     * @param  offset starting offset.
     * @param  length number of bytes.
     * @param  encoding The string encoding.
     *
     * @return  the string from the bytes
     */

    public static String byteArrayToString(byte[] bytes, int offset, int length, String encoding) {

        if("utf8".equals(encoding))
            return(new String(bytes, offset, length, Helpers.utf8Charset));

        return(new String(bytes, offset, length, Helpers.isoLatin1Charset));
    }


    /**
     * Get the system's character set type. (UTF-8 or ISO-Latin-1)
     *
     * @return  the string identifying the encoding type.
     */

    public static String getSystemEncoding() {

        // Returns the same tokens that setSystemEncoding accepts.
        if(Helpers.systemCharset == Helpers.utf8Charset)
            return("utf8");

        return("iso-latin-1");
    }


    /**
     * Set the system's character set type. (UTF-8 or ISO-Latin-1)
     *
     * @param  encoding The encoding type in question.
     */

    public static void setSystemEncoding(String encoding) {

        // This setting is static and affects every later conversion, limit and name check. An
        // unrecognised or null token leaves the current charset unchanged.
        if("utf8".equals(encoding))
            Helpers.systemCharset = Helpers.utf8Charset;
        else if("iso-latin-1".equals(encoding))
            Helpers.systemCharset = Helpers.isoLatin1Charset;
    }


    /**
     * Check a list name against the existing names
     *
     * @param  participants The current participant list
     * @param  newParticipant The participant to check
     *
     * @return  <code>true</code> if the name is found
     */

    public static boolean hasDuplicateUsername(Participant[] participants, Participant newParticipant) {

        // The array, each participant and each name must be non-null. The match is exact and
        // case-sensitive.
        for(Participant participant : participants) {
            if(participant.name.equals(newParticipant.name))
                return(true);
        }

        return(false);
    }
}
