/*
 * Stand-in for the AWS Android SDK (com.amazonaws), whose API-gateway client the registry does not
 * serve.  The UTF-8 charset.
 */
package com.amazonaws.util;

import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;

public class StringUtils {
    public static final Charset UTF8 = StandardCharsets.UTF_8;
}
