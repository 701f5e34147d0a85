/*
 * Models a message template: a template string plus an array of named, typed variables. Each
 * variable can check its value against its own constraints and render that value as text. Each
 * Variable subclass stamps its TYPE_ code in its constructor and implements validate, clone and
 * toString for its kind of value. MessageTemplate.clone creates a new template and clones each
 * variable through its own subclass, so the copy keeps the same concrete variable types.
 */
package com.milalia.eptt.core.common;

import java.util.Date;

public class MessageTemplate {

    /**
     * Variable
     */
    public static abstract class Variable {

        /**
         * Type codes stored in Variable.type; each subclass constructor assigns exactly one of
         * these.
         */
        public static final int TYPE_STRING  = 0;   // string
        public static final int TYPE_INT     = 1;   // integer
        public static final int TYPE_DECIMAL = 2;   // float
        public static final int TYPE_ENUM    = 3;   // enumeration (string)
        public static final int TYPE_DATE    = 4;   // date only (string)
        public static final int TYPE_TIME    = 5;   // time only (string)


        /**
         * Set by the subclass constructor, and copied again by every clone.
         */
        public int type;
        public String name;
        public String hint;

        public abstract boolean validate();

        @Override
        public abstract Variable clone();

        @Override
        public abstract String toString();
    }

    /**
     * String variable
     */
    public static final class StringVariable extends Variable {

        public String value;
        public int min;
        public int max;

        public StringVariable() {
            this.type = Variable.TYPE_STRING;
        }

        @Override
        public boolean validate() {
            // Requires a non-null value. Both bounds are inclusive: with min 2 and max 5, "abc"
            // (length 3) passes and "" fails.
            int len = this.value.length();
            return len >= this.min && len <= this.max;
        }

        @Override
        public Variable clone() {
            StringVariable var = new StringVariable();
            var.type = this.type;
            var.name = this.name == null ? null : new String(this.name);
            var.hint = this.hint == null ? null : new String(this.hint);
            var.min  = this.min;
            var.max  = this.max;
            return var;
        }

        @Override
        public String toString() {
            return this.value;
        }
    }

    /**
     * Integer variable
     */
    public static final class IntegerVariable extends Variable {

        public int value;
        public int min;
        public int max;

        public IntegerVariable() {
            this.type = Variable.TYPE_INT;
        }

        @Override
        public boolean validate() {
            // Both bounds are inclusive: with min 1 and max 10, values 1 and 10 pass and 0 fails.
            return value >= min && value <= max;
        }

        @Override
        public Variable clone() {
            IntegerVariable var = new IntegerVariable();
            var.type = this.type;
            var.name = this.name == null ? null : new String(this.name);
            var.hint = this.hint == null ? null : new String(this.hint);
            var.min  = this.min;
            var.max  = this.max;
            return var;
        }

        @Override
        public String toString() {
            return Integer.toString(this.value);
        }
    }

    /**
     * Decimal variable
     */
    public static final class DecimalVariable extends Variable {

        public float value;
        public float min;
        public float max;
        public int decimals;

        public DecimalVariable() {
            this.type = Variable.TYPE_DECIMAL;
        }

        @Override
        public boolean validate() {
            // Plain float comparison with inclusive bounds; a NaN value fails both tests, so it
            // never validates.
            return value >= min && value <= max;
        }

        @Override
        public Variable clone() {
            DecimalVariable var = new DecimalVariable();
            var.type = this.type;
            var.name = this.name == null ? null : new String(this.name);
            var.hint = this.hint == null ? null : new String(this.hint);
            var.min  = this.min;
            var.max  = this.max;
            // The copy needs decimals because toString builds its format pattern from it.
            var.decimals = this.decimals;
            return var;
        }

        @Override
        public String toString() {
            // Builds a printf pattern from the decimal count: decimals 2 gives "%.2f", so 3.14159
            // renders as "3.14". Rounding and the decimal separator follow String.format with the
            // default locale.
            String format = "%." + this.decimals + "f";
            return String.format(format, this.value);
        }
    }

    /**
     * Enumeration variable
     */
    public static final class EnumerationVariable extends Variable {

        public String value;
        public String[] values;

