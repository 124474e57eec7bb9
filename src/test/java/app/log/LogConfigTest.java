/*
 * Builds a file logger at level 3 with a PatternFormatter, writes three records and checks that
 * the file holds only the error line. That line is formatted as month-day, time with milliseconds,
 * process id, level letter, tag and message.
 */
package app.log;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Process;

import app.log.format.PatternFormatter;

import java.io.File;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LogConfigTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void fileLineCarriesPatternFieldsAndLevelFilterApplies() throws Exception {
        File logFile = new File(tmp.getRoot(), "logs/app.log");
        // As KaiHuLogger.init configures it with logging open: level 2, file flag in the call.
        LogConfig config = new LogConfig.LogConfigBuilder().setLogFile(logFile).setMaxFileSize(1024 * 1024)
                .setMaxFileCount(5).setAppend(true).setAsync(false).setLevel(3)
                .setFormatter(new PatternFormatter()).build();
        // The verbose record is below the level, and the info record passes 1 instead of 2, so
        // neither may reach the file.
        config.error("Pay", "order 42 failed", 2);
        config.verbose("Pay", "below level", 2);
        config.info("Pay", "console only", 1);
        // Closed before reading, so the test sees the finished file.
        config.close();

        String text = new String(Files.readAllBytes(logFile.toPath()), "UTF-8");
        assertTrue(text, text.matches("\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d:\\d{3} " + Process.myPid() + "-E/Pay:order 42 failed\n"));
        assertFalse(text.contains("below level"));
        assertFalse(text.contains("console only"));
    }
}
