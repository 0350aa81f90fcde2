/*
 * parseAcInfo fills error from the first data byte of an info reply.
 */
package com.norvidor.blauxparse;

/**
 * What the info reply of a unit tells: its error code (0 = no error).
 */
public class AcInfo {
    public int error;
}
