/*
 * Parses a minimal card XML with type 1000 and occlusion 1, writes the card to a Parcel, rewinds
 * and reads it back through CREATOR. The copy must still have occlusion 1.
 */
package dalravex.cardrec;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Parcel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CardInfoTest {

    @Test
    public void occlusionOfACardOfType1000SurvivesAParcel() {
        CardInfo info = new CardInfo();
        assertTrue(info.parse("<CARD cardtypeid=\"1000\" pagetype=\"0\" occlusion=\"1\"><CONTENT/></CARD>", null));
        Parcel parcel = Parcel.obtain();
        info.writeToParcel(parcel, 0);
        // The read must start from the beginning of the data just written.
        parcel.setDataPosition(0);

        assertEquals(1, CardInfo.CREATOR.createFromParcel(parcel).occlusion);
    }
}