        public EnumerationVariable() {
            this.type = Variable.TYPE_ENUM;
        }

        @Override
        public boolean validate() {
            // Linear scan for an exact, case-sensitive match. Null slots are skipped, and a null
            // value matches nothing, so it returns false. The values array itself must be
            // non-null.
            for (int i = 0; i < this.values.length; i ++) {
                 if (this.values[i] != null && this.values[i].equals(this.value))
                     return true;
            }
            return false;
        }

        @Override
        public Variable clone() {
            EnumerationVariable var = new EnumerationVariable();
            var.type = this.type;
            var.name = this.name == null ? null : new String(this.name);
            var.hint = this.hint == null ? null : new String(this.hint);

            // The allowed-values array is copied element by element, so changing the copy's array
            // does not change this variable's array.
            if(this.values != null) {

                int len = this.values.length;
                var.values = new String[len];
                for(int i = 0; i < len; ++i)
                    var.values[i] = this.values[i] == null ? null : new String(this.values[i]);
            }
            else
                var.values = null;

            return var;
        }

        @Override
        public String toString() {
            return this.value;
        }
    }

    /**
     * Date variable
     */
    public static final class DateVariable extends Variable {

        public Date date;
        public String format;

        public DateVariable() {
            this.type = Variable.TYPE_DATE;
        }

        @Override
        public boolean validate() {
            // Any date is accepted, so a DateVariable always validates, even with a null date.
            return true;
        }

        @Override
        public Variable clone() {
            DateVariable var = new DateVariable();
            var.type = this.type;
            var.name = this.name == null ? null : new String(this.name);
            var.hint = this.hint == null ? null : new String(this.hint);
            var.format = this.format == null ? null : new String(this.format);
            // Date is mutable, so it is cloned rather than shared between the two variables.
            var.date = this.date != null ? (Date)(this.date.clone()) : null;
            return var;
        }


        @Override
        public String toString() {
            // A null or malformed format, or a null date, throws inside this block. It is caught,
            // and "ERROR" is returned in its place.
            try {
                java.text.SimpleDateFormat sdf = new java.text.SimpleDateFormat(this.format);
                return sdf.format(this.date);
            } catch (Exception e) {
                return "ERROR";
            }
        }
    }

    /**
     * Time variable
     */
    public static final class TimeVariable extends Variable {

        public Date date;
        public String format;

        public TimeVariable() {
            this.type = Variable.TYPE_TIME;
        }

        @Override
        public boolean validate() {
            // Same rule as DateVariable: every value passes.
            return true;
        }

        @Override
        public Variable clone() {
            TimeVariable var = new TimeVariable();
            var.type = this.type;
            var.name = this.name == null ? null : new String(this.name);
            var.hint = this.hint == null ? null : new String(this.hint);
            var.format = this.format == null ? null : new String(this.format);
            var.date = this.date != null ? (Date)(this.date.clone()) : null;
            return var;
        }


        @Override
        public String toString() {
            // Formats with whatever pattern is stored, the same way DateVariable does. A pattern
            // such as "HH:mm" shows only the time part, and any failure returns "ERROR".
            try {
                java.text.SimpleDateFormat sdf = new java.text.SimpleDateFormat(this.format);
                return sdf.format(this.date);
            } catch (Exception e) {
                return "ERROR";
            }
        }
    }

    /**
     * Whole-template data: an id, a display name, the template text, and the variables that belong
     * to it.
     */
    public int id;
    public String name;
    public String template;
    public Variable[] variables;

    @Override
    public MessageTemplate clone() {

        MessageTemplate copy = new MessageTemplate();

        copy.id = this.id;
        copy.name = this.name == null ? null : new String(this.name);
        copy.template = this.template == null ? null : new String(this.template);

        if(this.variables == null)
            copy.variables = null;
        else {
            int len = this.variables.length;
            copy.variables =  new Variable[len];
            // Each element must be non-null, because clone() is called on it. Calling the
            // subclass's clone keeps each copy's concrete type and type code.
            for(int i = 0; i < len; ++i)
                copy.variables[i] = this.variables[i].clone();
        }

        return( copy );
    }
}
