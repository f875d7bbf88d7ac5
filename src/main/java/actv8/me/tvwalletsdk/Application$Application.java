/*
 * Reaches classes, fields, methods and constructors by reflection, and picks a member by comparing
 * the String.hashCode() of its name with an int id. Every entry point ends in field(), invoke() or
 * d(). These walk the declared members, make the non-public ones accessible and match overloads by
 * argument count and runtime type through accepts(). The longer-named methods only forward to the
 * short-named c, acb and d overloads. Checked reflection failures come out wrapped in
 * RuntimeException, while an unchecked exception thrown by the called code passes through as it
 * is.
 */
package actv8.me.tvwalletsdk;

import java.lang.reflect.AccessibleObject;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Member;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;

/**
 * Reflection helper: a class is named, a member is given by the hashCode() of its name
 * (for a constructor, Constructor.getName(), the name of its class; overloads are told apart by the arguments).
 */
public class Application$Application {

    // class by name
    public static Object c(String className) {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException e) {
            throw new RuntimeException(e);
        }
    }

    // read a field
    public static Object c(Object cls, Object target, int fieldId) {
        try {
            // Goes through field(), so a field declared in cls or in any superclass is found; for
            // a static field Field.get ignores target, which may then be null.
            return field((Class<?>) cls, fieldId).get(target);
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        }
    }

    // write a field
    public static void c(Object cls, Object target, int fieldId, Object value) {
        try {
            field((Class<?>) cls, fieldId).set(target, value);
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        }
    }

    // call a method of the target
    public static Object c(Object target, int methodId, Object[] args) {
        // The search starts at the runtime class of target, so methods inherited from superclasses
        // are found too; a null target throws NullPointerException here.
        return invoke(target.getClass(), target, methodId, args);
    }

    // create an instance
    public static Object d(Object cls, int ctorId, Object[] args) {
        // A null args array is treated as a call with no arguments.
        Object[] values = args == null ? new Object[0] : args;
        // Only constructors declared by cls itself are searched; the first whose name hash matches
        // and whose parameters accept the values is used.
        for (Constructor<?> constructor : ((Class<?>) cls).getDeclaredConstructors()) {
            if (constructor.getName().hashCode() == ctorId && accepts(constructor.getParameterTypes(), values)) {
                try {
                    return accessible(constructor).newInstance(values);
                } catch (InvocationTargetException e) {
                    // The constructor's own exception is passed on instead of the
                    // InvocationTargetException wrapper: unchecked ones as they are, checked ones
                    // wrapped.
                    throw failure(e.getCause());
                } catch (Exception e) {
                    throw failure(e);
                }
            }
        }
        // The message is the id itself as decimal text, since no member name is known here.
        throw new RuntimeException(new NoSuchMethodException(String.valueOf(ctorId)));
    }

    // call a static method
    public static Object acb(String className, int methodId, Object[] args) {
        // The target is null, so Method.invoke succeeds only for a static method; a class that
        // cannot be loaded surfaces as a RuntimeException wrapping ClassNotFoundException.
        return invoke((Class<?>) c(className), null, methodId, args);
    }

    public static Object readField(String className) {
        // Returns the Class loaded by c(String); no field is read.
        return c(className);
    }

    public static Object readFieldOn(Object cls, Object target, int fieldId) {
        return c(cls, target, fieldId);
    }

    public static Object invokeVirtual(Object target, int methodId, Object[] args) {
        return c(target, methodId, args);
    }

    public static Object invokeStatic(String className, int methodId, Object[] args) {
        return acb(className, methodId, args);
    }

    public static Object newInstance(Object cls, int ctorId, Object[] args) {
        return d(cls, ctorId, args);
    }

    private static Field field(Class<?> cls, int fieldId) {
        // Walks from cls up through its superclasses, so a field of the subclass is found before a
        // superclass field whose name has the same hash.
        for (Class<?> type = cls; type != null; type = type.getSuperclass()) {
            for (Field field : type.getDeclaredFields()) {
                // Names are compared by hash only, so the first declared field in the walk whose
                // name hash equals fieldId is taken.
                if (field.getName().hashCode() == fieldId) {
                    return accessible(field);
                }
            }
        }
        throw new RuntimeException(new NoSuchFieldException(String.valueOf(fieldId)));
    }

    private static Object invoke(Class<?> cls, Object target, int methodId, Object[] args) {
        Object[] values = args == null ? new Object[0] : args;
        // The class is searched before its superclasses, so an override is found before the method
        // it overrides.
        for (Class<?> type = cls; type != null; type = type.getSuperclass()) {
            for (Method method : type.getDeclaredMethods()) {
                // Among overloads with the same name, the first one getDeclaredMethods returns
                // whose parameters accept the runtime arguments is called.
                if (method.getName().hashCode() == methodId && accepts(method.getParameterTypes(), values)) {
                    try {
                        return accessible(method).invoke(target, values);
                    } catch (InvocationTargetException e) {
                        throw failure(e.getCause());
                    } catch (IllegalAccessException e) {
                        throw failure(e);
                    }
                }
            }
        }
        throw new RuntimeException(new NoSuchMethodException(String.valueOf(methodId)));
    }

    // declared members that are not public (or sit in a class that is not) are made accessible
    private static <T extends AccessibleObject & Member> T accessible(T member) {
        if (!Modifier.isPublic(member.getModifiers()) || !Modifier.isPublic(member.getDeclaringClass().getModifiers())) {
            member.setAccessible(true);
        }
        return member;
    }

    private static boolean accepts(Class<?>[] types, Object[] args) {
        if (types.length != args.length) {
            return false;
        }
        for (int i = 0; i < types.length; i++) {
            // A null argument fits any reference parameter but no primitive one. A non-null
            // argument must be an instance of the parameter type, with primitives compared through
            // their wrapper: an Integer fits an int parameter, but a Long does not, since no
            // widening is done.
            if (args[i] == null ? types[i].isPrimitive() : !boxed(types[i]).isInstance(args[i])) {
                return false;
            }
        }
        return true;
    }

    private static Class<?> boxed(Class<?> type) {
        if (!type.isPrimitive()) {
            return type;
        }
        if (type == boolean.class) {
            return Boolean.class;
        }
        if (type == char.class) {
            return Character.class;
        }
        if (type == byte.class) {
            return Byte.class;
        }
        if (type == short.class) {
            return Short.class;
        }
        if (type == int.class) {
            return Integer.class;
        }
        if (type == long.class) {
            return Long.class;
        }
        if (type == float.class) {
            return Float.class;
        }
        if (type == double.class) {
            return Double.class;
        }
        // Only void.class is left at this point, so it maps to Void.class.
        return Void.class;
    }

    private static RuntimeException failure(Throwable thrown) {
        if (thrown instanceof RuntimeException) {
            return (RuntimeException) thrown;
        }
        if (thrown instanceof Error) {
            // An Error is thrown from here directly, so the caller's throw statement is never
            // reached for it.
            throw (Error) thrown;
        }
        return new RuntimeException(thrown);
    }
}
