/*
 * Defines the string codes for selectable file kinds and maps a code back to a display name. Codes
 * are compared as exact strings, so "01" or " 1" fall to "Other".
 */
package com.cydalin.transmore.data;

/**
 * The type codes the send tabs put under "type" in a selection entry.
 */
public final class FileTypes {
    /**
     * Codes rise in the order getTaskType relies on: the smallest code present decides the task
     * type.
     */
    public static final String PHOTO = "1";
    public static final String VIDEO = "2";
    public static final String MUSIC = "3";
    public static final String APP = "4";
    public static final String CONTACTS = "5";
    public static final String FILE = "6";

    private FileTypes() {
    }

    /**
     * Readable name of a type code, for analytics. An unknown code gives "Other".
     */
    public static String getTypeString(String type) {
        // A switch on a null String would throw, hence the explicit check.
        if (type == null) {
            return "Other";
        }
        switch (type) {
            case PHOTO:
                return "Photo";
            case VIDEO:
                return "Video";
            case MUSIC:
                return "Music";
            case APP:
                return "App";
            case CONTACTS:
                return "Contacts";
            case FILE:
                return "File";
            default:
                return "Other";
        }
    }
}
