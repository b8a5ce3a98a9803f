/*
 * Declares a class with no members, so it holds no state.
 */
package com.icbc.ctp.event.impl;

public class OpstepDebugListener {
}
