/*
 * Tests the bundle's export job end to end by starting Activator in one Felix framework shared by
 * the whole class. Each test gets a copy of the conf files in a temporary folder, with properties
 * that put the first export two seconds ahead and then one every second. The test stands in for
 * the retrieval service: it takes requests from InventoryRetrievalQueue and replies on their
 * reply-to queue only when it chooses. A handler collects JmsProductor's log messages into logs,
 * which logged polls. setUp must point nbi.conf.dir at the folder before the activator starts, and
 * tearDown undoes each of those steps.
 */
package com.huawei.imanager.u2000.nbi.mtosi.invexport;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.huawei.imanager.nbi.soap.framework.jms.JMSManager;
import com.huawei.imanager.u2000.nbi.domain.common.framework.NBIFrameHost;
import com.huawei.imanager.u2000.nbi.mtosi.invexport.manager.JmsProductor;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.LocalTime;
import java.time.format.DateTimeFormatter;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.logging.Handler;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import javax.jms.Connection;
import javax.jms.Message;
import javax.jms.MessageConsumer;
import javax.jms.Queue;
import javax.jms.Session;
import javax.jms.TextMessage;

import org.apache.felix.framework.Felix;
import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The test of the bundle's jobs, through Activator started in the host's OSGi framework.
 */
public class ActivatorTest {
    /**
     * Matched as a substring of a log message, so a check can also require the request's
     * correlation ID in the same message.
     */
    private static final String LACK = "There is a lack of response for last request message";

    // held here, since java.util.logging keeps its loggers only weakly
    private static final Logger JMS_LOG = Logger.getLogger(JmsProductor.class.getName());

    /**
     * Started once for the class, so every test's activator runs in the same bundle context and
     * its JMSManager service.
     */
    private static Felix felix;

    /**
     * Each test gets a new folder, which is deleted after the test.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * Records can be added from other threads while logged iterates; this list's iterators work on
     * a snapshot, so iterating never throws ConcurrentModificationException.
     */
    private final List<String> logs = new CopyOnWriteArrayList<String>();

    /**
     * Keeps only the message text, with no level or thrown exception; flush and close have nothing
     * buffered to act on.
     */
    private final Handler handler = new Handler() {
        @Override
        public void publish(LogRecord record) {
            logs.add(record.getMessage());
        }

        @Override
        public void flush() {
        }

        @Override
        public void close() {
        }
    };

    private final Activator activator = new Activator();

    private Connection connection;

    private Session session;

    private MessageConsumer requests;

    @BeforeClass
    public static void startFramework() throws Exception {
        felix = NBIFrameHost.startFramework();
    }

    @AfterClass
    public static void stopFramework() throws Exception {
        felix.stop();
        felix.waitForStop(0);
    }

    @Before
    public void setUp() throws Exception {
        // the first export two seconds ahead, then one every second
        Path dir = folder.getRoot().toPath();
        // The request template is copied unchanged, and only the properties file gets the two
        // schedule lines added.
        Files.copy(Paths.get("conf", "xml_export_request.xml"), dir.resolve("xml_export_request.xml"));
        // LocalTime wraps past midnight, so at 23:59:59 this gives 00:00:01, while at 10:15:58 it
        // gives 10:16:00.
        String startTime = LocalTime.now().plusSeconds(2).format(DateTimeFormatter.ofPattern("HH:mm:ss"));
        // Properties.load keeps the last value of a repeated key, so these added lines win over
        // any STARTTIME or EXPORT_PERIOD already in the copied file.
        Files.writeString(dir.resolve("invexport.properties"), Files.readString(Paths.get("conf", "invexport.properties"))
                + "STARTTIME=" + startTime + "\nEXPORT_PERIOD=00:00:01\n");
        // FileUtil reads this property at each call, so it must be set before the activator reads
        // its config.
        System.setProperty("nbi.conf.dir", dir.toString());
        JMS_LOG.addHandler(handler);

        connection = new JMSManager().getJMSConnectionFactory().createConnection();
        session = connection.createSession(false, Session.AUTO_ACKNOWLEDGE);
        requests = session.createConsumer(session.createQueue("InventoryRetrievalQueue"));
        // A JMS connection delivers no messages until it is started, and receive would then just
        // time out with null.
        connection.start();
        activator.start(felix.getBundleContext());
    }

