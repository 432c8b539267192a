package net.jalsavo.papyrus.basekit;

import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.mozilla.javascript.Context;
import org.mozilla.javascript.Function;
import org.mozilla.javascript.NativeArray;
import org.mozilla.javascript.NativeObject;
import org.mozilla.javascript.RhinoException;
import org.mozilla.javascript.Scriptable;
import org.mozilla.javascript.ScriptableObject;
import org.mozilla.javascript.ScriptRuntime;
import org.mozilla.javascript.Undefined;
import org.mozilla.javascript.Wrapper;

/**
 * A global scope on Rhino, shaped like JavaScriptCore's JSContext. Values handed back to Java are
 * Java values (String, Number, Boolean, null for undefined) or, for script objects and
 * functions, the script values themselves, which can be passed back in (getObjectForKeyedSubscript,
 * callWithArguments). Script errors are logged and give null, as an uncaught exception does in JSC.
 */
public class JSContext {
    private static final String TAG = "JSContext";

    // The script side of BKScriptContext.createPromiseWithExecutor.
    private static final String PRELUDE =
            "function __internal_create_promise(executor) { return new Promise(executor); }";

    private JSVirtualMachine mVirtualMachine;
    Scriptable mScope;

    public JSContext(JSVirtualMachine virtualMachine) {
        mVirtualMachine = virtualMachine;
        Context cx = mVirtualMachine.enter();
        try {
            // The safe set leaves out the objects that reach Java classes (Packages, java).
            mScope = cx.initSafeStandardObjects();
            cx.evaluateString(mScope, PRELUDE, "prelude", 1, null);
        } finally {
            mVirtualMachine.exit();
        }
    }

    public Object evaluateScript(String script) {
        Context cx = mVirtualMachine.enter();
        try {
            return toJava(cx.evaluateString(mScope, script, "script", 1, null));
        } catch (RhinoException e) {
            Log.e(TAG, e.getMessage());
            return null;
        } finally {
            mVirtualMachine.exit();
        }
    }

    public Object getObjectForKeyedSubscript(String key) {
        return getObjectForKeyedSubscript(mScope, key);
    }

    /**
     * The property of a value given by this context (a missing one gives null).
     */
    public Object getObjectForKeyedSubscript(Object object, String key) {
        mVirtualMachine.enter();
        try {
            Object value = ScriptableObject.getProperty(Context.toObject(object, mScope), key);
            return (value == Scriptable.NOT_FOUND) ? null : toJava(value);
        } finally {
            mVirtualMachine.exit();
        }
    }

    public void setObjectForKeyedSubscript(Object object, String key) {
        mVirtualMachine.enter();
        try {
            ScriptableObject.putProperty(mScope, key, toValue(object));
        } finally {
            mVirtualMachine.exit();
        }
    }

    /**
     * Calls a script function with the arguments (Java values, through toValue). Promise reactions
     * it queues run before it returns, unless a script is already running on this thread.
     */
    public Object callWithArguments(Object function, List<?> arguments) {
        Context cx = mVirtualMachine.enter();
        try {
            Object[] args = new Object[arguments.size()];
            for (int i = 0; i < args.length; i++) {
                args[i] = toValue(arguments.get(i));
            }
            Function f = (Function)function;
            if (ScriptRuntime.hasTopCall(cx)) {
                return toJava(f.call(cx, mScope, mScope, args));
            }
            Object result = ScriptRuntime.doTopCall(f, cx, mScope, mScope, args, false);
            cx.processMicrotasks();
            return toJava(result);
        } catch (RhinoException e) {
            Log.e(TAG, e.getMessage());
            return null;
        } finally {
            mVirtualMachine.exit();
        }
    }

    /**
     * Rhino's values are garbage collected, so a value needs no release.
     */
    public void releaseValue(Object value) {
    }

    /**
     * A Java value as a script value: maps and lists become script objects and arrays, null,
     * strings, booleans and script values stay, numbers become doubles, and other objects are
     * wrapped by Rhino.
     */
    public Object toValue(Object o) {
        if (o == null || o instanceof Scriptable || o instanceof String || o instanceof Boolean) {
            return o;
        } else if (o instanceof Number) {
            return ((Number)o).doubleValue();
        }
        Context cx = mVirtualMachine.enter();
        try {
            if (o instanceof Map) {
                Scriptable object = cx.newObject(mScope);
                for (Map.Entry<?, ?> entry : ((Map<?, ?>)o).entrySet()) {
                    object.put(String.valueOf(entry.getKey()), object, toValue(entry.getValue()));
                }
                return object;
            } else if (o instanceof List) {
                List<?> list = (List<?>)o;
                Object[] elements = new Object[list.size()];
                for (int i = 0; i < elements.length; i++) {
                    elements[i] = toValue(list.get(i));
                }
                return cx.newArray(mScope, elements);
            }
            return Context.javaToJS(o, mScope);
        } finally {
            mVirtualMachine.exit();
        }
    }

    /**
     * A script value as a Java value, deeply: plain objects become HashMaps and arrays ArrayLists,
     * wrapped Java objects (and JSObjects) are unwrapped, functions and other objects stay.
     */
    public Object toObject(Object value) {
        if (value == null || value instanceof Undefined) {
            return null;
        } else if (value instanceof Wrapper) {
            return ((Wrapper)value).unwrap();
        } else if (value instanceof CharSequence) {
            return value.toString();
        } else if (value instanceof NativeArray) {
            ArrayList<Object> list = new ArrayList<Object>();
            for (Object element : (NativeArray)value) {
                list.add(toObject(element));
            }
            return list;
        } else if (value instanceof NativeObject) {
            HashMap<String, Object> map = new HashMap<String, Object>();
            for (Map.Entry<Object, Object> entry : ((NativeObject)value).entrySet()) {
                map.put(String.valueOf(entry.getKey()), toObject(entry.getValue()));
            }
            return map;
        }
        return value;
    }

    /**
     * Like toObject, but script objects and arrays stay script values, so they can be walked
     * further.
     */
    private Object toJava(Object value) {
        return (value instanceof Scriptable && !(value instanceof Wrapper)) ? value : toObject(value);
    }

    public void release() {
        mScope = null;
    }
}
