/*
 * Holds the custom permission name required of broadcast senders in ErTongApplication.
 */
package com.renmenia.children;

public final class Manifest {
    public final static class permission {
        public static final String JPUSH_MESSAGE = "com.renmenia.children.permission.JPUSH_MESSAGE";
    }
}
