/*
 * Subclass that adds nothing; it behaves exactly like UnityPlayerNativeActivity.
 */
package com.galrodex.xgame;

@Deprecated
public class UnityPlayerActivity extends UnityPlayerNativeActivity {
}
