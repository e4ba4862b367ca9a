/*
 * Feeds lists of X8ErrorCodeInfo into an ErrorCodeTable built on the application context and
 * checks the AlertItems it returns. Only entries with a matching alarm give an item, in the order
 * they came, and an empty list clears what was shown.
 */
package app.map;

import com.briritor.x8sdk.entity.X8ErrorCodeInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import x8.display.AlertItem;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The alarm table matches the drone's error bits and codes to the alarms the assets hold. */
@RunWith(RobolectricTestRunner.class)
public class ErrorCodeTableTest {

    @Test
    public void errorBitsAndCodesBecomeTheirAlarmsAndAnEmptyReportClearsThem() {
        ErrorCodeTable table = new ErrorCodeTable(RuntimeEnvironment.getApplication());
        // FCS-A bit 0 and motor code 1, on the ground; FCS-B bit 5 has no alarm.
        List<AlertItem> alarms = table.update(Arrays.asList(new X8ErrorCodeInfo(0, 0),
                new X8ErrorCodeInfo(3, 1, false), new X8ErrorCodeInfo(1, 5)));
        assertEquals(2, alarms.size());
        assertEquals("Flight controller alert A", alarms.get(0).getText());
        assertEquals("Motor alert", alarms.get(1).getText());
        // After an empty report the table holds no actions.
        table.update(Collections.emptyList());
        assertFalse(table.hasActions());
    }

    @Test
    public void alarmsShownGoAwayWhenTheErrorsClear() {
        ErrorCodeTable table = new ErrorCodeTable(RuntimeEnvironment.getApplication());
        // One error gives one alarm, and the empty report that follows returns none.
        assertEquals(1, table.update(Collections.singletonList(new X8ErrorCodeInfo(0, 0))).size());
        assertTrue(table.update(Collections.emptyList()).isEmpty());
    }
}
