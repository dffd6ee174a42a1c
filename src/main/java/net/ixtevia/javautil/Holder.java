package net.ixtevia.javautil;

/**
 * Holds one value that a callee may read and replace.
 */
public class Holder<T> {

	private T value;

	public T get() {
		return value;
	}

	public void set(T value) {
		this.value = value;
	}
}
