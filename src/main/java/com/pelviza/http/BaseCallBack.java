/*
 * Abstract HTTP callback that stores in mType, at construction, the type its concrete subclass
 * supplies for T, so callers can read the target type before onSuccess, onError or onFailure runs.
 */
package com.pelviza.http;

import com.google.gson.internal.$Gson$Types;

import java.io.IOException;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

import okhttp3.Call;

public abstract class BaseCallBack<T> {

    public Type mType;

    static Type getSuperclassTypeParameter(Class<?> subclass) {
        Type superclass = subclass.getGenericSuperclass();
        // A non-generic immediate superclass has no type argument, so mType ends up null.
        if (superclass instanceof Class) {
            return null;
        }
        ParameterizedType parameterized = (ParameterizedType) superclass;
        return $Gson$Types.canonicalize(parameterized.getActualTypeArguments()[0]);
    }

    public BaseCallBack() {
        // getClass() is the runtime subclass, so new BaseCallBack<String>(){} yields String.
        mType = getSuperclassTypeParameter(getClass());
    }

    public abstract void onSuccess(T result);

    public abstract void onError(int errorCode);

    public abstract void onFailure(Call call, IOException e);
}
