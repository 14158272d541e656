// Stand-in for Facebook Audience Network's AdError: the error a listener's onError receives.
// The stand-in's ads always load, so none is ever made.
package com.facebook.ads;

/**
 * Empty in this stub; the SDK's AdError carries getErrorCode and getErrorMessage.
 */
public class AdError {
}
