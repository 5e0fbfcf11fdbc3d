/*
 * Stand-in for the NBI framework's JMS manager service: the JMS server is an embedded,
 * non-persistent Apache ActiveMQ broker, which the first connection starts.
 */
package com.huawei.imanager.nbi.soap.framework.jms;

import javax.jms.ConnectionFactory;

import org.apache.activemq.ActiveMQConnectionFactory;

/**
 * The manager of the JMS connections.
 */
public class JMSManager {
    public ConnectionFactory getJMSConnectionFactory() {
        return new ActiveMQConnectionFactory("vm://localhost?broker.persistent=false");
    }
}
