package com.example.administrator.mylivedemo.bean.response;

import com.example.administrator.mylivedemo.bean.Response;

/**
 * An answer whose result is a plain string.
 */
public class StringResponse extends Response<String> {
}
