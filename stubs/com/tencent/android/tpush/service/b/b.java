/* Stand-in for an internal class of the Tencent XG push SDK; only the given c.java needs it. */
package com.tencent.android.tpush.service.b;

class b {
    Object b;
    Object c;
    Object d;
}
