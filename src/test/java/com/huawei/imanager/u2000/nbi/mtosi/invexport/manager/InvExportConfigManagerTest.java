package com.huawei.imanager.u2000.nbi.mtosi.invexport.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import com.huawei.imanager.u2000.nbi.mtosi.common.exception.ParamParseException;
import com.huawei.imanager.u2000.nbi.mtosi.common.exception.XMLAgentRuntimeException;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The test of the config rules, through InvExportConfigManager as the bundle calls it.
 */
public class InvExportConfigManagerTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @After
    public void tearDown() {
        System.clearProperty("nbi.conf.dir");
    }

    @Test
    public void reloadChecksTheConf() throws Exception {
        // The manager is a singleton shared by the tests; each writeConf points nbi.conf.dir at a
        // new folder, and reload reads it again.
        InvExportConfigManager manager = InvExportConfigManager.getInstance();
        String request = shippedRequest();
        writeConf(request);
        // The shipped conf must load without error; each case below breaks one thing in it.
        manager.reload();
        // The empty value overrides the shipped FTP_USER.
        writeConf(request, "FTP_USER=");
        assertThrows(ParamParseException.class, manager::reload);
        // A request with no ${FTP_INFO} placeholder is refused.
        writeConf(request.replace("${FTP_INFO}", ""));
        assertThrows(ParamParseException.class, manager::reload);
        writeConf(request.replace("${SECURITY_INFO}", ""));
        assertThrows(ParamParseException.class, manager::reload);
        // Hours run 00 to 23, so 24:00:00 is refused.
        writeConf(request, "STARTTIME=24:00:00");
        assertThrows(ParamParseException.class, manager::reload);
        writeConf(request, "EXPORT_PERIOD=daily");
        // A period that is neither a time nor a number ends in NumberFormatException, not
        // ParamParseException.
        assertThrows(NumberFormatException.class, manager::reload);
        writeConf("");
        // An empty request file ends in a runtime exception, not ParamParseException.
        assertThrows(XMLAgentRuntimeException.class, manager::reload);
    }

    @Test
    public void exportPeriodReadsTimeOrHours() throws Exception {
        // No reload comes first: the period is read from the conf as it stands.
        writeConf(shippedRequest(), "EXPORT_PERIOD=01:02:03");
        // 1 h 2 min 3 s = 3600 + 120 + 3 = 3723 s = 3,723,000 ms.
        assertEquals(3723000L, InvExportConfigManager.getInstance().getExportPeriod());
        writeConf(shippedRequest(), "EXPORT_PERIOD=2");
        // A bare number counts hours: 2 × 3,600,000 = 7,200,000 ms.
        assertEquals(7200000L, InvExportConfigManager.getInstance().getExportPeriod());
    }

    @Test
    public void getRequestFillsTheHeader() throws Exception {
        InvExportConfigManager manager = InvExportConfigManager.getInstance();
        writeConf(shippedRequest(), "FTP_TYPE=sftp", "FTP_USER=u", "FTP_PWD=p", "FTP_HOST_IP=127.0.0.1:22",
                "FTP_UPLOAD_DIR=/inv", "FILEPREFIX=Inv", "FILE_DATE_FORMAT=yyyyMMdd", "BULKSIZE=7",
                "SECURITY_USER=admin", "SECURITY_PWD=secret");
        manager.reload();
        String request = manager.getRequest();
        String location = MessageUtil.getReqHeaderValue(request, "fileLocationURI");
        assertTrue(location, location.matches("sftp://u:p@127\\.0\\.0\\.1:22/inv/Inv_\\d{8}"));
        assertEquals("7", MessageUtil.getReqHeaderValue(request, "requestedBatchSize"));
        assertEquals("admin:secret", MessageUtil.getReqHeaderValue(request, "security"));

        // A batch size already in the request wins over BULKSIZE.
        writeConf(shippedRequest().replace("<v1:requestedBatchSize>", "<v1:requestedBatchSize>5"), "BULKSIZE=7");
        manager.reload();
        assertEquals("5", MessageUtil.getReqHeaderValue(manager.getRequest(), "requestedBatchSize"));
    }

    private static String shippedRequest() throws IOException {
        return Files.readString(Paths.get("conf", "xml_export_request.xml"));
    }

    /**
     * Writes a conf directory: the request, and the shipped config items with the given ones after them.
     */
    private void writeConf(String request, String... items) throws IOException {
        Path dir = folder.getRoot().toPath();
        Files.writeString(dir.resolve("xml_export_request.xml"), request);
        // The shipped items go first and the given ones after, so a given item overrides a shipped
        // one.
        List<String> lines = new ArrayList<String>(Files.readAllLines(Paths.get("conf", "invexport.properties")));
        lines.addAll(Arrays.asList(items));
        Files.write(dir.resolve("invexport.properties"), lines, StandardCharsets.UTF_8);
        System.setProperty("nbi.conf.dir", dir.toString());
    }
}
