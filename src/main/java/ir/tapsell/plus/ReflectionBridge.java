/*
 * Adapts function and property references for a reflection layer. The factory methods wrap a
 * class, optionally with a name, in new factory objects. The adapt methods return their argument
 * unchanged under a wider type. getInterfaceName renders a function object's first generic
 * interface as text.
 */
package ir.tapsell.plus;

import java.lang.reflect.Type;

public class ReflectionBridge {
    public FactoryFunction createDefaultFactory(Class cls) {
        return new ClassFactory(cls);
    }

    public NamedFactoryFunction createNamedFactory(Class cls, String name) {
        return new NamedClassFactory(cls, name);
    }

    public Invokable adaptInput(FutureReceiver receiver) {
        return receiver;
    }

    public PropertyValue adaptProperty(PropertyRef o) {
        return o;
    }

    public MemberPropertyValue adaptMemberProperty(MemberPropertyRef o) {
        return o;
    }

    // Returns the first generic interface of the function object,
    // without the "kotlin.jvm.functions." prefix
    public String getInterfaceName(FunctionObject function) {
        // Requires the class to implement at least one interface, since indexing [0] on an empty
        // array throws ArrayIndexOutOfBoundsException.
        Type interfaces[] = function.getClass().getGenericInterfaces();
        String ifaceName = interfaces[0].toString();

        if (ifaceName.startsWith("kotlin.jvm.functions.")) {
            // 21 is the prefix length, so "kotlin.jvm.functions.Function1<...>" becomes
            // "Function1<...>".
            return ifaceName.substring(21);
        } else {
            return ifaceName;
        }
    }

    public String getInterfaceNameOf(LambdaObject paramAdapter) {
        return this.getInterfaceName(paramAdapter);
    }
}
