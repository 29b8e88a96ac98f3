/*
 * Receives a finished file load with status and object, or an error status.
 */
package com.lornera.elementlib.control.listener;

public interface OnFileLoadListener {
    void onFileLoad(int statu, Object obj);

    void onError(int statu);
}
