/* Stand-in for an internal class of the Tencent XG push SDK; only the given c.java and e.java need it. */
package com.tencent.android.tpush.service.b;

class a {
    static void access$3000(Object x, Object y, Object z) {
    }

    static void access$3100(Object x, Object y, Object z) {
    }
}
