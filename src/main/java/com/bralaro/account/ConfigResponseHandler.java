/*
 * Parses the server's configuration response and spreads its fields across the account manager,
 * the link opener and other SDK stores. The plain fields of the outer "data" object are applied
 * one by one. Its "config" entry is an encoded string: it is decoded into JSON, kept on the owner,
 * saved in encoded form and handed to the payment and game-config stores. From the decoded config
 * the handler may set up the Facebook SDK, and it derives a test-mode flag that it saves in shared
 * preferences before sending a change broadcast.
 */
package com.bralaro.account;

import android.content.Intent;
import android.preference.PreferenceManager;

import com.facebook.FacebookSdk;
import com.facebook.appevents.AppEventsLogger;
import com.bralaro.define.AvatarStore;
import com.bralaro.net.ApiConfig;
import com.bralaro.net.core.NetworkRequest;
import com.bralaro.net.core.RequestCallback;
import com.bralaro.payment.PaymentCallbackHolder;
import com.bralaro.sdks.clean.task.LinkOpener;
import com.bralaro.sdks.game.BralaRoSDK;
import com.bralaro.sdks.game.manager.GameConfigStore;
import com.bralaro.util.ConfigCodec;
import com.bralaro.util.Logger;

import org.json.JSONObject;

class ConfigResponseHandler implements RequestCallback {

    final AccountManager owner;

    ConfigResponseHandler(AccountManager manager) {
        owner = manager;
    }

    @Override
    public void onStart(NetworkRequest request) {
    }

    @Override
    public void onFailure(NetworkRequest request) {
    }

    @Override
    public void onSuccess(NetworkRequest request, String response) {
        try {
            // A missing or non-object "data" throws here, so nothing below is applied. The fields
            // use opt getters, so an absent key gives an empty string, 0 or null instead of
            // failing.
            JSONObject data = (new JSONObject(response)).getJSONObject("data");
            owner.setGateway(data.optString("gw"));
            owner.setPacks(data.optString("packs"));
            owner.setCustomerService(data.optString("customerService"));
            owner.setFacebook(data.optString("facebook"));
            LinkOpener.setBoostGpLink(data.optString("boostGPLink"));
            owner.setBralaRoCs(data.optString("bralaRoCs"));
            owner.setNotice(data.optJSONObject("notice"));
            owner.setForum(data.optInt("forum"));
            owner.setFbCopywriter(data.optString("fb_copywriter"));
            String encodedConfig = data.optString("config");
            if (encodedConfig != null && encodedConfig.length() > 0) {
                // A decoding or parsing failure jumps to the outer catch. The fields set above
                // stay in place, but everything after this line is skipped.
                owner.config = new JSONObject(ConfigCodec.decode(encodedConfig));
                Logger.log(owner.config.toString());
                // The raw (still encoded) config string is what gets stored.
                AvatarStore.saveConfig(BralaRoSDK.getInstance().getActivity(), encodedConfig);
                PaymentCallbackHolder.getInstance().onConfigChanged();
                GameConfigStore.applyConfig(owner.config);
                String facebookAppId = owner.config.optString("FBid");
                if (facebookAppId != null && facebookAppId.length() > 0) {
                    FacebookSdk.setApplicationId(facebookAppId);
                    FacebookSdk.sdkInitialize(PaymentCallbackHolder.getInstance().getContext());
                    AppEventsLogger.deactivateApp(PaymentCallbackHolder.getInstance().getContext(), facebookAppId);
                }

                // When isTestMode is missing or its text is not an integer, testModeValue keeps
                // the value it already held.
                Object testModeRaw = owner.config.opt("isTestMode");
                if (testModeRaw != null) {
                    try {
                        owner.testModeValue = Integer.valueOf(testModeRaw.toString());
                    } catch (Exception ignored) {
                    }
                }

                // The flag is true only when the value is 0. For example, "isTestMode":0 or "0"
                // gives true, and 1 gives false.
                ApiConfig.isTestMode = owner.testModeValue == 0;
                Logger.log("Config.isTestMode = " + ApiConfig.isTestMode);
                // commit() writes synchronously, so the preference is saved before the broadcast
                // below goes out.
                PreferenceManager.getDefaultSharedPreferences(BralaRoSDK.getInstance().getActivity()).edit().putBoolean("is_test_mode", ApiConfig.isTestMode).commit();
                BralaRoSDK.getInstance().getActivity().sendBroadcast(new Intent("com.vsgm.config.CHANGE"));
            }
        } catch (Exception e) {
            // Any exception only prints a trace, and no failure is reported to the caller.
            e.printStackTrace();
        }
    }
}
