package app.cast.internal;

/**
 * Empty implementation of {@link CastApi.CastConnectionListener}.
 */
public final class EmptyCastCallbacks implements CastApi.CastConnectionListener {}
