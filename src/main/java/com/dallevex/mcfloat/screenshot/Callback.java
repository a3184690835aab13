/*
 * Result listener taking any number of untyped values; EditNameDialog passes only the confirmed
 * name.
 */
package com.dallevex.mcfloat.screenshot;

public interface Callback {

    void onResult(Object ...obj);
}
