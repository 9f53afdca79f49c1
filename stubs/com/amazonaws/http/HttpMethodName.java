/*
 * Stand-in for the AWS Android SDK (com.amazonaws), whose API-gateway client the registry does not
 * serve.  The HTTP verbs.
 */
package com.amazonaws.http;

public enum HttpMethodName {
    GET, POST, PUT, DELETE, HEAD, PATCH
}
