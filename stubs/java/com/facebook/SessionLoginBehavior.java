/* Stand-in for the Facebook SDK 3.x SessionLoginBehavior: the one behaviour the app asks for (sign-in always succeeds here). */
package com.facebook;

public enum SessionLoginBehavior {
    SSO_WITH_FALLBACK
}
