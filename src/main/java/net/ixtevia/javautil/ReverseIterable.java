/*
 * Presents a list in reverse order without copying it; each iterator walks the held list backward
 * from its end.
 */
package net.ixtevia.javautil;

import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;

/**
 * Iterates a list from its last element to its first.
 */
public class ReverseIterable<T> implements Iterable<T> {

	private List<T> list;

	public ReverseIterable(List<T> list) {
		this.list = list;
	}

	@Override
	public Iterator<T> iterator() {
		// Starting the cursor at size places it after the last element; an empty list makes
		// hasNext false at once.
		final ListIterator<T> listIterator = list.listIterator(list.size());
		return new Iterator<T>() {
			@Override
			public boolean hasNext() {
				return listIterator.hasPrevious();
			}

			@Override
			public T next() {
				return listIterator.previous();
			}

			@Override
			public void remove() {
				// Removes the element that next last returned from the underlying list.
				listIterator.remove();
			}
		};
	}
}
