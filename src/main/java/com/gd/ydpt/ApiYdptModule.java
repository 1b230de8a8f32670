/*
 * Bridges script calls to an NFC reading screen. Both read methods save the caller's callback in
 * one shared field, then either launch NFCActivity under request 1001 or report an error at once
 * when NFC is absent or off. The activity's result returns through onActivityResult, which answers
 * whichever callback was saved last, so a second read before the first returns replaces the first
 * caller. stop closes every activity held by AtyContainer.
 */
package com.gd.ydpt;

import android.content.Context;
import android.content.Intent;
import android.nfc.NfcAdapter;
import android.nfc.NfcManager;

import com.gd.ydpt.utils.AtyContainer;
import com.uzmap.pkg.uzcore.UZWebView;
import com.uzmap.pkg.uzcore.uzmodule.UZModule;
import com.uzmap.pkg.uzcore.uzmodule.UZModuleContext;

import org.json.JSONException;
import org.json.JSONObject;

public class ApiYdptModule extends UZModule {

    /**
     * Set by each read call and read in onActivityResult; null until a read method has run.
     */
    private UZModuleContext mJsCallback;

    public ApiYdptModule(UZWebView webView) {
        super(webView);
    }


    public void jsmethod_readDate(UZModuleContext moduleContext) {
        mJsCallback = moduleContext;
        if (hasNfc(context())) {
            Intent intent = new Intent(context(),NFCActivity.class);
            intent.putExtra("type", 0);
            startActivityForResult(intent, 1001);
        } else {
            JSONObject ret = new JSONObject();
            try {
                ret.put("state", false);
                ret.put("msg", "请打开nfc功能");
                mJsCallback.error(null, ret, false);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }


    public void jsmethod_readDateListener(UZModuleContext moduleContext){
        mJsCallback = moduleContext;
        if (hasNfc(context())) {
            Intent intent = new Intent(context(),NFCActivity.class);
            // The only difference from jsmethod_readDate is this type value of 1 instead of 0.
            intent.putExtra("type", 1);
            startActivityForResult(intent, 1001);
        } else {
            JSONObject ret = new JSONObject();
            try {
                ret.put("state", false);
                ret.put("msg", "请打开nfc功能");
                mJsCallback.error(null, ret, false);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    public void jsmethod_stop(UZModuleContext moduleContext){
        AtyContainer.getInstance().finishAllActivity();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (data != null) {
            // Only result code 1002 with non-null data reaches the caller; requestCode is not
            // checked, and any other outcome leaves the callback unanswered.
            if (resultCode == 1002) {
                JSONObject ret = new JSONObject();
                try {
                    ret.put("state", true);
                    ret.put("msg", data.getStringExtra("cardId"));
                    mJsCallback.success(ret, false);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }

    }

    /**
     * 判断系统是否有nfc功能
     */
    public static boolean hasNfc(Context ctx) {
        // Returns true only when an adapter exists and is enabled, so a device with NFC switched
        // off yields false, as does a null context.
        boolean isOpen = false;
        if (ctx == null) {
            return isOpen;
        }
        NfcManager manager = (NfcManager) ctx.getSystemService(Context.NFC_SERVICE);
        NfcAdapter adapter = manager.getDefaultAdapter();
        if (adapter != null && adapter.isEnabled()) {
            isOpen = true;
        }
        return isOpen;
    }
}
