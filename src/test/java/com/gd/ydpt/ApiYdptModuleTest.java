/*
 * Robolectric tests of card reading in ApiYdptModule, run through ModuleHost. A call opens
 * NFCActivity, a tap step hands a card ID to the screen that holds NFC foreground dispatch, and
 * each step's printed lines are compared in order.
 */
package com.gd.ydpt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.nfc.NfcAdapter;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.gd.zcpro.ModuleHost;

import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ApiYdptModuleTest {
    private ModuleHost host;

    @Before
    public void setUp() {
        host = new ModuleHost();
        host.start();
    }

    private List<String> step(String step) throws Exception {
        return host.step(new JSONObject(step));
    }

    private List<String> call(String method) throws Exception {
        return step("{module:'ApiYdptModule',method:'" + method + "',param:{}}");
    }

    @Test
    public void readDateAnswersTheCardIdAndCloses() throws Exception {
        // readDate first prints only the opened screen; its reply waits for a card.
        assertEquals(Arrays.asList("screen NFCActivity opened"), call("readDate"));
        Activity screen = shadowOf(NfcAdapter.getDefaultAdapter(RuntimeEnvironment.getApplication()))
                .getEnabledActivity();
        // The screen's content view must show the nfc drawable as its first child.
        ImageView image = (ImageView) ((ViewGroup) screen.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals(R.drawable.nfc, shadowOf(image.getDrawable()).getCreatedFromResId());

        // The lowercase tap comes back uppercase as NFCActivity formats it, and the screen closes
        // before the module answers.
        assertEquals(Arrays.asList("screen NFCActivity closed",
                "ApiYdptModule.readDate success {\"state\":true,\"msg\":\"04A13C5B\"}"), step("{tap:'04a13c5b'}"));
    }

    @Test
    public void readDateListenerAnswersTheLastCardOnStop() throws Exception {
        call("readDateListener");
        // While the module is listening, cards close nothing and print nothing.
        assertTrue(step("{tap:'04A13C5B'}").isEmpty());
        assertTrue(step("{tap:'1F2E3D4C'}").isEmpty());
        // stop closes the screen and answers with the last card read.
        assertEquals(Arrays.asList("screen NFCActivity closed",
                "ApiYdptModule.readDateListener success {\"state\":true,\"msg\":\"1F2E3D4C\"}"), call("stop"));
    }

    @Test
    public void readDateWithNfcOffAnswersErrorAndOpensNoScreen() throws Exception {
        step("{nfc:false}");
        List<String> lines = call("readDate");
        assertEquals(1, lines.size());
        // Only the start of the error JSON is checked, not its message.
        assertTrue(lines.get(0), lines.get(0).startsWith("ApiYdptModule.readDate error {\"state\":false,"));
    }

    @Test
    public void stopWithNoCardClosesTheScreenAndAnswersNothing() throws Exception {
        // With no card before stop, the screen closes and readDate never answers.
        call("readDate");
        assertEquals(Arrays.asList("screen NFCActivity closed"), call("stop"));
    }
}
