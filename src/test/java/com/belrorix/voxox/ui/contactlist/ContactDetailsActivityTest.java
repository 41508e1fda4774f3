/*
 * Renders ContactDetailsActivity for one contact and compares its rows as text. A fake contacts
 * provider from ContactLookupTest is installed under the contacts authority, and row() adds data
 * rows to contact "21". Rates saved through DatabaseManager supply the call and text prices.
 * open() starts the activity with name and number extras, idles the looper and lays out the list
 * so its children exist. rows() flattens each visible row into "|"-joined text, and tap() clicks
 * an icon and returns whatever activity it started, or null.
 */
package com.belrorix.voxox.ui.contactlist;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.provider.ContactsContract;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.belrorix.voxox.TestSupport;
import com.belrorix.voxox.internal.database.ContactLookupTest;
import com.belrorix.voxox.internal.database.DatabaseManager;
import com.belrorix.voxox.internal.datatypes.Rate;
import com.voxox.voxdirect.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ContactDetailsActivityTest {

    /**
     * Formatted differently from the number passed to open(), so the match cannot rely on plain
     * string equality.
     */
    private static final String MOBILE = "+1 305 555 0101";
    private static final String HOME = "+1 305 555 0188";

    private Context context;
    private ContactLookupTest.ContactsProvider provider;
    private ContactDetailsActivity activity;
    private RecyclerView list;

    @Before
    public void setUp() {
        context = TestSupport.reset();
        provider = Robolectric.setupContentProvider(ContactLookupTest.ContactsProvider.class, ContactsContract.AUTHORITY);
    }

    private void row(String mimetype, String data1, String data2) {
        // Every row belongs to the same contact id and display name; data2 carries the phone or
        // event type.
        provider.add("21", "Bob Stone", null, mimetype, data1, data2);
    }

    private static Rate rate(String number, Rate.RateType type, String price) {
        return new Rate.Builder().setDestinationNumber(number).setRateType(type.ordinal()).setDestination("USA")
                .setCountry("United States").setCountryCode("1").setRegion("NA").setPrice(price)
                .setDiscountMinutes("0").setDiscountPercent("0").build();
    }

    private void open(String number) {
        Intent intent = new Intent(context, ContactDetailsActivity.class)
                .putExtra(ContactDetailsActivity.EXTRA_NAME, "Bob Stone")
                .putExtra(ContactDetailsActivity.EXTRA_NUMBER, number);
        // setup() runs the full lifecycle; the idle lets posted loading work finish before the
        // list is read.
        activity = Robolectric.buildActivity(ContactDetailsActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        list = activity.findViewById(R.id.contact_details_list);
        // Without layout the RecyclerView would have no children to read.
        TestSupport.layout(list);
    }

    /** What each row shows: the visible texts, and "-" for a cost that is not shown. */
    private List<String> rows() {
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            StringBuilder shown = new StringBuilder();
            for (int id : new int[] {R.id.ContactInfo_header, R.id.ContactInfo_text, R.id.ContactInfo_sub_text,
                    R.id.ContactInfo_one_line_text, R.id.ContactInfo_outer_text, R.id.ContactInfo_inner_text}) {
                TextView text = row.findViewById(id);
                if (text.isShown()) {
                    // Visible texts are joined with "|", e.g. a mobile row gives "+1 305 555
                    // 0101|Mobile|Call: $0.02|Text: $0.01".
                    shown.append(shown.length() > 0 ? "|" : "").append(text.getText());
                } else if (id == R.id.ContactInfo_inner_text && row.findViewById(R.id.ContactInfo_two_lines_text).isShown()) {
                    shown.append("|-");
                }
            }
            rows.add(shown.toString());
        }
        return rows;
    }

    private Intent tap(int position, int id) {
        list.getChildAt(position).findViewById(id).performClick();
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void detailsShowEachItemWithRatesAndHandNumbersOn() {
        // Phone type "2" shows as Mobile and "1" as Home, the standard phone type values.
        row("phone_v2", MOBILE, "2");
        row("phone_v2", HOME, "1");
        row("email_v2", "bob@example.com", null);
        row("postal-address_v2", "1 Main St, Miami", null);
        row("contact_event", "1980-04-01", "3");
        // The mobile number gets call and text rates; the home number gets only a zero call rate,
        // shown as "Free" with no text cost.
        DatabaseManager.INSTANCE.saveRates(Arrays.asList(rate(MOBILE, Rate.RateType.RATE_TYPE_CALL, "0.02"),
                rate(MOBILE, Rate.RateType.RATE_TYPE_SMS, "0.01"), rate(HOME, Rate.RateType.RATE_TYPE_CALL, "0")));

        open("+13055550101");

        // Row 0 is the name header, followed by the phones, email, address and event in the order
        // they were added.
        assertEquals(Arrays.asList("Bob Stone",
                MOBILE + "|Mobile|Call: $0.02|Text: $0.01",
                HOME + "|Home|Free|-",
                "bob@example.com", "1 Main St, Miami", "1980-04-01"), rows());

        // Row 2 is the home number; its outer icon dials it.
        Intent call = tap(2, R.id.ContactInfo_outer_icon_image);
        assertEquals(Intent.ACTION_DIAL, call.getAction());
        assertEquals("tel:" + HOME, call.getData().getScheme() + ":" + call.getData().getSchemeSpecificPart());
        // Row 1 is the mobile number; its inner icon opens a text message to it.
        Intent sms = tap(1, R.id.ContactInfo_inner_icon_layout);
        assertEquals(Intent.ACTION_SENDTO, sms.getAction());
        assertEquals("smsto:" + MOBILE, sms.getData().getScheme() + ":" + sms.getData().getSchemeSpecificPart());
        // Tapping the email row's icon starts no activity.
        assertNull(tap(3, R.id.ContactInfo_icon_image));
    }

    @Test
    public void aNumberThePhoneDoesNotKnowShowsAloneWithTheFreeTextSetting() {
        // The free_rate_text preference replaces the default "Free" wording for a zero price.
        context.getSharedPreferences("VoxoxAppPreferences", Context.MODE_PRIVATE).edit()
                .putString("free_rate_text", "Included").commit();
        DatabaseManager.INSTANCE.saveRates(Arrays.asList(rate("+13055550199", Rate.RateType.RATE_TYPE_CALL, "0.00")));

        open("+13055550199");

        // With no matching phone contact only the header and the passed number remain, and the
        // number's type label is empty, hence the "||".
        assertEquals(Arrays.asList("Bob Stone", "+13055550199||Included|-"), rows());
    }
}
