/*
 * Declares an abstract class with no members, state or behavior.
 */
package com.zenrimex.cyvabex;

public abstract class EmptyBaseClass {
}
