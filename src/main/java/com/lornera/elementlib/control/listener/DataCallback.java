package com.lornera.elementlib.control.listener;

/**
 * 描述：数据获得的回调
 */
public interface DataCallback<T> {
    /**
     * 数据获得后的回调
     */
    void processData(T vo, boolean backGetStatuts);
}
