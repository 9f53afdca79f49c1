package app.version;

import android.content.Context;

import com.google.firebase.components.Component;
import com.google.firebase.components.ComponentContainer;
import com.google.firebase.components.Dependency;

import app.version.f_2;

public abstract class ComponentFactories {
    public interface VersionExtractor {
        String extract(Object o);
    }

    /**
     * Create Component for registering library with name and version.
     */
    public static Component libraryComponent(String name, String version) {
        // Registers a fixed name and version as an f_2 value and needs no dependencies.
        return Component.intoSet(f_2.a(name, version), f_2.class);
    }

    /**
     * Create Component for registering a library with extractor interface. Extractor is used to
     * determine the version of a library.
     */
    public static Component contextComponent(
            String name, VersionExtractor extractor) {
        // The version is computed when the container builds this component, so the extractor can
        // use the container's Context.
        return Component.intoSetBuilder(f_2.class)
                .add(Dependency.required(Context.class))
                .factory(
                        container ->
                                createInfo(name, extractor, container))
                .build();
    }

    /**
     * The extractor's result goes to f_2.a unchanged, whatever it returns.
     */
    public static f_2 createInfo(
            String name,
            VersionExtractor extractor,
            ComponentContainer container) {
        return f_2.a(
                name, extractor.extract(container.get(Context.class)));
    }
}
