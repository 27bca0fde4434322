/* Stand-in for the billing helper's OnConsumeMultiFinishedListener (obfuscated as com.a.a.b.j); see b.java. */
package com.a.a.b;

import java.util.List;

public interface j {
	void a(List purchases, List results);
}
