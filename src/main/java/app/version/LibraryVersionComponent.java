package app.version;

import com.google.firebase.components.Component;
import com.google.firebase.components.ComponentContainer;
import com.google.firebase.components.Dependency;

import java.util.Iterator;
import java.util.Set;

import app.version.d_2;
import app.version.f_2;
import com.google.firebase.platforminfo.UserAgentPublisher;

/** Joins the name and version of each registered library into one string. */
public class LibraryVersionComponent implements UserAgentPublisher {
    public final String libraryInfo;
    public final d_2 provider;

    /**
     * The set is joined once here, so later changes to it never reach libraryInfo.
     */
    public LibraryVersionComponent(Set infos, d_2 provider) {
        this.libraryInfo = joinInfo(infos);
        this.provider = provider;
    }

    /** Returns the component that provides the joined library info. */
    public static Component component() {
        // Registers this as the UserAgentPublisher component. create reads every registered f_2 as a set.
        return Component.builder(UserAgentPublisher.class)
                .add(Dependency.setOf(f_2.class))
                .factory(LibraryVersionComponent::create)
                .build();
    }

    public static UserAgentPublisher create(ComponentContainer container) {
        return new LibraryVersionComponent(
                container.setOf(f_2.class), d_2.a());
    }

    /**
     * Joins b()/c() of each entry with single spaces and no trailing space, in set iteration
     * order. For example, entries ("x","1") and ("y","2") give "x/1 y/2", and an empty set gives
     * "".
     */
    public static String joinInfo(Set libraryInfoSet) {
        StringBuilder stringBuilder = new StringBuilder();

        for (Iterator iterator = libraryInfoSet.iterator(); iterator.hasNext(); ) {
            f_2 libraryInfo = (f_2) iterator.next();
            stringBuilder.append(libraryInfo.b()).append('/').append(libraryInfo.c());
            if (iterator.hasNext()) {
                stringBuilder.append(' ');
            }
        }

        return stringBuilder.toString();
    }

    @Override
    public String getUserAgent() {
        // Returning early keeps an empty provider set from adding a trailing space.
        if (provider.b().isEmpty()) {
            return this.libraryInfo;
        }

        // We need to append ' ' separator
        return this.libraryInfo + ' ' + joinInfo(provider.b());
    }
}
