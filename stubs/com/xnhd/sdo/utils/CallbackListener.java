// Stand-in for the publisher's Unity bridge (com.xnhd.sdo.utils): a listener the bridge fires.
package com.xnhd.sdo.utils;

public interface CallbackListener<T> {
    void callback(T obj);
}
