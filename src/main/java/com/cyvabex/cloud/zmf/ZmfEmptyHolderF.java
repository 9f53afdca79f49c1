/*
 * Abstract class whose only member is a static method with an empty body.
 */
package com.cyvabex.cloud.zmf;

public abstract class ZmfEmptyHolderF {
    public static void doNothing() {}
}
