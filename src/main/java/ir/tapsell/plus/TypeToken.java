/*
 * Carries a generic Type with its raw Class. The type comes either from a direct anonymous
 * subclass or from the fromClass and fromType factories. Each constructor canonicalizes the type
 * and computes the raw type and hash once, so the getters and hashCode only read stored values.
 */
package ir.tapsell.plus;

import com.google.gson.internal.$Gson$Types;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.Objects;

public class TypeToken<T> {
  private final int hash;
  private final Type type;
  private final Class rawType;
  protected TypeToken() {
    this.type = this.captureSuperclassType();
    this.rawType = $Gson$Types.getRawType(this.type);
    this.hash = this.type.hashCode();
  }

  public static TypeToken fromClass(Class c) {
    return new TypeToken(c);
  }

  public static TypeToken fromType(Type t) {
    return new TypeToken(t);
  }

  /**
   * A null type makes requireNonNull throw NullPointerException, so both factories reject null.
   */
  private TypeToken(Type type) {
    this.type = $Gson$Types.canonicalize((Type)Objects.requireNonNull(type));
    this.rawType = $Gson$Types.getRawType(this.type);
    this.hash = this.type.hashCode();
  }
  private Type captureSuperclassType() {
    // Reads the type argument given in the subclass declaration. For new TypeToken<List<String>>()
    // {}, that is List<String>, with raw type List.
    Type superclass = this.getClass().getGenericSuperclass();
    if (superclass instanceof ParameterizedType) {
      ParameterizedType parameterized = (ParameterizedType)superclass;
      // A subclass of a subclass has a parameterized superclass other than TypeToken, and it is
      // refused.
      if (parameterized.getRawType() != TypeToken.class) {
        throw new IllegalStateException("Must only create direct subclasses of TypeToken");
      } else {
        return $Gson$Types.canonicalize(parameterized.getActualTypeArguments()[0]);
      }
    } else if (superclass == TypeToken.class) {
      throw new IllegalStateException("TypeToken must be created with a type argument: new TypeToken<...>() {}; When using code shrinkers (ProGuard, R8, ...) make sure that generic signatures are preserved.");
    } else {
      throw new IllegalStateException("Must only create direct subclasses of TypeToken");
    }
  }

  public final Class getRawType() {
    return this.rawType;
  }

  public final Type getType() {
    return this.type;
  }

  @Override
  public final boolean equals(Object o) {
    // Two tokens are equal when $Gson$Types.equals judges their types equal, whatever their token subclasses.
    return o instanceof TypeToken && $Gson$Types.equals(this.type, ((TypeToken)o).type);
  }

  @Override
  public final int hashCode() {
    return this.hash;
  }

  @Override
  public final String toString() {
    return $Gson$Types.typeToString(this.type);
  }
}
