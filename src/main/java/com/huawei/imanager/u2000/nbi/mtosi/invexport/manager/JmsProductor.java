/*
 * Keeps one static JMS connection, session and producer for the inventory retrieval request queue,
 * plus a listener on the result queue. init() looks up JMSManager in the bundle context and builds
 * these objects. It starts the connection only after the listener is attached. send() stamps each
 * request with a time-based correlation ID, records it in MessageManager, and sets the result
 * queue as reply-to. The listener removes the ID when a reply carrying it arrives, so any leftover
 * IDs mark requests still without an answer. A null session is the shared signal that the link
 * must be rebuilt; send() then calls close() and init() before sending.
 */
package com.huawei.imanager.u2000.nbi.mtosi.invexport.manager;

import com.huawei.imanager.nbi.soap.framework.jms.JMSManager;
import com.huawei.imanager.u2000.nbi.domain.common.framework.NBIFrameBundleActivator;
import com.huawei.imanager.u2000.nbi.domain.common.framework.NBIFrameException;
import com.huawei.imanager.u2000.nbi.domain.common.log.LogFactory;
import com.huawei.imanager.u2000.nbi.domain.common.log.Logger;
import com.huawei.imanager.u2000.nbi.mtosi.common.exception.ParamParseException;

import java.util.ArrayList;
import java.util.List;

import javax.jms.Connection;
import javax.jms.ConnectionFactory;
import javax.jms.DeliveryMode;
import javax.jms.Destination;
import javax.jms.JMSException;
import javax.jms.Message;
import javax.jms.MessageConsumer;
import javax.jms.MessageListener;
import javax.jms.MessageProducer;
import javax.jms.Queue;
import javax.jms.Session;
import javax.jms.TextMessage;

/**
 * The class to sending and recieving inventory export JMS message .
 * 
 */
public final class JmsProductor
{
    private static final Logger LOGGER = LogFactory.getLogger(JmsProductor.class);
    
    private static final String DESTINATION_NAME = "InventoryRetrievalQueue";
    
    private static final String INV_RETRIEVAL_RESULT_QUEUE = "InventoryRetrievalResultQueue";

    private static Connection connection;

    private static Session session;
    
    private static Queue resultQueue;
    
    private static MessageProducer sender ; 
    
    private JmsProductor(){
    }

    /**
     * 初始化连接
     */
    public static void init() throws ParamParseException{
        if(LOGGER.isDebugEnabled()){
            LOGGER.debug("init() - begin");
        }

        ConnectionFactory factory = null;
        // Every field is cleared first, so an early return or a failure leaves session null and
        // the next send() rebuilds the link.
        connection = null;
        resultQueue = null;
        Destination dest = null;
        session = null;
        sender = null;
        
        try {
        	
            List<Object> serviceList = NBIFrameBundleActivator.retrieveFromBundleContext(JMSManager.class, null);
            // Only the first service found is used. If it is missing or not a JMSManager, init
            // returns without error and sending is skipped until a later retry succeeds.
            if (null == serviceList || serviceList.isEmpty() || !(serviceList.get(0) instanceof JMSManager)) {
                LOGGER.warn("JMSManager is null");
                return;
            }
            JMSManager jmsManager = (JMSManager) serviceList.get(0);            
            factory = jmsManager.getJMSConnectionFactory();
            if( factory == null )
            {
                LOGGER.warn("getJMSConnectionFactory is null");
                return;
            }
            
            connection = factory.createConnection();
            // The session is non-transacted with AUTO_ACKNOWLEDGE, so each reply is acknowledged
            // as soon as the listener returns.
            session = connection.createSession(false, Session.AUTO_ACKNOWLEDGE);
            dest = session.createQueue(DESTINATION_NAME);
            sender = session.createProducer(dest);
            resultQueue = session.createQueue(INV_RETRIEVAL_RESULT_QUEUE);
            // setListener() needs session and resultQueue already set, so it must come after both
            // are created.
            setListener();
            
            // JMS delivers nothing to the listener until the connection is started, so starting it
            // last ensures the consumer exists before replies flow.
            connection.start();
            
        } catch (NBIFrameException | JMSException e) {
            LOGGER.error(e.getMessage(),e);
            // Only session is cleared here. send() tests session alone to decide whether to
            // reconnect.
            session = null;
        }

        
        
        if (LOGGER.isDebugEnabled()) {
            LOGGER.debug("send() - End");
        }    
    }
    
