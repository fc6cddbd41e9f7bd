/*
 * Stand-in for the UC game SDK (sign-in and billing service), which no registry serves: only what
 * com.privirix.sdk.uc.UCDelegate calls. Not the real SDK.
 */
package cn.uc.gamesdk;

public enum UCLoginFaceType {
    USE_WIDGET
}
