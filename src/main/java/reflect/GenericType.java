package reflect;

import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;

/** A generic type with its type arguments, such as ApiResponse<GrayRsp>, for parsing into it. */
public class GenericType {
    private final Type type;

    private GenericType(Type type) {
        this.type = type;
    }

    public static GenericType of(Class<?> raw, Type... arguments) {
        return new GenericType(TypeToken.getParameterized(raw, arguments).getType());
    }

    public Type getType() {
        return type;
    }
}
