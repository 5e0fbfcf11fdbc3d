/*
 * Runs the inventory export on a repeating schedule. The constructor parses an "HH:mm:ss" start
 * time, rejecting any other format, and keeps the period in milliseconds. schedule() works out the
 * next time the clock reaches that start time and starts a daemon Timer running ExportTask from
 * then on, spaced by the period. Each run builds the current request from InvExportConfigManager
 * and hands it to JmsProductor.send(). stop() cancels both the task and the timer.
 */
package com.huawei.imanager.u2000.nbi.mtosi.invexport.manager;

import com.huawei.imanager.u2000.nbi.domain.common.log.LogFactory;
import com.huawei.imanager.u2000.nbi.domain.common.log.Logger;
import com.huawei.imanager.u2000.nbi.mtosi.common.exception.ParamParseException;

import java.util.Calendar;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 定时器，开定时任务
 *
 */
public class TimerHandler { 
    private static final Logger LOGGER = LogFactory.getLogger(TimerHandler.class);
    
    private int iHour;
    private int iMinute;
    private int iSecond;
    
    /**
     * Period in milliseconds. java.util.Timer rejects a value of zero or less with
     * IllegalArgumentException when schedule() runs.
     */
    private final long cyc;
    private Timer timer;
    private TimerTask task;
            
    /**
     * The string is checked with DateUtil.isValidTime before parsing, so parseTime() always
     * receives three colon-separated numbers.
     */
    public TimerHandler(final String timeFormat, final long cycle) throws ParamParseException{
        if(DateUtil.isValidTime(timeFormat)){
            this.parseTime(timeFormat);
        }
        else{
            throw new ParamParseException("The format of the input string " + timeFormat + " don't match  HH:mm:ss.");
        }
        cyc = cycle;
    }
    
    /** The Period Task.
     *   */
    private static class ExportTask extends TimerTask {
        @Override
        public void run() {
            if (LOGGER.isInfoEnabled()) {
                LOGGER.info("Send jms messge to MQ Server. One Task exporting inventory turns on.");
            }
            
            try {
                JmsProductor.send(InvExportConfigManager.getInstance().getRequest());
            } catch ( Exception e) {
                // Catching every exception keeps the Timer thread alive; an exception escaping
                // run() would end the Timer and all later runs.
                LOGGER.error(e.getMessage(),e);
            }
        }
    }
    
    /** 解析时间字符串，获得需要设定的时间.
     * @param timeFormat time string to parse
     */
    private void parseTime(final String timeFormat){
        String[] timeNum = timeFormat.split(":");
        iHour       = Integer.parseInt(timeNum[DateUtil.HOUR_INDEX]);
        iMinute     = Integer.parseInt(timeNum[DateUtil.MINUTE_INDEX]);
        iSecond     = Integer.parseInt(timeNum[DateUtil.SECOND_INDEX]);
    }
    
    /** 根据已经设定的时间，计算定时任务的起始时间.
     * @return
     * Date*/
    private Date getStartTime() {   
        if(LOGGER.isDebugEnabled()){
            LOGGER.debug("getStartTime()- start");
        }
        
        //根据设定的启动时刻，构建一个设定日期
        Calendar settingCalendar = Calendar.getInstance();
        // Milliseconds are left at the current value, so the start time can fall up to a second
        // past the exact configured second.
        settingCalendar.set(Calendar.HOUR_OF_DAY,iHour);
        settingCalendar.set(Calendar.MINUTE,iMinute);
        settingCalendar.set(Calendar.SECOND, iSecond);
        
        //构建一个当前日期
        Calendar curCalendar = Calendar.getInstance();
        
        //比较两个日期
        if (settingCalendar.after(curCalendar))
        {
            return settingCalendar.getTime();
        }
        else
        {
            //加一天
            settingCalendar.add(Calendar.DAY_OF_YEAR, 1);
            // A time equal to or before now moves to the next day. For example, a start of
            // "02:00:00" at 10:15 schedules tomorrow at 02:00.
            return settingCalendar.getTime();
        }
    }

    /**
     * 定时调用
     */
    public void schedule(){
        //创建定时器
        timer = new Timer(true);
        // The Timer thread is a daemon, so it does not keep the JVM running on its own.
        task = new ExportTask();
        
        // 循环定时任务
        Date date = getStartTime();
        // This three-argument schedule uses fixed delay: each run is timed from when the previous
        // one actually ran, so late runs shift later runs.
        timer.schedule(task, date,cyc);
        
        if (LOGGER.isInfoEnabled()) {
            LOGGER.info("The timer is starting. The start time : " 
                    + date + ". The period (millisecond): " + cyc);
        }
    }
    
    /**
     * 停止定时任务.
     */
    public void stop(){
        if (LOGGER.isInfoEnabled()) {
            LOGGER.info("Stop the timer.");
        }
        // Fields are nulled after cancelling, so a second stop() finds nothing to cancel.
        if (null != task) {
            task.cancel();
            task = null;
        }
        
        if (null != timer) {
            timer.cancel();
            timer = null;
        }
    }
}
