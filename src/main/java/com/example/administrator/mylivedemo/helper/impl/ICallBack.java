/*
 * Callback contract: onSuccess receives a typed result and onError receives a message string.
 */
package com.example.administrator.mylivedemo.helper.impl;

public interface ICallBack<T> {
    public void onSuccess(T result);

    public void onError(String errorMsg);
}
