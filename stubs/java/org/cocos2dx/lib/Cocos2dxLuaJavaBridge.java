// Stand-in for the Cocos2d-x Lua bridge (the Lua engine is not rebuilt here): calls the global
// function that the game's Lua side registered under the name; "" or 0 when there is none.
package org.cocos2dx.lib;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class Cocos2dxLuaJavaBridge {
	public interface LuaFunction {
		String call(String arg);
	}

	private static final Map<String, LuaFunction> globals = new ConcurrentHashMap<String, LuaFunction>();

	public static void registerLuaGlobalFunction(String name, LuaFunction function) {
		if (function == null) {
			globals.remove(name);
		} else {
			globals.put(name, function);
		}
	}

	public static String CallLuaGlobalFunctionWithStringReturnString(String name, String arg) {
		LuaFunction function = globals.get(name);
		if (function == null) {
			return "";
		}
		String ret = function.call(arg);
		return ret == null ? "" : ret;
	}

	public static int CallLuaGlobalFunctionWithStringReturnInt(String name, String arg) {
		String ret = CallLuaGlobalFunctionWithStringReturnString(name, arg);
		try {
			return Integer.parseInt(ret.trim());
		} catch (NumberFormatException e) {
			return 0;
		}
	}
}
