// Stand-in for Facebook Audience Network's Ad: the common type of every ad, which the
// listeners receive to say which ad a callback is about.
package com.facebook.ads;

public interface Ad {
}
