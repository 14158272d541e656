// Stand-in for Facebook Audience Network's Ad: the common type of every ad, which the
// listeners receive to say which ad a callback is about.
package com.facebook.ads;

public interface Ad {

    /**
     * Releases the ad: no callback reaches its listener after this.
     */
    void destroy();
}
