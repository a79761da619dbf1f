/* Stand-in for the Facebook SDK 3.x SessionState: a session is CREATED by its Builder and OPENED once opened. */
package com.facebook;

public enum SessionState {
    CREATED,
    OPENED
}
