/* Stand-in for an internal class of the Tencent XG push SDK; only the given e.java needs it. */
package com.tencent.android.tpush.service.b;

class d {
    Object b;
    Object a_3;
}
