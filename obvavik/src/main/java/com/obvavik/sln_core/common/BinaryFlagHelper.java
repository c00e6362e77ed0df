/*
 * Sets, clears and tests bits in int masks with OR, AND-NOT and AND.
 */
package com.obvavik.sln_core.common;

/**
 * Bit-flag helpers for int state masks.
 */
public class BinaryFlagHelper
{
    public static int addFlag(int state, int flag)
    {
        return state | flag;
    }

    public static int removeFlag(int state, int flag)
    {
        return state & ~flag;
    }

    public static boolean hasFlag(int state, int flag)
    {
        // Every bit of flag must be set: state 5 with flag 3 gives false, and flag 0 always gives
        // true.
        return (state & flag) == flag;
    }
}
