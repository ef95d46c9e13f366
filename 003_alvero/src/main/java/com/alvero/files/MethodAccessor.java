/*
 * Prepares calls to one method through subclass hooks. One constructor finds the method by
 * reflection from its parameter types and builds a JVM descriptor; the other parses a descriptor
 * string it is given. Both record whether the method is static, its parameter count, a bitmask of
 * primitive parameters, the first letter of the return descriptor and an opaque id from
 * getMethodIdImpl. invoke and invokePrimitive check the receiver and arity, pack primitive
 * arguments into a long array that runs parallel to args, and choose the object-returning or
 * primitive/void hook by the return letter. getSignature and boxPrimitiveValue are shared with
 * FieldAccessor.
 */
package com.alvero.files;

import com.alvero.util.Assertions;
import com.alvero.util.UnexpectedValueException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;

import lombok.SneakyThrows;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class MethodAccessor {

    private final boolean myIsStatic;
    /**
     * Opaque id from getMethodIdImpl, passed unchanged to each call hook.
     */
    private final long myMethodId;
    // bit i is set when parameter i is primitive
    private final long myPrimBits;
    /**
     * Non-null only for static methods; for instance methods the receiver is passed instead.
     */
    private final @Nullable Class<?> myClass;
    /**
     * First character of the return descriptor: 'V' for void, 'L' or '[' for references and
     * arrays, otherwise a primitive letter.
     */
    private final int myReturnTypeSigChar;
    private final int myParameterCount;

    public MethodAccessor(@NotNull Class<?> clazz, @NotNull String methodName, @NotNull Class<?>... parameterTypes) throws Exception {
        if (clazz == null) {
            throw new IllegalArgumentException("Parameter 1 must not be null");
        }
        if (methodName == null) {
            throw new IllegalArgumentException("Parameter 2 must not be null");
        }
        if (parameterTypes == null) {
            throw new IllegalArgumentException("Parameter 3 must not be null");
        }


        // The primitive mask allows at most 32 parameters; more than that goes to Assertions.fail.
        if (parameterTypes.length > 32) {
            Assertions.fail();
        }

        Method method = getDeclaredMethod(clazz, methodName, parameterTypes);
        myIsStatic = (method.getModifiers() & Modifier.STATIC) != 0;
        myClass = myIsStatic ? clazz : null;
        myParameterCount = parameterTypes.length;

        // Parameters (int, String[]) with a boolean return give "(I[Ljava/lang/String;)Z", and
        // myPrimBits becomes 1 because only bit 0 is set.
        StringBuilder signatureBuilder = new StringBuilder();
        signatureBuilder.append('(');
        long primitiveBits = 0;
        long flag = 1;
        for (Class<?> arg : parameterTypes) {
            appendSignature(signatureBuilder, arg);
            if (arg.isPrimitive()) {
                primitiveBits = primitiveBits | flag;
            }
            flag = flag << 1;
        }
        signatureBuilder.append(')');
        // The index is taken before the return type is appended, so charAt yields its first letter
        // even for arrays: an int[] return gives '['.
        int index = signatureBuilder.length();
        appendSignature(signatureBuilder, method.getReturnType());
        myReturnTypeSigChar = signatureBuilder.charAt(index);
        myPrimBits = primitiveBits;

        // Errors and other non-Exception Throwables from the hook are wrapped so that the
        // constructor throws only Exception.
        try {
            myMethodId = getMethodIdImpl(clazz, methodName, signatureBuilder.toString(), myIsStatic);
        } catch (Exception e) {
            throw e;
        } catch (Throwable e) {
            throw new Exception(e);
        }
    }

    /**
     * Trusts isStatic as given, because no reflective lookup checks it against the class here.
     */
    public MethodAccessor(@NotNull Class<?> clazz, @NotNull String methodName, @NotNull String signature, boolean isStatic) throws Exception {
        if (clazz == null) {
            throw new IllegalArgumentException("Parameter 1 must not be null");
        }
        if (methodName == null) {
            throw new IllegalArgumentException("Parameter 2 must not be null");
        }
        if (signature == null) {
            throw new IllegalArgumentException("Parameter 3 must not be null");
        }

        // Tracing "(J[ILjava/lang/String;)V": J sets bit 0; '[' skips ahead to I, which is an
        // array and sets no bit; 'L' turns on skipping up to ';'. The result is argCount 3, mask 1
        // and return letter 'V'.
        long primitiveBits = 0;
        long flag = 1;

        // count parameters of the JVM signature and mark the primitive ones
        int argCount = 0;
        int returnTypeIndex = -1;
        boolean fullyQualifiedTypeParam = false;
        for (int i = 0; i < signature.length(); i++) {
            char ch = signature.charAt(i);
            if (i == 0) {
                if (ch != '(') {
                    throw new IllegalArgumentException("Invalid signature: does not start with '(': " + signature);
                }
            } else if (ch == ')') {
                // If the descriptor has no ')', this stays -1 and reading the return letter throws
                // StringIndexOutOfBoundsException.
                returnTypeIndex = i + 1;
                break;
            } else if (fullyQualifiedTypeParam) {
                if (ch == ';') {
                    fullyQualifiedTypeParam = false;
                }
            } else {
                if (ch == 'L' || ch == '[') {
                    // An array parameter ends with its element type: "[I" at the letter, "[[Lx;" at
                    // the ';'.
                    while (ch == '[') {
                        ch = signature.charAt(++i);
                    }
                    // For an array of references, the inner 'L' also switches on skipping, so the
                    // class name inside the array is not counted as more parameters.
                    fullyQualifiedTypeParam = ch == 'L';
                } else {
                    primitiveBits = primitiveBits | flag;
                }
                argCount++;
                flag = flag << 1;
            }
        }

        if (argCount > 32) {
            Assertions.fail();
        }

        myIsStatic = isStatic;
        myClass = myIsStatic ? clazz : null;
        myParameterCount = argCount;
        myReturnTypeSigChar = signature.charAt(returnTypeIndex);
        myPrimBits = primitiveBits;

        try {
            myMethodId = getMethodIdImpl(clazz, methodName, signature, myIsStatic);
        } catch (Exception e) {
            throw e;
        } catch (Throwable e) {
            throw new Exception(e);
        }
    }

    @SneakyThrows
    private @NotNull Method getDeclaredMethod(@NotNull Class<?> clazz, @NotNull String methodName, @NotNull Class<?>[] parameterTypes) {
        if (clazz == null) {
            throw new IllegalArgumentException("Parameter 1 must not be null");
        }
        if (methodName == null) {
            throw new IllegalArgumentException("Parameter 2 must not be null");
        }
        if (parameterTypes == null) {
            throw new IllegalArgumentException("Parameter 3 must not be null");
        }

        NoSuchMethodException noSuchMethodException = null;

        @Nullable Class<?> c = clazz;
        while (c != null) {
            try {
                Method method = c.getDeclaredMethod(methodName, parameterTypes);
                // static methods of superclasses are not accepted
                if (noSuchMethodException != null && (method.getModifiers() & Modifier.STATIC) != 0) {
                    throw noSuchMethodException;
                }
                if (method == null) {
                    throw new IllegalStateException("Method must not return null");
                }
                return method;
            } catch (NoSuchMethodException e) {
                if (noSuchMethodException == null) {
                    noSuchMethodException = e;
                }
            }
            // A method found on the starting class is returned whether or not it is static; the
            // static check applies only once the search has moved up.
            c = c.getSuperclass();
        }
        throw noSuchMethodException;
    }

    /**
     * Arity and receiver are checked before packing, so a count mismatch is reported ahead of any
     * argument type error. Hooks take reference arguments from args and primitive ones from
     * primArgs at the same index, choosing between them with primBits.
     */
    public Object invoke(@Nullable Object obj, @NotNull Object... args) {
        if (args == null) {
            throw new IllegalArgumentException("Parameter 2 must not be null");
        }

        validateParameters(obj, args);
        if (myReturnTypeSigChar == 'L' || myReturnTypeSigChar == '[') {
            return callObjectMethodImpl(myClass, guardObjectArg(obj), myMethodId, myPrimBits, args, prepareArgs(args));
        } else {
            long result = callPrimOrVoidMethodImpl(myClass, guardObjectArg(obj), myMethodId, myPrimBits, myReturnTypeSigChar, args, prepareArgs(args));
            // For a void method the hook must return 0, and boxPrimitiveValue then yields null.
            return boxPrimitiveValue(result, myReturnTypeSigChar);
        }
    }

    /**
     * Returns the hook's raw long with no boxing, so float and double results arrive as bit
     * patterns.
     */
    public long invokePrimitive(@Nullable Object obj, @NotNull Object... args) {
        if (args == null) {
            throw new IllegalArgumentException("Parameter 2 must not be null");
        }

        validateParameters(obj, args);
        if (myReturnTypeSigChar == 'L' || myReturnTypeSigChar == '[') {
            throw new RuntimeException("Cannot invoke a method with non-primitive return type");
        }
        return callPrimOrVoidMethodImpl(myClass, guardObjectArg(obj), myMethodId, myPrimBits, myReturnTypeSigChar, args, prepareArgs(args));
    }

    /**
     * Returns null when no parameter is primitive, so hooks must accept a null primArgs. Slots of
     * reference parameters stay 0: with mask 0b101 and arguments (1, "x", 'c'), the result is [1,
     * 0, 99].
     */
    private @Nullable long[] prepareArgs(@NotNull Object[] args) {
        if (args == null) {
            throw new IllegalArgumentException("Parameter 1 must not be null");
        }

        long[] primArgs = null;
        long flag = 1;
        for (int i = 0, n = args.length; i < n; i++) {
            if (0 != (myPrimBits & flag)) {
                Object arg = args[i];
                // A primitive parameter cannot receive null, so it is rejected before any packing.
                if (arg == null) {
                    throw new IllegalArgumentException("argument is null at " + i + ", primitive wrapper expected");
                }
                if (primArgs == null) {
                    primArgs = new long[n];
                }
                // The runtime wrapper type, not the declared parameter type, chooses the encoding,
                // which matches the one FieldAccessor.set uses.
                if (arg instanceof Boolean) {
                    primArgs[i] = Boolean.TRUE.equals(arg) ? 1 : 0;
                } else if (arg instanceof Float) {
                    Float boxedValue = (Float)arg;
                    primArgs[i] = Float.floatToIntBits(boxedValue);
                } else if (arg instanceof Double) {
                    Double boxedValue = (Double)arg;
                    primArgs[i] = Double.doubleToLongBits(boxedValue);
                } else if (arg instanceof Number) {
                    Number number = (Number)arg;
                    primArgs[i] = number.longValue();
                } else if (arg instanceof Character) {
                    Character c = (Character)arg;
                    primArgs[i] = c;
                } else {
                    throw new IllegalArgumentException("Argument type mismatch at " + i + ": passed " + arg.getClass() + ", primitive wrapper expected");
                }
            }
            flag = flag << 1;
        }

        return primArgs;
    }

    /**
     * Gives descriptors such as "Ljava/lang/String;" for String and "[[J" for long[][].
     */
    public static @NotNull String getSignature(@NotNull Class<?> type) {
        if (type == null) {
            throw new IllegalArgumentException("Parameter 1 must not be null");
        }
        StringBuilder sb = new StringBuilder();
        appendSignature(sb, type);
        String result = sb.toString();
        if (result == null) {
            throw new IllegalStateException("Method must not return null");
        }
        return result;
    }

    private static void appendSignature(@NotNull StringBuilder sb, @NotNull Class<?> type) {
        if (sb == null) {
            throw new IllegalArgumentException("Parameter 1 must not be null");
        }
        if (type == null) {
            throw new IllegalArgumentException("Parameter 2 must not be null");
        }

        // Array dimensions are emitted first as '[' characters, and only the innermost component
        // type is then encoded.
        Class<?> c = type;
        while (c.isArray()) {
            sb.append('[');
            c = c.getComponentType();
        }

        if (c.equals(byte.class)) {
            sb.append('B');
        } else if (c.equals(char.class)) {
            sb.append('C');
        } else if (c.equals(double.class)) {
            sb.append('D');
        } else if (c.equals(float.class)) {
            sb.append('F');
        } else if (c.equals(int.class)) {
            sb.append('I');
        } else if (c.equals(long.class)) {
            sb.append('J');
        } else if (c.equals(short.class)) {
            sb.append('S');
        } else if (c.equals(boolean.class)) {
            sb.append('Z');
        } else if (c.equals(void.class)) {
            sb.append('V');
        } else {
            sb.append('L');
            //noinspection ConstantConditions
            sb.append(c.getName().replace('.', '/'));
            sb.append(';');
        }
    }

    private void validateParameters(@Nullable Object obj, @NotNull Object[] args) {
        if (args == null) {
            throw new IllegalArgumentException("Parameter 2 must not be null");
        }
        // Static methods accept any receiver, including null, because guardObjectArg discards it.
        if (!myIsStatic && obj == null) {
            throw new IllegalArgumentException("Object must not be null when calling an instance method");
        }
        if (args.length != myParameterCount) {
            throw new IllegalArgumentException("Parameter count mismatch: passed " + args.length + " but expected " + myParameterCount);
        }
    }

    /**
     * Reverses the long packing, narrowing by cast: for 'B', 0x1FF becomes (byte) -1, and for 'F'
     * the low 32 bits are read as float bits. For 'V' the value must be 0 or Assertions.fail is
     * called.
     */
    static @Nullable Object boxPrimitiveValue(long primValue, int returnTypeSigChar) {
        switch (returnTypeSigChar) {
            case 'Z':
                return primValue != 0;
            case 'B':
                return (byte)primValue;
            case 'S':
                return (short)primValue;
            case 'I':
                return (int)primValue;
            case 'J':
                return primValue;
            case 'F':
                return Float.intBitsToFloat((int) primValue);
            case 'D':
                return Double.longBitsToDouble(primValue);
            case 'C':
                return (char)primValue;
            case 'V':
                if (primValue != 0) Assertions.fail();
                return null;
            default:
                throw new UnexpectedValueException(returnTypeSigChar);
        }
    }

    /**
     * Drops the receiver for static methods so the hooks never see an unused instance.
     */
    private @Nullable Object guardObjectArg(Object object) {
        return myIsStatic ? null : object;
    }

    /**
     * Receives args together with primArgs; primArgs is null when no parameter is primitive.
     */
    protected abstract Object callObjectMethodImpl(@Nullable Class<?> clazz, @Nullable Object object, long methodId, long primBits, @NotNull Object[] args, @Nullable long[] primArgs);

    /**
     * Must return the result in the encoding boxPrimitiveValue decodes, and 0 for void methods.
     */
    protected abstract long callPrimOrVoidMethodImpl(@Nullable Class<?> clazz, @Nullable Object object, long methodId, long primBits, int returnTypeSigChar, @NotNull Object[] args, @Nullable long[] primArgs);

    protected abstract long getMethodIdImpl(@NotNull Class<?> clazz, @NotNull String name, @NotNull String signature, final boolean isStatic);
}
