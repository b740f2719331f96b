/*
 * Describes one configured signal by its position, its SINGAL_TYPE and an IfReversal flag.
 */
package com.selronex.entity.signal;

import com.selronex.enums.SINGAL_TYPE;

public class SignalSet {
    public int SinalPosition;
    public SINGAL_TYPE SingalType;
    public boolean IfReversal;
}
