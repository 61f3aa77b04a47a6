package com.example.administrator.mylivedemo.bean;

/**
 * Server answer {"status":"1","result":...}; a refusal has status "0".
 */
public class Response<T> {
    private String status;
    private T result;

    public String getStatus() {
        return status;
    }

    public T getResult() {
        return result;
    }
}
