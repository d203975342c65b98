/*
 * Two callbacks that each pass one boolean, one named for a button and one for a provider.
 */
package com.selvevo.mobile.interfaces;

public interface OnEnableListener {
    void onBtnEnable(boolean isEnable);
    void onEnableProvider(boolean isEnable);
}
