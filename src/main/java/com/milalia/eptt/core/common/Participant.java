/*
 * Describes a call participant as a plain mutable record and holds the codes of individual call
 * states. The copy constructor duplicates a participant field by field, and the nested State class
 * maps each state to a name, parses names back, and converts a state into one of the Presence
 * codes.
 */
package com.milalia.eptt.core.common;

public final class Participant {

    public int index;
    public int userId;
    public String name;
    public String firstName;
    public String lastName;
    public int state;
    /**
     * Both flags start false; the no-argument constructor leaves every other field at Java's
     * defaults.
     */
    public boolean listenOnly = false;
    public boolean isEmergency = false;

    public Participant() {
    }

    /**
     * Copies every field; a null argument leaves the new object at defaults (zero, null strings,
     * both flags false) instead of throwing. Strings are shared references, which does not matter
     * because String is immutable.
     */
    public Participant(final Participant participant) {
        if (participant != null) {
            this.index = participant.index;
            this.userId = participant.userId;
            this.name = participant.name;
            this.firstName = participant.firstName;
            this.lastName = participant.lastName;
            this.state = participant.state;
            this.listenOnly = participant.listenOnly;
            this.isEmergency = participant.isEmergency;
        }
    }

    // Individual Call states
    public static final class State {
        /**
         * Codes 0 to 12 with no gaps; getName and parseString cover each of them.
         */
        public static final int UNAVAILABLE = 0;
        public static final int WAITING_FOR_ANSWER = 1;
        public static final int JOINED = 2;
        public static final int LEFT = 3;
        public static final int SERVER_RESOURCES = 4;
        public static final int SIGNED_OUT = 5;
        public static final int NOT_RESPONDING = 6;
        public static final int BUSY = 7;
        public static final int DND = 8;
        public static final int SILENT = 9;
        public static final int CALL_DROPPED = 10;
        public static final int CIRCUIT_CALL = 11;
        public static final int OVERRIDE = 12;

        // Maps a participant state to an in-call Presence value
        public static int getInCallPresence(final int type) {
            int status;
            switch (type) {
                case UNAVAILABLE:
                case WAITING_FOR_ANSWER:
                case LEFT:
                    status = Presence.UNAVAILABLE;
                    break;
                case SERVER_RESOURCES:
                case CALL_DROPPED:
                // SIGNED_OUT maps to NOT_RESPONDING here, not to Presence.SIGNED_OUT.
                case SIGNED_OUT:
                case NOT_RESPONDING:
                case BUSY:
                    status = Presence.NOT_RESPONDING;
                    break;
                case DND:
                    status = Presence.DND;
                    break;
                case SILENT:
                    status = Presence.SILENT;
                    break;
                // OVERRIDE is the only state reported as Presence.IN_CALL.
                case OVERRIDE:
                    status = Presence.IN_CALL;
                    break;
                case CIRCUIT_CALL:
                    status = Presence.CIRCUIT_CALL;
                    break;
                default:
                    status = Presence.AVAILABLE;
                    break;
            }
            return status;
        }

        /**
         * Returns "UNKNOWN" for any value outside 0 to 12.
         */
        public static String getName(final int status) {
            String name;
            switch (status) {
                case UNAVAILABLE:
                    name = "UNAVAILABLE";
                    break;

                case WAITING_FOR_ANSWER:
                    name = "WAITING_FOR_ANSWER";
                    break;

                case JOINED:
                    name = "JOINED";
                    break;

                case LEFT:
                    name = "LEFT";
                    break;

                case SERVER_RESOURCES:
                    name = "SERVER_RESOURCES";
                    break;

                case SIGNED_OUT:
                    name = "SIGNED_OUT";
                    break;

                case NOT_RESPONDING:
                    name = "NOT_RESPONDING";
                    break;

                case BUSY:
                    name = "BUSY";
                    break;

                case DND:
                    name = "DND";
                    break;

                case SILENT:
                    name = "SILENT";
                    break;

                case CALL_DROPPED:
                    name = "CALL_DROPPED";
                    break;

                case CIRCUIT_CALL:
                    name = "CIRCUIT_CALL";
                    break;

                case OVERRIDE:
                    name = "OVERRIDE";
                    break;

                default:
                    name = "UNKNOWN";
                    break;
            }
            return name;
        }

        /**
         * Exact, case-sensitive match on a constant name; anything else returns -1, and null
         * throws NullPointerException from the string switch.
         */
        public static int parseString(final String type) {
            switch (type) {
            case "UNAVAILABLE":
                    return UNAVAILABLE;

            case "WAITING_FOR_ANSWER":
                    return WAITING_FOR_ANSWER;

            case "JOINED":
                    return JOINED;

            case "LEFT":
                    return LEFT;

            case "SERVER_RESOURCES":
                    return SERVER_RESOURCES;

            case "SIGNED_OUT":
                    return SIGNED_OUT;

            case "NOT_RESPONDING":
                    return NOT_RESPONDING;

            case "BUSY":
                    return BUSY;

            case "DND":
                    return DND;

            case "SILENT":
                    return SILENT;

            case "CALL_DROPPED":
                    return CALL_DROPPED;

            case "CIRCUIT_CALL":
                    return CIRCUIT_CALL;

            case "OVERRIDE":
                    return OVERRIDE;

            default:
                    return -1;
            }
        }
    }
}
