/*
 * Stand-in for LuaJava's LuaException, which no registry serves.
 */
package org.keplerproject.luajava;

public class LuaException extends Exception {
	public LuaException(String message) {
		super(message);
	}
}
