/**
 * Stand-in for the maker's device cloud SDK (not served): the answer to one cloud operation,
 * delivered on the main thread.
 */
package com.bradavan.dtcloud.push;

public interface DTIOperateCallback<T> {
    void onSuccess(T data, int code);

    void onFail(Object data, int errcode, String info);
}
