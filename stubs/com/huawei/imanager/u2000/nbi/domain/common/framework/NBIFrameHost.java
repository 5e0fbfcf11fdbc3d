/*
 * Stand-in for the NBI framework's host: it starts an embedded Apache Felix framework, registers
 * the JMSManager service in its bundle context, stands in for the inventory retrieval service by
 * answering each request, and starts and stops the bundle's Activator.
 */
package com.huawei.imanager.u2000.nbi.domain.common.framework;

import com.huawei.imanager.nbi.soap.framework.jms.JMSManager;
import com.huawei.imanager.u2000.nbi.domain.common.log.LogFactory;
import com.huawei.imanager.u2000.nbi.domain.common.log.Logger;
import com.huawei.imanager.u2000.nbi.mtosi.invexport.Activator;

import java.util.HashMap;
import java.util.Map;

import javax.jms.Connection;
import javax.jms.JMSException;
import javax.jms.MessageProducer;
import javax.jms.Session;
import javax.jms.TextMessage;

import org.apache.felix.framework.Felix;
import org.osgi.framework.BundleContext;
import org.osgi.framework.BundleException;
import org.osgi.framework.Constants;

/**
 * The host of the NBI framework.
 */
public final class NBIFrameHost {
    private static final Logger LOGGER = LogFactory.getLogger(NBIFrameHost.class);

    private NBIFrameHost() {
    }

    /**
     * To start the OSGi framework with the JMSManager service registered in its bundle context.
     *
     * @return the started framework
     * @throws BundleException when the framework can't start
     */
    public static Felix startFramework() throws BundleException {
        Map<String, String> config = new HashMap<String, String>();
        config.put(Constants.FRAMEWORK_STORAGE, "target/felix-cache");
        config.put(Constants.FRAMEWORK_STORAGE_CLEAN, Constants.FRAMEWORK_STORAGE_CLEAN_ONFIRSTINIT);
        Felix felix = new Felix(config);
        felix.start();
        felix.getBundleContext().registerService(JMSManager.class.getName(), new JMSManager(), null);
        return felix;
    }

    /**
     * Starts the bundle, and stops it on Enter or at the end of the input.
     *
     * @param args not used
     * @throws Exception Exception
     */
    public static void main(String[] args) throws Exception {
        Felix felix = startFramework();
        BundleContext context = felix.getBundleContext();

        // the inventory retrieval service: answers each request on its reply queue
        Connection connection = new JMSManager().getJMSConnectionFactory().createConnection();
        Session session = connection.createSession(false, Session.AUTO_ACKNOWLEDGE);
        MessageProducer replier = session.createProducer(null);
        session.createConsumer(session.createQueue("InventoryRetrievalQueue")).setMessageListener(request -> {
            try {
                TextMessage answer = session.createTextMessage("getInventoryResponse: the export is accepted");
                answer.setJMSCorrelationID(request.getJMSCorrelationID());
                replier.send(request.getJMSReplyTo(), answer);
            } catch (JMSException e) {
                LOGGER.error(e.getMessage(), e);
            }
        });
        connection.start();

        Activator activator = new Activator();
        activator.start(context);
        LOGGER.info("The NBI framework is running. Press Enter to stop it.");
        int input;
        do {
            input = System.in.read();
        } while (input != -1 && input != '\n');

        activator.stop(context);
        connection.close();
        felix.stop();
        felix.waitForStop(0);
    }
}
