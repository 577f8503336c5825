/*
 * Call and registration states, each carrying an integer code that here equals its ordinal.
 * describe turns a code into a status label in two steps: fromCode finds the constant, and a
 * lazily built table maps its ordinal to a case number in the switch.
 */
package com.component;

public enum CallState {
    EAccessPoint(0),
    EAuthenticating(1),
    EAuthenticationError(2),
    ERegistering(3),
    ERegistered(4),
    EUnregistered(5),
    ECalling(6),
    ERinging(7),
    ECallReceiving(8),
    ECallEstablished(9),
    EPaused(10),
    EStateInvalid(11),
    EReconnecting(12),
    EConnectionError(13),
    JBalanceReceived(14),
    JContact(15);
    
    /**
     * Built on the first describe call and cached without locking, so concurrent first calls may
     * each build the same table.
     */
    private static int[] stateOrdinals;
    private int code;

    // lazily built map from a state's ordinal to its switch case index
    private static int[] buildOrdinalMap() {
        // Same layout as the table in IncallActivity; each entry has its own try, so a missing
        // constant leaves 0, which no case matches.
        int[] stateOrdinals = CallState.stateOrdinals;
        if (stateOrdinals == null) {
            stateOrdinals = new int[values().length];
            try {
                stateOrdinals[EAccessPoint.ordinal()] = 1;
            } catch (NoSuchFieldError e) {
            }
            try {
                stateOrdinals[EAuthenticating.ordinal()] = 2;
            } catch (NoSuchFieldError e2) {
            }
            try {
                stateOrdinals[EAuthenticationError.ordinal()] = 3;
            } catch (NoSuchFieldError e3) {
            }
            try {
                stateOrdinals[ECallEstablished.ordinal()] = 10;
            } catch (NoSuchFieldError e4) {
            }
            try {
                stateOrdinals[ECallReceiving.ordinal()] = 9;
            } catch (NoSuchFieldError e5) {
            }
            try {
                stateOrdinals[ECalling.ordinal()] = 7;
            } catch (NoSuchFieldError e6) {
            }
            try {
                stateOrdinals[EConnectionError.ordinal()] = 14;
            } catch (NoSuchFieldError e7) {
            }
            try {
                stateOrdinals[EPaused.ordinal()] = 11;
            } catch (NoSuchFieldError e8) {
            }
            try {
                stateOrdinals[EReconnecting.ordinal()] = 13;
            } catch (NoSuchFieldError e9) {
            }
            try {
                stateOrdinals[ERegistered.ordinal()] = 5;
            } catch (NoSuchFieldError e10) {
            }
            try {
                stateOrdinals[ERegistering.ordinal()] = 4;
            } catch (NoSuchFieldError e11) {
            }
            try {
                stateOrdinals[ERinging.ordinal()] = 8;
            } catch (NoSuchFieldError e12) {
            }
            try {
                stateOrdinals[EStateInvalid.ordinal()] = 12;
            } catch (NoSuchFieldError e13) {
            }
            try {
                stateOrdinals[EUnregistered.ordinal()] = 6;
            } catch (NoSuchFieldError e14) {
            }
            try {
                stateOrdinals[JBalanceReceived.ordinal()] = 15;
            } catch (NoSuchFieldError e15) {
            }
            try {
                stateOrdinals[JContact.ordinal()] = 16;
            } catch (NoSuchFieldError e16) {
            }
            CallState.stateOrdinals = stateOrdinals;
        }
        return stateOrdinals;
    }

    private CallState(int code) {
        this.code = code;
    }

    /**
     * Linear scan; an unknown code such as 99 or -1 yields EStateInvalid, never null.
     */
    public static CallState fromCode(int code) {
        CallState[] states = values();
        int length = states.length;
        for (int i = 0; i < length; i++) {
            CallState state = states[i];
            if (state.getCode() == code) {
                return state;
            }
        }
        return EStateInvalid;
    }

    public static String describe(int stateCode) {
        // E.g. code 9 finds ECallEstablished, table entry 10, giving "Connected"; code 0 finds
        // EAccessPoint, entry 1, which has no case, giving "". EPaused, EStateInvalid,
        // EReconnecting, JBalanceReceived and JContact also give "", which FreeDialerService
        // treats as nothing to show.
        switch (buildOrdinalMap()[fromCode(stateCode).ordinal()]) {
            case 2:
                return "Getting Ready...";
            case 3:
                return "Authentication Error";
            case 4:
                return "Registering...";
            case 5:
                return "Registered";
            case 6:
                return "Unregistered";
            case 7:
                return "Calling...";
            case 8:
                return "Ringing...";
            case 9:
                return "Incomming Call...";
            case 10:
                return "Connected";
            // EConnectionError, entry 14, reuses the Unregistered label.
            case 14:
                return "Unregistered";
            default:
                return "";
        }
    }

    public final int getCode() {
        return this.code;
    }
}
