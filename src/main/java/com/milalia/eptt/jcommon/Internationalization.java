/*
 * Decides which characters count as valid user input: ASCII letters, digits, '.', and the Latin-1
 * accented letters, leaving out 0xD7 and 0xF7. It lists those characters and checks strings
 * against them. getHomologatedStr uses a different, ASCII-only rule that also allows '-'.
 */
package com.milalia.eptt.jcommon;

import java.util.Arrays;

public class Internationalization {
    /**
     * Built lazily on first request and cached for the life of the class.
     */
    private static char[] validCharacters;


    /**
     * Holds 125 characters: 26 + 26 + 10 + 1 + 23 + 8 + 23 + 8. The same cached array is returned
     * each time, so a caller that changes it changes later results.
     */
    public static char[] getValidUserInputCharacters() {
        if (validCharacters == null) {
            validCharacters = new char[256];
            int c = 0;
            for (int k = 0; k < 256; ++k) {
                if (isValidChar((char) k)) {
                    validCharacters[c] = (char) k;
                    ++c;
                }
            }
            validCharacters = Arrays.copyOf(validCharacters, c);
        }
        return validCharacters;
    }


    /**
     * Returns true for an empty string and throws NullPointerException for null.
     */
    public static boolean isStringValidUserInput(String str) {
        for (int i = 0; i < str.length(); ++i) {
            if (!isValidChar(str.charAt(i))) {
                return false;
            }
        }
        return true;
    }

    private static boolean isValidChar(char ch) {
        return (ch >= 'A' && ch <= 'Z') ||
                (ch >= 'a' && ch <= 'z') ||
                (ch >= '0' && ch <= '9') ||
                ch == '.' ||
                (ch >= 'À' && ch <= 'Ö') ||
                (ch >= 'Ø' && ch <= 'ß') ||
                (ch >= 'à' && ch <= 'ö') ||
                (ch >= 'ø' && ch <= 'ÿ'
                );
    }

    /**
     * Each character outside the pattern is replaced one by one. For example, "Ana María" with "_"
     * gives "Ana_Mar_a". The replacement is a regex replacement string, so '$' and '\' in it are
     * special. A null input returns null.
     */
    public static String getHomologatedStr(String str, String replacement) {
        if (str != null) {
            //Allowed just A-Z a-z 0-9 . -
            return str.replaceAll("[^A-Za-z0-9.-]", replacement);
        }
        return str;
    }
}
