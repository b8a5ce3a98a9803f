/*
 * Array-backed stack whose pop and peek return null when empty, so a pushed null cannot be told
 * apart from an empty stack.
 */
package com.icbc.ctp.engine.processor.parameter;

import java.util.Arrays;

/**
 * 不做同步的简单栈，容量不足时自动扩展；栈空时peek和pop返回null。
 */
public class FastStack {

	private Object[] elements;

	private int size = 0;

	public FastStack(int initialCapacity) {
		elements = new Object[initialCapacity > 0 ? initialCapacity : 10];
	}

	public Object push(Object item) {
		if (size == elements.length) {
			// Doubles the capacity when full, e.g. 10 to 20; the constructor never makes an empty
			// array, so doubling never stays at 0.
			elements = Arrays.copyOf(elements, size * 2);
		}
		elements[size++] = item;
		return item;
	}

	public Object pop() {
		if (size == 0) {
			return null;
		}
		Object item = elements[--size];
		// Clears the slot so the stack keeps no reference to the popped item.
		elements[size] = null;
		return item;
	}

	public Object peek() {
		return size == 0 ? null : elements[size - 1];
	}

	public int size() {
		return size;
	}

	public boolean isEmpty() {
		return size == 0;
	}
}
