/*
 * Empty public subclass that adds no members to its superclass.
 */
package app.text2;

public class TextBase extends kotlin.text.a_2 {
}
