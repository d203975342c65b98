/*
 * Callback interface that passes a single int index to whatever implements onClick.
 */
package com.selvevo.mobile.interfaces;

public interface AdapterOnClick {
    void onClick(int index);
}
