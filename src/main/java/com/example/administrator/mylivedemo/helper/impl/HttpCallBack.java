/*
 * Abstract base for callbacks that leaves onSuccess and onError to subclasses.
 */
package com.example.administrator.mylivedemo.helper.impl;

public abstract class HttpCallBack<T> implements ICallBack<T> {
    @Override
    public abstract void onSuccess(T result);

    @Override
    public abstract void onError(String errorMsg);
}
