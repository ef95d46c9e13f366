/*
 * Reads and writes one field, found by name in a class or its superclasses, through subclass
 * hooks. The constructor records whether the field is static, the first letter of its type
 * descriptor and an opaque id from getFieldId. get and set then pick a hook by that letter:
 * references and arrays go through the object hooks, and primitives travel packed in a long using
 * the same encoding as MethodAccessor. Static fields hand the hooks the class and a null object,
 * while instance fields hand them a null class and the instance. getFieldId runs inside this
 * constructor, before any subclass field initializers have run.
 */
package com.alvero.files;

import com.alvero.util.UnexpectedValueException;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

@SuppressWarnings("WeakerAccess")
public abstract class FieldAccessor {

    /**
     * Decides whether get and set demand a non-null object, and whether the hooks receive the
     * class or the instance.
     */
    private final boolean myIsStatic;
    /**
     * Opaque id returned by getFieldId and passed unchanged to every hook.
     */
    private final long myFieldId;
    /**
     * Non-null only for static fields, so after validation exactly one of class and object
     * reaching a hook is non-null.
     */
    private final @Nullable Class<?> myClass;
    /**
     * First descriptor character: 'L' for a reference, '[' for any array, or a primitive letter;
     * an int[] field gives "[I" and so '['.
     */
    private final int mySigChar;
    /**
     * Used only to name the field type in the error thrown by validateBoxedValue.
     */
    private final @NotNull String myTypeName;

    public FieldAccessor(@NotNull Class<?> clazz, @NotNull String fieldName) throws Exception {
        if (clazz == null) {
            throw new IllegalArgumentException("Parameter 1 must not be null");
        }
        if (fieldName == null) {
            throw new IllegalArgumentException("Parameter 2 must not be null");
        }

        Field field = getDeclaredField(clazz, fieldName);

        myIsStatic = (field.getModifiers() & Modifier.STATIC) != 0;
        myClass = myIsStatic ? clazz : null;
        Class<?> type = field.getType();
        String id = MethodAccessor.getSignature(type);
        mySigChar = id.charAt(0);
        myTypeName = type.getName();

        // Exceptions from getFieldId pass through unchanged, and Errors or other Throwables are
        // wrapped so that the constructor throws only Exception.
        try {
            myFieldId = getFieldId(clazz, fieldName, id, myIsStatic);
        } catch (Exception e) {
            throw e;
        } catch (Throwable e) {
            throw new Exception(e);
        }
    }

    private static @NotNull Field getDeclaredField(@NotNull Class<?> clazz, @NotNull String fieldName) throws NoSuchFieldException {
        if (clazz == null) {
            throw new IllegalArgumentException("Parameter 1 must not be null");
        }
        if (fieldName == null) {
            throw new IllegalArgumentException("Parameter 2 must not be null");
        }

        // Walks only the superclass chain, never interfaces, so the most-derived declaration wins
        // when a subclass hides a field of the same name.
        @Nullable Class<?> c = clazz;
        while (c != null) {
            try {
                Field field = c.getDeclaredField(fieldName);
                if (field == null) {
                    throw new IllegalStateException("Method must not return null");
                }
                return field;
            } catch (NoSuchFieldException e) {
                // not declared here, look in the superclass
            }
            // getSuperclass returns null past Object, which ends the search with
            // NoSuchFieldException.
            c = c.getSuperclass();
        }
        throw new NoSuchFieldException(fieldName);
    }

    /**
     * A primitive is read as a raw long and boxed by descriptor letter; for a float field the hook
     * returns the bit pattern, which boxPrimitiveValue turns back into a Float.
     */
    public Object get(@Nullable Object object) {
        validateParameters(object);
        if (mySigChar == 'L' || mySigChar == '[') {
            return getFieldObjectValueImpl(myClass, guardObjectArg(object), myFieldId);
        } else {
            long primValue = getFieldPrimValueImpl(myClass, guardObjectArg(object), myFieldId, mySigChar);
            return MethodAccessor.boxPrimitiveValue(primValue, mySigChar);
        }
    }

    /**
     * Returns the raw encoding, so float and double fields give bit patterns rather than numbers:
     * a float field holding 1.0f returns 1065353216.
     */
    public long getPrimitive(@Nullable Object object) {
        validateParameters(object);
        if (mySigChar == 'L' || mySigChar == '[') {
            throw new RuntimeException("Cannot get a value of non-primitive field");
        } else {
            return getFieldPrimValueImpl(myClass, guardObjectArg(object), myFieldId, mySigChar);
        }
    }

