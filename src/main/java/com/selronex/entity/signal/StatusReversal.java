/*
 * Wraps one boolean in an object, so a callee can change IsTrue and the caller sees the change.
 */
package com.selronex.entity.signal;

public class StatusReversal {

    public boolean IsTrue = false;

    public StatusReversal(boolean isTrue) {
        IsTrue = isTrue;
    }
}
