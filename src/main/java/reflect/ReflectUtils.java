/*
 * Helpers for calling an object through a dynamic proxy of an interface. Each call is matched by
 * name and parameter types to the interface as loaded by the target's own class loader. A name
 * lookup also accepts a ":dev" variant on debug builds.
 */
package reflect;

import android.os.Build;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.Collection;

public class ReflectUtils {
    @Nullable
    public static <T> T newProxy(@NonNull Class<T> interfaceClass, @Nullable InvocationHandler handler) {
        if (handler == null) {
            return null;
        }
        return interfaceClass.cast(
                Proxy.newProxyInstance(
                        ReflectUtils.class.getClassLoader(),
                        new Class<?>[]{interfaceClass},
                        handler
                )
        );
    }

    /**
     * Example: for name "pay", a collection holding only "pay:dev" matches on eng or userdebug
     * builds but not on user builds.
     */
    public static boolean containsVariant(Collection<String> collection, String name) {
        return collection.contains(name) || (isDebugBuild() && collection.contains(name + ":dev"));
    }

    @RequiresApi
    @Nullable
    public static InvocationHandler handlerFor(@Nullable Object target) {
        if (target == null) {
            return null;
        }
        return new ReflectInvocationHandler(target);
    }

    @RequiresApi
    private static class ReflectInvocationHandler implements InvocationHandler {
        private final Object target;

        public ReflectInvocationHandler(@NonNull Object target) {
            this.target = target;
        }

        /**
         * An exception thrown by the target method is unwrapped, so the caller sees the original.
         * Lookup failures become a RuntimeException that names the method.
         */
        @Override
        public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
            // 解析方法
            ClassLoader classLoader = target.getClass().getClassLoader();
            try {
                Method targetMethod = resolveMethod(method, classLoader);
                return targetMethod.invoke(target, args);
            } catch (InvocationTargetException e) {
                throw e.getTargetException();
            } catch (ReflectiveOperationException e) {
                throw new RuntimeException("Reflection failed for method " + method, e);
            }
        }
    }

    /**
     * The declaring class is loaded by name through classLoader, so a same-named interface from
     * another loader resolves to that loader's copy. getDeclaredMethod finds only methods declared
     * on that class itself, not inherited ones.
     */
    public static Method resolveMethod(Method interfaceMethod, ClassLoader classLoader) throws ClassNotFoundException, NoSuchMethodException {
        // 获取方法声明的类名
        String className = interfaceMethod.getDeclaringClass().getName();
        // 使用指定的类加载器加载类
        Class<?> loadedClass = Class.forName(className, true, classLoader);
        // 获取方法参数类型
        Class<?>[] parameterTypes = interfaceMethod.getParameterTypes();
        // 在加载的类中查找相同的方法
        return loadedClass.getDeclaredMethod(
                interfaceMethod.getName(),
                parameterTypes
        );
    }

    /**
     * eng and userdebug device builds count as debug; any other Build.TYPE does not.
     */
    private static boolean isDebugBuild() {
        String buildType = Build.TYPE;
        return "eng".equals(buildType) || "userdebug".equals(buildType);
    }
}