    /**
     * Keeps only the low 32 bits, so a long field holding 4294967301 (2^32 + 5) returns 5.
     */
    public int getInt(@Nullable Object object) {
        return (int) getPrimitive(object);
    }

    /**
     * True for any nonzero encoding, including a nonzero int field or a float field holding -0.0f.
     */
    public boolean getBoolean(Object object) {
        return 0 != getPrimitive(object);
    }

    public void set(@Nullable Object object, @Nullable Object value) {
        validateParameters(object);
        if (mySigChar == 'L' || mySigChar == '[') {
            // Reference values go to the hook without any type check here.
            setFieldObjectValueImpl(myClass, guardObjectArg(object), myFieldId, value);
        } else {
            validateBoxedValue(value);
            long primValue;
            // Boolean becomes 1 or 0; floatToIntBits gives an int that is sign-extended, and
            // boxPrimitiveValue later casts it back to int, which undoes this.
            if (value instanceof Boolean) {
                primValue = Boolean.TRUE.equals(value) ? 1 : 0;
            } else if (value instanceof Float) {
                Float boxedValue = (Float) value;
                primValue = Float.floatToIntBits(boxedValue);
            } else if (value instanceof Double) {
                Double boxedValue = (Double) value;
                primValue = Double.doubleToLongBits(boxedValue);
            } else if (value instanceof Number) {
                Number boxedValue = (Number) value;
                primValue = boxedValue.longValue();
            } else if (value instanceof Character) {
                Character boxedValue = (Character) value;
                // A char widens as an unsigned code unit, so 'A' is stored as 65.
                primValue = boxedValue;
            } else {
                throw new UnexpectedValueException(value);
            }
            setFieldPrimValueImpl(myClass, guardObjectArg(object), myFieldId, mySigChar, primValue);
        }
    }

    private void validateParameters(@Nullable Object object) {
        if (!myIsStatic && object == null) {
            throw new IllegalArgumentException("Object must not be null when accessing an instance field");
        }
    }

    private @Nullable Object guardObjectArg(Object object) {
        return myIsStatic ? null : object;
    }

    /**
     * Integer types follow Java's widening rules: Integer 7 may go into a long field, but 7L into
     * an int field throws. float, double, char and boolean fields accept only their own wrapper.
     */
    private void validateBoxedValue(@Nullable Object object) {
        if (object == null) {
            throw new IllegalArgumentException("Setting null to primitive field");
        }
        boolean compatible;
        switch (mySigChar) {
            case 'Z':
                compatible = object instanceof Boolean;
                break;
            case 'B':
                compatible = object instanceof Byte;
                break;
            case 'S':
                compatible = object instanceof Byte || object instanceof Short;
                break;
            case 'I':
                compatible = object instanceof Byte || object instanceof Short || object instanceof Integer;
                break;
            case 'J':
                compatible = object instanceof Byte || object instanceof Short || object instanceof Integer || object instanceof Long;
                break;
            case 'F':
                compatible = object instanceof Float;
                break;
            case 'D':
                compatible = object instanceof Double;
                break;
            case 'C':
                compatible = object instanceof Character;
                break;
            // Only reached if the descriptor letter is none of the eight primitives, and set never
            // calls this for 'L' or '['.
            default:
                throw new UnexpectedValueException(mySigChar);
        }
        if (!compatible) {
            throw new IllegalArgumentException("Cannot set " + object.getClass() + " value to " + myTypeName + " field");
        }
    }

    protected abstract @Nullable Object getFieldObjectValueImpl(@Nullable Class<?> clazz, @Nullable Object object, long fieldId);

    protected abstract void setFieldObjectValueImpl(@Nullable Class<?> clazz, @Nullable Object object, long fieldId, @Nullable Object value);

    /**
     * Must return the value in the encoding that boxPrimitiveValue decodes, which is raw bits for
     * float and double.
     */
    protected abstract long getFieldPrimValueImpl(@Nullable Class<?> clazz, @Nullable Object object, long fieldId, int sigChar);

    protected abstract void setFieldPrimValueImpl(@Nullable Class<?> clazz, @Nullable Object object, long fieldId, int sigChar, long value);

    /**
     * Receives a descriptor from getSignature, for example "I" or "Ljava/lang/String;".
     */
    protected abstract long getFieldId(@NotNull Class<?> clazz, @NotNull String name, @NotNull String signature, boolean isStatic);

}
