/*
 * Adds one typed payload, data, to whatever Response already carries.
 */
package com.lorrevia.android.ResponseObjects;

public class GenericObjResponse<T> extends Response{
    T data;

    public T getData() {
        return data;
    }

    public void setData(T data) {
        this.data = data;
    }
}
