/* Stand-in for Tencent XG push's "notification clicked" result; only a parameter type here. */
package com.tencent.android.tpush;

public class XGPushClickedResult {
}
