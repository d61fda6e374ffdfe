/*
 * Checks that the ids written as constants in the two mediation R classes resolve to resources of
 * the same type and name: each nested type class gives the expected type, and each field name the
 * expected entry. It also checks one mipmap id, and that the consent layout inflates with its
 * title text matching the consent_title string.
 */
package solitaire.card.free.plus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.Application;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.lang.reflect.Field;

/** The ids hard-coded in the checked-in R classes must reach the resources of the same names. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class) // the test wires the parts it needs, not GlobalApplication
public class PinnedResourceIdsTest {

    @Test
    public void everyPinnedIdNamesItsResource() throws Exception {
        Resources res = RuntimeEnvironment.getApplication().getResources();
        for (Class<?> r : new Class<?>[] {com.ixnotia.admediation.base.R.class, com.ixnotia.admediation.supports.R.class}) {
            for (Class<?> type : r.getDeclaredClasses()) {
                for (Field field : type.getDeclaredFields()) {
                    // getInt(null) reads a static int field; a field of another type, such as an
                    // int array, would make this throw.
                    int id = field.getInt(null);
                    // The message names the R class and type, so a failing field shows where it
                    // sits; a field layout.consent, for example, must resolve to "layout/consent".
                    assertEquals(r.getName() + "." + type.getSimpleName(), type.getSimpleName() + "/" + field.getName(),
                            res.getResourceTypeName(id) + "/" + res.getResourceEntryName(id));
                }
            }
        }
        // com.ixnotia.android.Res names the launcher icon 2131689472.
        assertEquals(2131689472, res.getIdentifier("app_icon", "mipmap", BuildConfig.APPLICATION_ID));
    }

    @Test
    public void consentLayoutInflatesWithItsTexts() {
        // With a null parent, inflate returns the layout's root view itself, which findViewById
        // then searches.
        View consent = LayoutInflater.from(RuntimeEnvironment.getApplication())
                .inflate(com.ixnotia.admediation.base.R.layout.consent, null);
        TextView title = consent.findViewById(com.ixnotia.admediation.base.R.id.content_title);
        assertNotNull(title);
        assertEquals(RuntimeEnvironment.getApplication().getString(com.ixnotia.admediation.base.R.string.consent_title),
                title.getText().toString());
    }
}
