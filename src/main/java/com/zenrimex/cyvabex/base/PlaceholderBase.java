/*
 * Declares an empty abstract class with no fields or methods.
 */
package com.zenrimex.cyvabex.base;

public abstract class PlaceholderBase {
}
