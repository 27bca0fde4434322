package com.bralaro.net.core;

import java.util.Comparator;

/** Orders request parameters by key; that order is the order of the values given to the signer. */
public class ParamComparator implements Comparator<Object> {

	public ParamComparator(Object owner) {
	}

	@Override
	public int compare(Object a, Object b) {
		// Compares the toString() forms, case-sensitively, so "Z" sorts before "a". Changing this
		// order changes every signature.
		return a.toString().compareTo(b.toString());
	}
}
