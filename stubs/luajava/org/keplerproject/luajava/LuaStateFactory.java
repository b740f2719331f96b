/*
 * Stand-in for LuaJava's LuaStateFactory, which no registry serves: it makes the luaj-backed
 * LuaState beside it.
 */
package org.keplerproject.luajava;

public class LuaStateFactory {
	public static LuaState newLuaState() {
		return new LuaState();
	}
}
