/*
 * Starts and stops the scheduled inventory export when the framework calls the bundle lifecycle
 * hooks. On start it does nothing unless the STARTUP switch is on. When it is on, it reloads and
 * validates the export configuration, opens the JMS link, and schedules a timer that sends the
 * export request at the configured start time and period. On stop it cancels that timer and closes
 * the JMS link.
 */
package com.huawei.imanager.u2000.nbi.mtosi.invexport;

import com.huawei.imanager.u2000.nbi.domain.common.framework.NBIFrameBundleActivator;
import com.huawei.imanager.u2000.nbi.domain.common.log.LogFactory;
import com.huawei.imanager.u2000.nbi.domain.common.log.Logger;
import com.huawei.imanager.u2000.nbi.mtosi.invexport.manager.InvExportConfigManager;
import com.huawei.imanager.u2000.nbi.mtosi.invexport.manager.JmsProductor;
import com.huawei.imanager.u2000.nbi.mtosi.invexport.manager.TimerHandler;

/**
 * The activator of the inventory export bundle.
 */
public class Activator extends NBIFrameBundleActivator{
    private static final Logger LOGGER = LogFactory.getLogger(Activator.class);

    /**
     * Holds the timer only while STARTUP is on; otherwise it stays null and bundleStop skips it.
     */
    private TimerHandler timerHandler;
    
    @Override
    public void bundleStart() throws Exception
    {
        if(LOGGER.isDebugEnabled()){
            LOGGER.debug("xml_invexport_bundle: bundleStart() -- Begin");
        }
        if (!InvExportConfigManager.getInstance().isStartup()) {
            LOGGER.info("The STARUP switch is off, it will not run the inventory export task");
        }
        else {
            //读取配置
            InvExportConfigManager.getInstance().reload();
            
            if (LOGGER.isInfoEnabled()) {
                LOGGER.info("Start the inventory export bundle");
            }
            //建立jms的连接，便于发消息
            JmsProductor.init();
            // This runs after reload() so the start time and period have already been validated. A
            // ParamParseException from reload() or from this constructor ends bundleStart before
            // any timer exists.
            timerHandler = new TimerHandler(InvExportConfigManager.getInstance().getStartTime(),InvExportConfigManager.getInstance().getExportPeriod());
            timerHandler.schedule();
        }
        if(LOGGER.isDebugEnabled()){
            LOGGER.debug("xml_invexport_bundle: bundleStart() -- End");
        }
    }

    /*
     *  Method to stop the bundle.
     */
    @Override
    public void bundleStop() throws Exception
    {
        if (LOGGER.isInfoEnabled()) {
            LOGGER.info("Stop the inventory export bundle.");
        }
        // 停止定时任务
        if (null != timerHandler) {
            // The timer is cancelled before the JMS link closes, so no task is left sending on a
            // closed session. JmsProductor.close() runs even when STARTUP was off, and its own
            // null checks make that call do nothing.
            timerHandler.stop();
        }
        // 关闭jms连接
        JmsProductor.close();
        if(LOGGER.isDebugEnabled()){
            LOGGER.debug("xml_invexport_bundle: bundleStop() -- End");
        }
    }
}
