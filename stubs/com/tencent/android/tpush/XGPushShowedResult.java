/* Stand-in for Tencent XG push's "notification shown" result; only a parameter type here. */
package com.tencent.android.tpush;

public class XGPushShowedResult {
}
