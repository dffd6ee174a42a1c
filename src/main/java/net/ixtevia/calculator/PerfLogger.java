/*
 * Times nested actions with a stack: perfLogStart pushes an entry stamped with the current time,
 * perfLogInterim prints the time elapsed on the innermost entry without removing it, and
 * perfLogEnd pops that entry and prints its total. Start and end calls must pair up in
 * last-in-first-out order; an end or interim call with nothing on the stack only prints a warning.
 */
package net.ixtevia.calculator;

import java.util.ArrayList;
import java.util.List;

/**
 * Logs the elapsed time of nested actions to standard output.
 */
public class PerfLogger {

	/**
	 * The last element is the innermost open action.
	 */
	private List<PerfLog> perfStack = new ArrayList<PerfLog>();

	private static class PerfLog {
		private String action;
		private long startMillis;

		private PerfLog(String action) {
			super();
			this.action = action;
			startMillis = System.currentTimeMillis();
		}
	}

	public void perfLogEnd() {
		long stopMillis = System.currentTimeMillis();
		int size = perfStack.size();
		if (size == 0) {
			System.out.println("PERFLOG END without START");
			return;
		}

		// Pop last PerfLog from the stack
		PerfLog perfLog = perfStack.remove(size - 1);

		System.out.println("PERFLOG END " + (stopMillis - perfLog.startMillis) + " ms, "
				+ perfLog.action);
	}

	public void perfLogInterim(String message) {
		long stopMillis = System.currentTimeMillis();
		int size = perfStack.size();
		if (size == 0) {
			System.out.println("PERFLOG INTERIM without START");
			return;
		}

		// Peek at the last PerfLog on the stack
		PerfLog perfLog = perfStack.get(size - 1);

		System.out.println("PERFLOG INTERIM " + (stopMillis - perfLog.startMillis) + " ms, "
				+ perfLog.action + " - " + message);
	}

	public void perfLogStart(String action) {
		System.out.println("PERFLOG START " + action);
		perfStack.add(new PerfLog(action));
	}
}
