// Stand-in for the Facebook SDK (not served by any registry here): a finished share.
package com.facebook.share;

public interface Sharer {
    class Result {
    }
}
