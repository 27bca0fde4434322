/* Stand-in for the billing helper's inventory (obfuscated as com.a.a.b.o); see b.java. */
package com.a.a.b;

import java.util.ArrayList;
import java.util.List;

public class o {
	private final List<p> purchases;

	o(List<p> purchases) {
		this.purchases = new ArrayList<p>(purchases);
	}

	/** All owned purchases, in a new list the caller may change. */
	public List a() {
		return new ArrayList<p>(purchases);
	}
}
