package net.jalsavo.papyrus.basekit;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;

import org.mozilla.javascript.Context;
import org.mozilla.javascript.ScriptableObject;
import org.mozilla.javascript.Wrapper;

/**
 * A Java object seen from script, like JavaScriptCore's JSExport: each method of the (public)
 * export interface becomes a function of the object (one method per name). Arguments arrive as Java
 * values (JSContext.toObject) coerced to the parameter types, results go back through
 * JSContext.toValue, and a Java exception becomes a script error. Handed back to Java, the object
 * is unwrapped (itself, unless a subclass gives the value it stands for).
 */
public class JSObject extends ScriptableObject implements Wrapper {
    /**
     * An object with no exported methods; subclasses define their properties.
     */
    public JSObject(JSContext context) {
        super(context.mScope, ScriptableObject.getObjectPrototype(context.mScope));
    }

    public JSObject(JSContext context, Class<?> exportInterface) {
        this(context);
        for (final Method method : exportInterface.getMethods()) {
            JSFunction function = new JSFunction(context) {
                @Override
                protected Object run(ArrayList<Object> arguments) {
                    Class<?>[] types = method.getParameterTypes();
                    Object[] params = new Object[types.length];
                    for (int i = 0; i < types.length; i++) {
                        params[i] = Context.jsToJava(i < arguments.size() ? arguments.get(i) : null, types[i]);
                    }
                    try {
                        return method.invoke(JSObject.this, params);
                    } catch (InvocationTargetException e) {
                        throw Context.throwAsScriptRuntimeEx(e.getCause());
                    } catch (IllegalAccessException e) {
                        throw Context.throwAsScriptRuntimeEx(e);
                    }
                }
            };
            defineProperty(method.getName(), function, READONLY | DONTENUM);
        }
    }

    @Override
    public String getClassName() {
        return getClass().getSimpleName();
    }

    @Override
    public Object unwrap() {
        return this;
    }
}
