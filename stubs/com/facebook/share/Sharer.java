/* Stand-in for the Facebook SDK's sharer (a sign-in and share service, not rebuilt). */
package com.facebook.share;

public interface Sharer {
    class Result {
    }
}
