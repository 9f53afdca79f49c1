/*
 * Builds a lookup from each bound type to its factory by copying a set of type and factory pairs
 * into a map when constructed.
 */
package app.registry;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import com.google.firebase.inject.Provider;

public class TypeRegistry {

  public final Map<Class, Provider> bindings = new HashMap<>();

  public TypeRegistry(Set<TypeBinding> bindings) {
    for (TypeBinding binding : bindings) {
      // When two bindings share a type, the later one in set iteration order replaces the earlier.
      this.bindings.put(binding.getType(), binding.getFactory());
    }
  }

  public static class TypeBinding {
    public final Class type;
    public final Provider factory;

    public TypeBinding(Class type, Provider factory) {
      this.type = type;
      this.factory = factory;
    }

    public final Provider getFactory() {
      return factory;
    }

    public final Class getType() {
      return type;
    }
  }
}
