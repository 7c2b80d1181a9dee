/*
 * Unit checks for the utility classes: address checksum validation against addresses pulled from a
 * source file, number trimming and parsing, CSV writing, the SHA3 transaction hash, a
 * balance-comparison main run against a node URL, relative times and UTC formatting under a
 * non-default zone, and the output of sample mains. printed swaps System.out for a buffer and
 * restores it in finally. Tests that set a system property or the default time zone also undo the
 * change in finally.
 */
package io.valrirex.scan.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import io.valrirex.scan.utils.sha3.Sha3Util;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Instant;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;

public class UtilsTest {

    /** What a main prints. */
    private static String printed(Runnable main) {
        // Keeps the real stream so that finally can restore it even when main throws. Auto-flush
        // pushes each print into the buffer.
        PrintStream out = System.out;
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        System.setOut(new PrintStream(bytes, true));
        try {
            main.run();
        } finally {
            System.setOut(out);
        }
        return new String(bytes.toByteArray(), StandardCharsets.UTF_8);
    }

    @Test
    public void addressCheckTakesEveryListedAddressAndNoMutatedOne() throws Exception {
        // The path is relative, so the test must run from the project root.
        String source = new String(Files.readAllBytes(Paths.get("src/main/java/io/valrirex/scan/utils/Test.java")), StandardCharsets.UTF_8);
        // Matches each quoted token that starts with bcbtest and is followed by a comma. Each one
        // must pass the check, and 127 are expected.
        Matcher matcher = Pattern.compile("\"(bcbtest[1-9A-Za-z]+),").matcher(source);
        int count = 0;
        while (matcher.find()) {
            assertTrue(matcher.group(1), BCBAddressCheck.checkAddress(matcher.group(1)));
            count++;
        }
        assertEquals(127, count);
        // These two must fail. The second ends in 0, a character the pattern above never matches.
        assertFalse(BCBAddressCheck.checkAddress("bcbtestQ76Ao8wv8hiP4QgijgHTuZNKPyQJe3dmq"));
        assertFalse(BCBAddressCheck.checkAddress("bcbtestQ76Ao8wv8hiP4QgijgHTuZNKPyQJe3dm0"));
    }

    @Test
    public void retValDropsTrailingZerosWithoutExponent() {
        // retVal drops trailing zeros and keeps integers as they are, turning 0.000 into 0. Null
        // or non-numeric input parses to 0.
        assertEquals("1.5", StringValueUtil.retVal("1.500"));
        assertEquals("100", StringValueUtil.retVal("100"));
        assertEquals("0", StringValueUtil.retVal("0.000"));
        assertEquals(0L, StringValueUtil.getLongValue(null));
        assertEquals(0, StringValueUtil.getIntValue("12a"));
    }

    @Test
    public void csvHasTheTitleThenOneLinePerRowInKeyOrder() throws Exception {
        Map<String, Object> row = new HashMap<>();
        row.put("b", 2);
        row.put("a", "x");
        List<Map<String, Object>> rows = new ArrayList<>(Arrays.asList(row));
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // Columns follow the key list a,b,c: x, then 2, then an empty value for the absent c. A
        // null row list writes only the title.
        ExportCSVUtil.doExport(rows, "A,B,C", "a,b,c", out);
        assertEquals("A,B,C\nx,2,\n", new String(out.toByteArray(), StandardCharsets.UTF_8));
        out.reset();
        ExportCSVUtil.doExport(null, "A,B", "a,b", out);
        assertEquals("A,B\n", new String(out.toByteArray(), StandardCharsets.UTF_8));
    }

    @Test
    public void txHashIsSha3() {
        // The hash of abc is returned as lowercase hex with a 0x prefix.
        assertEquals("0x3a985da74fe225b2045c172d6bd390bd855f086e3e9d525b46bfe24511431532", Sha3Util.txHash("abc"));
    }

    @Test
    public void balanceCheckPrintsOnlyTheEntriesTheNodeDisagreesWith() {
        // Points the checker at a node on localhost port 26657; the property is cleared
        // afterwards.
        System.setProperty("valrirex.bcbchain.urls", "http://127.0.0.1:26657");
        try {
            List<String> differing = new ArrayList<>();
            for (String line : printed(() -> io.valrirex.scan.utils.Test.main(new String[0])).split("\n")) {
                // the listed entries that differ; the rest is the requested urls (and the log of a running context)
                if (line.matches("\\d+  bcbtest.*")) {
                    differing.add(line);
                }
            }
            // Entries 6 and 10 print index, address, listed amount and node amount, and each
            // differs by 1.
            assertEquals(Arrays.asList("6  bcbtestKtqQQG4cVVoy9dVJPjPB8swnAqZqEDjiv,200000  200001",
                    "10  bcbtest5ggpeALGAX4G3MrwQaJQ9gYatZNX1Nh6j,110000  110001"), differing);
        } finally {
            System.clearProperty("valrirex.bcbchain.urls");
        }
    }

    @Test
    public void relativeTimesAndUtcStampsDoNotDependOnTheHostZone() {
        TimeZone zone = TimeZone.getDefault();
        TimeZone.setDefault(TimeZone.getTimeZone("Asia/Kolkata"));
        try {
            // 3 hours and 150 s ago; the 150 s rounds down to 2 mins.
            Instant then = Instant.now().minusSeconds(3 * 3600 + 150);
            assertEquals("3 hrs 2 mins ago", RelativeDateFormat.time_before(Date.from(then)));
            // The same instant is written with the Z, +05:30 and +08:00 offsets and with 9 or 3
            // fraction digits, and each must read back as the same relative time.
            String[][] stamps = {{"Z", "yyyy-MM-dd'T'HH:mm:ss.SSSSSSSSS'Z'"}, {"+05:30", "yyyy-MM-dd'T'HH:mm:ss.SSSxxx"}, {"+08:00", "yyyy-MM-dd'T'HH:mm:ss.SSSSSSSSSxxx"}};
            for (String[] stamp : stamps) {
                String text = DateTimeFormatter.ofPattern(stamp[1]).format(then.atOffset(ZoneOffset.of(stamp[0])));
                assertEquals(text, "3 hrs 2 mins ago", DateUtil.compatibleTime(text));
            }
            // transferUTC prints UTC whatever the default zone: 15:04:05Z gives 03:04:05 PM.
            assertEquals("Jan-31-2019 03:04:05 PM +UTC", DateUtil.transferUTC(Date.from(Instant.parse("2019-01-31T15:04:05Z"))));
        } finally {
            TimeZone.setDefault(zone);
        }
    }

    @Test
    public void samplePrintingMainsRun() {
        assertEquals("2", printed(() -> Sha3Util.main(new String[0])).trim());
        String dates = printed(() -> {
            try {
                DateUtil.main(new String[0]);
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        });
        assertTrue(dates.startsWith("2019-03-03 00:00:00\n"));
        assertTrue(dates.endsWith("1111111111111\n"));
        // Only checked to run without throwing.
        RelativeDateFormat.main(new String[0]);
    }
}
