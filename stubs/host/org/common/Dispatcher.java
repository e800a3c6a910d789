/*
 * Stand-in for the game's Lua side, which can't be had here: it keeps and prints every message
 * Java hands to Lua. Not shipped: main compiles against it, the tests and the start read it.
 */
package org.common;

import java.util.ArrayList;
import java.util.List;

public class Dispatcher {

	private static final List<String> received = new ArrayList<String>();

	public static synchronized void luaToJava(String json) {
		received.add(json);
		System.out.println("Lua <= " + json);
	}

	/** What Lua has received, oldest first. */
	public static synchronized List<String> received() {
		return new ArrayList<String>(received);
	}

	public static synchronized void clear() {
		received.clear();
	}
}
