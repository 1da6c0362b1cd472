/*
 * Holds one AppState in a final field so it can be passed as one object.
 */
package com.brameza.xuepay.event;

import com.brameza.xuepay.entity.AppState;

public class ResultWrapper {

    public final AppState info;

    public ResultWrapper(AppState info) {
        this.info = info;
    }
}
