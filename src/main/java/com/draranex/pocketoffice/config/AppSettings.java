package com.draranex.pocketoffice.config;

public class AppSettings {
    public static class Defaults {

        public static boolean enableSound = true;

        public static boolean enableVibrate = true;

        public static int upperLimit = 180;
        public static int lowerLimit = 70;

        public static int sortMode = 1;
        public static int pageSize = 1;

        public static String lastUserId = null;
        public static String lastCityCode = null;

        public static int loginCount = 1;

        public static long lastSyncTime = 0L;
        public static boolean firstRun = false;

        /** Set from the ringer mode by ContactCallLogManager.loadSettings: 70 in normal mode, else 0. */
        public static int maxImageHeight = 0;

    }

    /** Dial-pad key tone of the meeting picker: ToneGenerator volume (0-100) and length in ms. */
    public static class Dtmf {
        public static int TONE_VOLUME = 85;
        public static int TONE_DURATION = 150;
    }

    public static class MessageSettings {
        public static String messageTag = "";
        /**
         * Computed once at class load from the literal "Message", not from messageTag. Changing
         * messageTag leaves both values as they are.
         */
        public static final int messageTagHash = "Message".hashCode();
        public static final int messageTagHashAlias = messageTagHash;
    }

}
