/*
 * Checks that ReportTableModel keeps stored reports per type, keeps at most 20, replaces them on
 * each save and deletes one type without touching the others.
 */
package report;

import static org.junit.Assert.assertEquals;

import com.tencent.ysdk.shell.framework.SdkTestBase;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class ReportTableModelTest extends SdkTestBase {

    @Test
    public void reportsAreKeptByTypeCappedAndReplaced() {
        startGame();
        List<String> many = new ArrayList<>();
        for (int i = 0; i < 25; i++) {
            many.add("event" + i);
        }
        ReportTableModel.saveReports("login", many);
        ReportTableModel.saveReports("pay", Arrays.asList("p1"));
        // Of 25 saved events only the first 20 are kept, in order, and saving "pay" does not
        // change them.
        assertEquals(many.subList(0, 20), ReportTableModel.loadReports("login"));

        ReportTableModel.saveReports("login", Arrays.asList("again"));
        assertEquals(Arrays.asList("again"), ReportTableModel.loadReports("login"));

        ReportTableModel.deleteReports("login");
        assertEquals(Arrays.asList(), ReportTableModel.loadReports("login"));
        // Deleting "login" leaves the "pay" reports as they were.
        assertEquals(Arrays.asList("p1"), ReportTableModel.loadReports("pay"));
    }
}
