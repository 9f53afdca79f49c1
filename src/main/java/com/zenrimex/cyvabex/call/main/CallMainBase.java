/*
 * Empty abstract base class with no members.
 */
package com.zenrimex.cyvabex.call.main;

public abstract class CallMainBase {
}
