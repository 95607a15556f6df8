package amazon.fws.clicommando.util;

import amazon.fws.clicommando.exceptions.BadInputException;
import amazon.fws.clicommando.messages.ErrorMessages;

import java.lang.reflect.Method;
import java.util.Map;

/**
 * Reflection helpers for filling request objects.
 */
public class ReflectionUtil {

    /**
     * Lower-cases the first character of name in place and returns the result.
     */
    public static String toMethodName(StringBuilder name) {
        if (name.length() > 0) {
            // "Foo" becomes "foo"; an empty builder is left as it is.
            name.setCharAt(0, Character.toLowerCase(name.charAt(0)));
        }
        return name.toString();
    }

    /**
     * Passes each parameter to the target's public one-argument set&lt;Key&gt;, its text converted to
     * the setter's type (String, int, long or boolean).
     */
    public static void loadParameters(Object target, Map<String, String> params) {
        if (params == null) {
            return;
        }
        for (Map.Entry<String, String> param : params.entrySet()) {
            // The key is used as given after "set", so key Name calls setName.
            if (!set(target, "set" + param.getKey(), param.getValue())) {
                throw new BadInputException(ErrorMessages.ErrorCode.ILLEGAL_ARGUMENT, param.getKey());
            }
        }
    }

    private static boolean set(Object target, String setter, String text) {
        // Public methods only, inherited ones included. Among overloads, the first that accepts
        // the text wins, in getMethods order, which is not fixed.
        for (Method method : target.getClass().getMethods()) {
            if (method.getName().equals(setter) && method.getParameterCount() == 1) {
                try {
                    method.invoke(target, convert(method.getParameterTypes()[0], text));
                    return true;
                } catch (Exception e) {
                    // not convertible to this setter's type: try another one of the same name
                }
            }
        }
        return false;
    }

    private static Object convert(Class<?> type, String text) {
        if (type == String.class) {
            return text;
        } else if (type == int.class || type == Integer.class) {
            // Numbers are trimmed, so " 9 " gives 9.
            return Integer.valueOf(text.trim());
        } else if (type == long.class || type == Long.class) {
            return Long.valueOf(text.trim());
        } else if ((type == boolean.class || type == Boolean.class)
            && ("true".equalsIgnoreCase(text) || "false".equalsIgnoreCase(text))) {
            // Only true or false, in any case, reach here. "yes" fails, so another setter is
            // tried.
            return Boolean.valueOf(text);
        }
        // Thrown so that set moves on to the next setter of the same name.
        throw new IllegalArgumentException(type.getName());
    }
}
