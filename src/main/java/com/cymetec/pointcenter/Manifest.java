package com.cymetec.pointcenter;

public final class Manifest {
    public static final class permission {
        /**
         * Permission required to receive GCM messages
         */
        public static final String C2D_MESSAGE = "com.cymetec.bonusgift.th.permission.C2D_MESSAGE";
    }
}
