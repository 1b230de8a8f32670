/*
 * Reads the ID of each NFC card that touches the device and returns it as uppercase hex to the
 * screen that started this one. While resumed, it holds foreground dispatch, so tags arrive as new
 * intents to this same instance. Each card sets result 1002 with the cardId extra, replacing any
 * earlier one. Type 0, the default, finishes after the first card; other types keep reading until
 * the screen is finished from elsewhere.
 */
package com.gd.ydpt;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Intent;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.os.Bundle;

import com.gd.ydpt.utils.AtyContainer;

/**
 * 读取nfc卡号：type 0 读到第一张卡后关闭，type 1 一直读到 stop
 */
public class NFCActivity extends Activity {

    private NfcAdapter mNfcAdapter;
    private PendingIntent mPendingIntent;
    private int type;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_nfc);
        AtyContainer.getInstance().addActivity(this);
        type = getIntent().getIntExtra("type", 0);
        mNfcAdapter = NfcAdapter.getDefaultAdapter(this);
        // Mutable: the system fills the tag into the intent it sends back.
        mPendingIntent = PendingIntent.getActivity(this, 0,
                new Intent(this, getClass()).addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP),
                PendingIntent.FLAG_MUTABLE);
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (mNfcAdapter != null) {
            // Null filters and null tech lists take every tag while this screen is in front.
            mNfcAdapter.enableForegroundDispatch(this, mPendingIntent, null, null);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (mNfcAdapter != null) {
            mNfcAdapter.disableForegroundDispatch(this);
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        Tag tag = intent.getParcelableExtra(NfcAdapter.EXTRA_TAG);
        if (tag == null) {
            return;
        }
        StringBuilder cardId = new StringBuilder();
        for (byte b : tag.getId()) {
            // Each byte gives two hex digits, so bytes 04 A1 3C 5B give 04A13C5B.
            cardId.append(String.format("%02X", b));
        }
        Intent data = new Intent();
        data.putExtra("cardId", cardId.toString());
        setResult(1002, data);
        if (type == 0) {
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        AtyContainer.getInstance().removeActivity(this);
        super.onDestroy();
    }
}
