package net.jalsavo.papyrus.basekit;

import java.util.ArrayList;

import org.mozilla.javascript.BaseFunction;
import org.mozilla.javascript.Context;
import org.mozilla.javascript.Scriptable;
import org.mozilla.javascript.ScriptableObject;

/**
 * A script function done in Java (for example the executor given to
 * BKScriptContext.createPromiseWithExecutor). run gets the arguments as Java values
 * (JSContext.toObject); its result goes back to the script through JSContext.toValue.
 */
public abstract class JSFunction extends BaseFunction {
    protected JSContext mContext;

    public JSFunction(JSContext context) {
        super(context.mScope, ScriptableObject.getFunctionPrototype(context.mScope));
        mContext = context;
    }

    protected abstract Object run(ArrayList<Object> arguments);

    @Override
    public Object call(Context cx, Scriptable scope, Scriptable thisObj, Object[] args) {
        ArrayList<Object> arguments = new ArrayList<Object>();
        for (Object arg : args) {
            arguments.add(mContext.toObject(arg));
        }
        return mContext.toValue(run(arguments));
    }
}