    private static void setListener() throws JMSException{
        MessageConsumer resultReceiver = session.createConsumer(resultQueue);
        resultReceiver.setMessageListener( new MessageListener(){
            public void onMessage(Message msg){
                // Replies that are not text messages are dropped without touching the pending-ID
                // list.
                if(!(msg instanceof TextMessage)) {
                    return;
                }
                TextMessage textMsg = (TextMessage)msg;
                String strText = "";
                  try {
                      if (LOGGER.isInfoEnabled()) {
                          LOGGER.info("Resonse Correclation ID : " + msg.getJMSCorrelationID());
                      }
                      // The ID is removed before the text is read, so a reply whose body cannot be
                      // read still counts as answered.
                      MessageManager.getInstance().remove(msg.getJMSCorrelationID());
                      
                      strText = textMsg.getText();
                  } catch (JMSException e) {
                      LOGGER.error(e.getMessage(),e);
                }
                if (LOGGER.isInfoEnabled()) {
                    LOGGER.info("Response Text: " + strText);
                }
            }
        });
    }
    
    /**
     * 发送消息
     * @param strMsg the request text to send
     * @throws ParamParseException 
     */
    public static void send(String strMsg) throws ParamParseException
    {
        if (LOGGER.isDebugEnabled()) {
            LOGGER.debug("send() - start");
        }

        // A non-empty list means an earlier request's reply has not arrived yet. This only logs an
        // error; the new request is still sent.
        if (!MessageManager.getInstance().isEmpty()) {
            LOGGER.error("There is a lack of response for last request message; The List is  " + MessageManager.getInstance().print()); 
        }
        // Allows two attempts: each JMSException rebuilds the link and retries once more before
        // giving up without rethrowing.
        int retry = 2;
        //给容错机制
        while (retry > 0) {
            try {
                if ( null == session )
                {
                    close();
                    init();
                }
                // If reconnection still leaves session null, nothing is sent and the loop ends at
                // the break below.
                if ( null != session ) {
                    TextMessage message = session.createTextMessage();
                    
                    //set correlation-id
                    String correlationID = DateUtil.getFormatDate("yyyyMMdd_HHmmss_SSS");
                    // The ID is the current time with milliseconds, prefixed by "_" by
                    // getFormatDate, for example "_" + "yyyyMMdd_HHmmss_SSS".
                    message.setJMSCorrelationID(correlationID);
                    // The ID is recorded before sending, so the listener can match a reply however
                    // quickly it comes back.
                    MessageManager.getInstance().record(correlationID);
                    //set reply to
                    message.setJMSReplyTo(resultQueue);
                    message.setText(strMsg);
                    // The message is non-persistent, with the default priority and a time-to-live
                    // from configuration (30,000 ms by default). Under JMS rules it expires if it
                    // is not consumed within that time.
                    sender.send(message, DeliveryMode.NON_PERSISTENT, Message.DEFAULT_PRIORITY, 
                            InvExportConfigManager.getInstance().getJmsMsgLiveTime());
                    message = null;
                }
                break;
            } catch (JMSException e1) {
                LOGGER.error("send message failed.", e1);
                close();
                init();
                retry = retry-1;
            }
        }     
        if(LOGGER.isDebugEnabled()){
            LOGGER.debug("send() - end");
        }
    }

    /**
     *  close the connection
     */
    public static void close()
    {
        // The session is closed before the connection, and an error on either is only logged, so
        // the connection is still closed. The fields are not cleared here; init() resets them.
        if( session != null )
        {
            try{
                LOGGER.info("session.close()");
                session.close();
            }
            catch (JMSException e)
            {
                LOGGER.error(e.getMessage(),e);
            }
            
        }
               
        if( connection != null )
        {
            try{
                LOGGER.info("connection.close()");
                connection.close();
            }
            catch (JMSException e)
            {
                LOGGER.error(e.getMessage(),e);
            }
        }
    }

    
    
    /**
     * The pending correlation IDs are touched by the timer thread in send() and by the JMS
     * delivery thread in the listener, so each method is synchronized on the single instance.
     */
    private static final class MessageManager{
        private static MessageManager instance = new MessageManager();
        private final List<String> messageList = new ArrayList<String>();
        
        private static MessageManager getInstance(){
            return instance;
        }
        
        private synchronized void record(final String correlationID){
            messageList.add(correlationID);
        }
        
        private synchronized boolean remove(final String correlationID){
            return messageList.remove(correlationID);
        }
        
        public synchronized boolean isEmpty(){
            return messageList.isEmpty();
        }
        
        /**
         * Builds the list of pending IDs; for example, "a" and "b" give "{ a; b;  }".
         */
        private synchronized String print(){
            String retString = "{ ";
            
            for(String str : messageList){
                retString = retString.concat(str);
                retString = retString.concat("; ");
            }
            
            return retString + " }";
        }
    }
}
