/*
 * Abstract base that gives managers empty create and destroy hooks.
 */
package com.example.administrator.mylivedemo.helper;

/**
 * 管理者基类
 */
abstract class BaseManager<T> {

    protected BaseManager() {}

    protected void onCreate(T t) {}

    protected void onDestroy(T t) {}
}
