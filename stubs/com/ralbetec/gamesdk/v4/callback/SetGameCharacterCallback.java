/* Stand-in for the publisher SDK's answer to setCharacter (see RalbetecGameSDK). */
package com.ralbetec.gamesdk.v4.callback;

public interface SetGameCharacterCallback {
    void onPostExecute(boolean success, String errorMsg);
}