    @After
    public void tearDown() throws Exception {
        activator.stop(felix.getBundleContext());
        connection.close();
        JMS_LOG.removeHandler(handler);
        System.clearProperty("nbi.conf.dir");
    }

    @Test
    public void sendsTheRequestUntilStopped() throws Exception {
        // Ten seconds leaves room around the first export, which is due about two seconds after
        // setUp.
        TextMessage request = (TextMessage) requests.receive(10000);
        assertNotNull(request);
        assertTrue(request.getText(), request.getText().contains("<v1:security>nbiadmin:nbiadminpwd</v1:security>"));
        assertTrue(request.getText(), request.getText().contains("<v1:fileLocationURI>ftp://nbiuser:nbipwd@"));
        assertNotNull(request.getJMSCorrelationID());
        // answer sends to this reply-to queue and copies this correlation ID.
        assertEquals("InventoryRetrievalResultQueue", ((Queue) request.getJMSReplyTo()).getQueueName());
        answer(request);
        // The answer's text carries the correlation ID, so the log line proves that this exact
        // reply was read.
        assertTrue(logs.toString(), logged(5000, "Response Text: answer to " + request.getJMSCorrelationID()));

        activator.stop(felix.getBundleContext());
        // Two and a half seconds covers more than two one-second periods, so a job still scheduled
        // would show up here.
        assertNull(requests.receive(2500));
    }

    @Test
    public void reportsTheRequestsLackingAnAnswer() throws Exception {
        Message first = requests.receive(10000);
        Message second = requests.receive(5000);
        // With a wait of 0, logged checks once; the warning about the first request must already
        // be logged by the time the second request arrives.
        assertTrue(logs.toString(), logged(0, LACK, first.getJMSCorrelationID()));

        answer(first);
        answer(second);
        logs.clear();
        // After both requests are answered and the old logs are dropped, the next export must not
        // bring the warning back.
        assertNotNull(requests.receive(5000));
        assertFalse(logs.toString(), logged(0, LACK));
    }

    @Test
    public void sendsAgainAfterTheConnectionIsLost() throws Exception {
        // stopping the bundle closes the connection under the productor
        activator.stop(felix.getBundleContext());
        // drop the requests left on the queue
        while (requests.receive(500) != null) {
            continue;
        }
        JmsProductor.send("request");
        TextMessage request = (TextMessage) requests.receive(5000);
        assertNotNull(request);
        // The text arrives exactly as given, so send adds nothing to it.
        assertEquals("request", request.getText());
    }

    private void answer(Message request) throws Exception {
        // Putting the ID in the text lets a log check match this particular answer.
        TextMessage answer = session.createTextMessage("answer to " + request.getJMSCorrelationID());
        answer.setJMSCorrelationID(request.getJMSCorrelationID());
        session.createProducer(request.getJMSReplyTo()).send(answer);
    }

    /**
     * Whether a log message of JmsProductor holds all the parts, waiting for it up to the given time.
     */
    private boolean logged(long waitMillis, String... parts) throws InterruptedException {
        // With waitMillis 0 the deadline is already reached, so the do-while makes exactly one
        // pass, after a 50 ms sleep.
        long deadline = System.currentTimeMillis() + waitMillis;
        do {
            for (String log : logs) {
                // With no parts, allMatch is true, so any collected log matches, while an empty
                // log list still gives false.
                if (Arrays.stream(parts).allMatch(log::contains)) {
                    return true;
                }
            }
            Thread.sleep(50);
        } while (System.currentTimeMillis() < deadline);
        return false;
    }
}
