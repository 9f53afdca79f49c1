/*
 * Empty abstract class; it declares no fields, methods or constructors.
 */
package com.cyvabex.view;

public abstract class UnusedMarkerB {
}
