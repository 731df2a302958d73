/*
 * Tests the country picker as opened from the forgot-password screen. Clicking the dialling code
 * starts the picker for a result. The test then opens the picker itself with that same intent,
 * filters and picks a row. It hands the picker's result back to the caller through the captured
 * request and waits for the new code to show.
 */
package com.dorvania.app.entry;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.dorvania.AppTest;
import com.dorvania.TestServer;
import com.dorvania.app.feature.forgotpassword.ForgotPasswordActivity;
import com.dorvania.app.model.CountryCode;
import com.dorvania.model.Model;
import com.dorvania.yubl.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class AreaCodeActivityTest extends AppTest {

    /** The picker filters by name and hands the chosen country back to the screen that asked. */
    @Test
    public void thePickedCountryGoesBackToTheCaller() throws Exception {
        // Empty strings are passed for both start values, so the screen opens with no prefilled
        // data.
        ForgotPasswordActivity caller = open(ForgotPasswordActivity.class,
                ForgotPasswordActivity.createStartIntent(Model.config().getContext(), "", ""));
        TextView countryCode = caller.findViewById(R.id.textview_countrycode);
        // The caller starts on the default country's dialling code.
        assertEquals("+44", countryCode.getText().toString());

        countryCode.performClick();
        // The click starts the picker for a result; the captured request keeps the intent that
        // routes the answer back to this caller.
        ShadowActivity.IntentForResult request = shadowOf(caller).getNextStartedActivityForResult();
        assertEquals(AreaCodeActivity.class.getName(), request.intent.getComponent().getClassName());

        AreaCodeActivity picker = open(AreaCodeActivity.class, request.intent);
        ListView list = picker.findViewById(R.id.list_view_countries);
        ((EditText) picker.findViewById(R.id.edit_text_search)).setText("germ");
        // Filtering takes effect later, so the test waits for the count to drop to one.
        TestServer.waitFor("filtered list", () -> list.getAdapter().getCount() == 1);
        assertEquals("Germany", ((CountryCode) list.getAdapter().getItem(0)).getName());

        // Clicking the only row must end the picker at once with an OK result.
        shadowOf(list).performItemClick(0);
        assertTrue(picker.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
        Intent result = shadowOf(picker).getResultIntent();

        // The picker's result intent is delivered as the answer to the caller's original request,
        // as the framework would after the picker closes.
        shadowOf(caller).receiveResult(request.intent, Activity.RESULT_OK, result);
        TestServer.waitFor("new dialling code", () -> countryCode.getText().toString().equals("+49"));
    }
}
