package app.version;

import android.content.Context;

import g6.c_2;
import g6.e_2;
import g6.r_2;

import app.version.f_2;

public abstract class ComponentFactories {
    public interface VersionExtractor {
        String extract(Object o);
    }

    /**
     * Create Component for registering library with name and version.
     */
    public static c_2 libraryComponent(String name, String version) {
        // Registers a fixed name and version as an f_2 value and needs no dependencies.
        return c_2.l(f_2.a(name, version), f_2.class);
    }

    /**
     * Create Component for registering a library with extractor interface. Extractor is used to
     * determine the version of a library.
     */
    public static c_2 contextComponent(
            String name, VersionExtractor extractor) {
        // The version is computed when the container builds this component, so the extractor can
        // use the container's Context.
        return c_2.m(f_2.class)
                .b(r_2.k(Context.class))
                .f(
                        container ->
                                createInfo(name, extractor, container))
                .d();
    }

    /**
     * The extractor's result goes to f_2.a unchanged, whatever it returns.
     */
    public static f_2 createInfo(
            String name,
            VersionExtractor extractor,
            e_2 container) {
        return f_2.a(
                name, extractor.extract(container.a(Context.class)));
    }
}
