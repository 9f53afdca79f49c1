/*
 * Abstract base type with no members, state or behavior of its own.
 */
package app.proxycache;

public abstract class ProxyRequestBase {}
