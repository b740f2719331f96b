/*
 * Stand-in for LuaJava's LuaState, which no registry serves: the calls LuaBase makes, handed on
 * to luaj (org.luaj:luaj-jse). It keeps a value stack as the C API does: getGlobal and
 * pushObjectValue push, setTop cuts it, pcall pops the function and its arguments and pushes the
 * results or the error message, and toString reads a slot (1..n from the bottom, -1 the top). A
 * Java object pushed as a value lets a script call its public methods (op:Method()) and read its
 * fields.
 */
package org.keplerproject.luajava;

import org.luaj.vm2.Globals;
import org.luaj.vm2.LoadState;
import org.luaj.vm2.LuaError;
import org.luaj.vm2.LuaValue;
import org.luaj.vm2.Varargs;
import org.luaj.vm2.compiler.LuaC;
import org.luaj.vm2.lib.Bit32Lib;
import org.luaj.vm2.lib.CoroutineLib;
import org.luaj.vm2.lib.PackageLib;
import org.luaj.vm2.lib.StringLib;
import org.luaj.vm2.lib.TableLib;
import org.luaj.vm2.lib.jse.CoerceJavaToLua;
import org.luaj.vm2.lib.jse.JseBaseLib;
import org.luaj.vm2.lib.jse.JseIoLib;
import org.luaj.vm2.lib.jse.JseMathLib;
import org.luaj.vm2.lib.jse.JseOsLib;
import org.luaj.vm2.lib.jse.LuajavaLib;

import java.util.ArrayList;
import java.util.List;

public class LuaState {
	/** lua_pcall's code for an error while running */
	public static final int LUA_ERRRUN = 2;

	private Globals globals = new Globals();
	private final List<LuaValue> stack = new ArrayList<LuaValue>();

	LuaState() {
		LoadState.install(globals);
		LuaC.install(globals);
	}

	public void openLibs() {
		globals.load(new JseBaseLib());
		globals.load(new PackageLib());
		globals.load(new Bit32Lib());
		globals.load(new TableLib());
		globals.load(new StringLib());
		globals.load(new CoroutineLib());
		globals.load(new JseMathLib());
		globals.load(new JseIoLib());
		globals.load(new JseOsLib());
		globals.load(new LuajavaLib());
	}

	/** Runs the chunk; on an error its message is pushed and 1 is returned. */
	public int LdoString(String chunk) {
		try {
			globals.load(chunk, "chunk").call();
			return 0;
		} catch (LuaError e) {
			stack.add(LuaValue.valueOf(String.valueOf(e.getMessage())));
			return 1;
		}
	}

	public void getGlobal(String name) {
		stack.add(globals.get(name));
	}

	public void pushObjectValue(Object obj) throws LuaException {
		stack.add(CoerceJavaToLua.coerce(obj));
	}

	public int pcall(int nArgs, int nResults, int errFunc) {
		LuaValue[] args = new LuaValue[nArgs];
		for (int i = nArgs - 1; i >= 0; i--) args[i] = stack.remove(stack.size() - 1);
		LuaValue function = stack.remove(stack.size() - 1);
		try {
			Varargs results = function.invoke(LuaValue.varargsOf(args));
			int count = nResults < 0 ? results.narg() : nResults;
			for (int i = 1; i <= count; i++) stack.add(results.arg(i));
			return 0;
		} catch (LuaError e) {
			stack.add(LuaValue.valueOf(String.valueOf(e.getMessage())));
			return LUA_ERRRUN;
		}
	}

	/** lua_settop: keeps slots 1..idx, filling with nil; a negative idx counts from the top. */
	public void setTop(int idx) {
		int size = idx >= 0 ? idx : stack.size() + idx + 1;
		while (stack.size() > size) stack.remove(stack.size() - 1);
		while (stack.size() < size) stack.add(LuaValue.NIL);
	}

	/** The slot as text (numbers too), or null for any other value or an empty slot. */
	public String toString(int idx) {
		int index = idx > 0 ? idx - 1 : stack.size() + idx;
		if (index < 0 || index >= stack.size()) return null;
		LuaValue value = stack.get(index);
		return value.isstring() ? value.tojstring() : null;
	}

	public void close() {
		stack.clear();
		globals = null;
	}
}
