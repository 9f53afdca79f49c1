/*
 * Maps classes to TypeFactory instances, built once from a set of TypeBinding pairs.
 */
package app.registry;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import app.factory.TypeFactory;

public class TypeRegistry {

  public final Map<Class, TypeFactory> bindings = new HashMap<>();

  public TypeRegistry(Set<TypeBinding> bindings) {
    // When two bindings share a type, the one iterated later replaces the earlier one, and the
    // set's iteration order decides which that is.
    for (TypeBinding binding : bindings) {
      this.bindings.put(binding.getType(), binding.getFactory());
    }
  }

  /**
   * Immutable pair of a class and the factory registered for it.
   */
  public static class TypeBinding {
    public final Class type;
    public final TypeFactory factory;

    public TypeBinding(Class type, TypeFactory factory) {
      this.type = type;
      this.factory = factory;
    }

    public final TypeFactory getFactory() {
      return factory;
    }

    public final Class getType() {
      return type;
    }
  }
}
