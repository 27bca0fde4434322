/*
 * Stand-in for the WeChat OpenSDK (its sign-in service and app cannot be had here). Only the
 * members that WeChatLogin and WXEntryActivity call. See openapi.WXAPIFactory.
 */
package com.tencent.mm.opensdk.modelbase;

public abstract class BaseReq {
}
