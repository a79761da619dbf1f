/* Stand-in for the Facebook SDK 3.x HttpMethod: the Graph request verbs the stand-in answers. */
package com.facebook;

public enum HttpMethod {
    GET,
    POST
}
