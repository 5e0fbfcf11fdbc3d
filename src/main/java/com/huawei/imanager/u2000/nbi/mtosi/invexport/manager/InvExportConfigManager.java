/*
 * Provides the single shared holder of the inventory export settings. The settings come from
 * DatabaseConfigItemMgr, and the XML request template comes from a configuration file. reload()
 * must run first: it reads the template into requestMessage and then validates the FTP fields, the
 * template placeholders, STARTTIME and EXPORT_PERIOD, throwing on the first problem. After that,
 * each call to getRequest() builds a fresh request from the stored template. It fills in the FTP
 * location with a time-stamped file name, a batch size when the template lacks one, and the
 * security credentials. The same instance is read by the timer and the JMS sender.
 */
package com.huawei.imanager.u2000.nbi.mtosi.invexport.manager;

import com.huawei.imanager.u2000.nbi.domain.common.config.DatabaseConfigItemMgr;
import com.huawei.imanager.u2000.nbi.domain.common.log.LogFactory;
import com.huawei.imanager.u2000.nbi.domain.common.log.Logger;
import com.huawei.imanager.u2000.nbi.domain.common.util.FileUtil;
import com.huawei.imanager.u2000.nbi.domain.common.util.StringUtil;
import com.huawei.imanager.u2000.nbi.mtosi.common.exception.ParamParseException;
import com.huawei.imanager.u2000.nbi.mtosi.common.exception.XMLAgentRuntimeException;
import com.huawei.imanager.u2000.nbi.mtosi.common.util.SecurityUtil;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.Normalizer;

import org.apache.commons.io.LineIterator;

/**
 * This class is responsible to get the value of configuration from the property file.
 * 
 */
public final class InvExportConfigManager {
    private static final Logger LOGGER = LogFactory.getLogger(InvExportConfigManager.class);

    //xml的数据请求文件
    private static final String EXPORT_INVENTORY_REQUEST = "xml_export_request.xml";

    // 是否开机启动盘点导出
    private static final String STARTUP = "STARTUP";
    // 每批次最大导出数量
    private static final String BULKSIZE = "BULKSIZE";
    // FTP开始盘点导出的时刻
    private static final String STARTTIME = "STARTTIME";
    
    // FTP盘点导出周期
    private static final String EXPORT_PERIOD = "EXPORT_PERIOD";
    // FTP文件名前缀
    private static final String FILEPREFIX = "FILEPREFIX";
    // FTP文件名包含日期格式
    private static final String FILE_DATE_FORMAT = "FILE_DATE_FORMAT";
    // FTP用户名
    private static final String FTP_USER = "FTP_USER";
    // FTP密码
    private static final String FTP_PWD = "FTP_PWD";
    // FTP服务器IP:PORT
    private static final String FTP_HOST_IP = "FTP_HOST_IP";
    // FTP服务器中传输子目录
    private static final String FTP_UPLOAD_DIR = "FTP_UPLOAD_DIR";
    // FTP类型，FTP/SFTP
    private static final String FTP_TYPE = "FTP_TYPE";
    // NMS用户名
    private static final String SECURITY_USER = "SECURITY_USER";
    // NMS密码
    private static final String SECURITY_PWD = "SECURITY_PWD";
    
    /**
     * Literal placeholder that must appear in the template exactly as written, or validation
     * rejects the request.
     */
    private static final String FILE_LOCATION_URL = "<v1:fileLocationURI>${FTP_INFO}</v1:fileLocationURI>";
    private static final String SECURITY_NMS = "<v1:security>${SECURITY_INFO}</v1:security>";
    /**
     * The batch-size value is filled in only when the template leaves this label without a value.
     */
    private static final String BATCH_SIZE_HEAD_LABEL = "requestedBatchSize";
 
    private static final long ONE_MINUTE=(1000 * 60);
    private static final long ONE_SECOND=1000;
    //default Jms lived time is 30 seconds
    private static final int DEFAULT_JMS_MSG_LIVE_TIME=30;

    /**
     * getInstance() does not read this field; it returns the holder's instance.
     */
    private static InvExportConfigManager instance;

    /**
     * Stays empty until reload() reads the template. isInvalidReq() rewrites it in NFKC form, so
     * it holds the normalized text after validation.
     */
    private String requestMessage = "";

    /**
     * Instances the InvExportConfigManager.
     *
     * @return InvExportConfigManager
     * @throws ParamParseException ParamParseException
     */
    public static InvExportConfigManager getInstance() throws ParamParseException {
        // The holder class is loaded on the first call, and JVM class initialisation creates
        // exactly one instance, even when threads race.
        return InstanceHolder.INSTANCE;
    }

    /**
     * To reload the configuration.
     *
     * @throws ParamParseException ParamParseException
     */
    public void reload() throws ParamParseException {
        initRequest();
        validate();
    }

    /**
     * To initialize the request message.
     */
    private void initRequest() {
        if (LOGGER.isDebugEnabled()) {
            LOGGER.debug("initRequest() - Begin");
        }
        // A null buffer means the file was not found. requestMessage then keeps its previous
        // value; on first load that is "", which validate() then rejects because the placeholders
        // are missing.
        StringBuffer retbuf = getReqMsg();
        if (retbuf == null) {
            return;
        }

        this.requestMessage = retbuf.toString();

        // A file that exists but contains only whitespace is treated as fatal and stops reload()
        // with a runtime exception.
        if ("".equals(this.requestMessage.trim())) {
            String strMsg = "The content of the config file " + EXPORT_INVENTORY_REQUEST + " is void.";
            LOGGER.error(strMsg);
            throw new XMLAgentRuntimeException(strMsg);
        }

        if (LOGGER.isDebugEnabled()) {
            LOGGER.debug("The Request Text : " + requestMessage);
        }
    }

    /**
     * To retrieve the request message from the config file.
     *
     * @return StringBuffer
     */
    private StringBuffer getReqMsg() {
        BufferedReader reader = null;
        StringBuffer retbuf = new StringBuffer();
        LineIterator lineItr = null;
        File file = null;

        try {
            file = FileUtil.getConfFile(EXPORT_INVENTORY_REQUEST);
            if (null == file) {
                LOGGER.error("Can't find the xml export inventory request file:" + EXPORT_INVENTORY_REQUEST);
                return null;
            }

            // The file is decoded as UTF-8 whatever the platform default charset is.
            reader = new BufferedReader(new InputStreamReader(Files.newInputStream(Paths.get(file.getCanonicalPath())), "UTF-8"));
            lineItr = new LineIterator(reader);

            while (lineItr.hasNext()) {
                // Each line is trimmed and appended with no separator, so indentation and line
                // breaks disappear. A placeholder split across lines still joins into one run of
                // text.
                retbuf.append(lineItr.next().trim());
            }
            // These closes run again in finally; closing a second time is harmless there, and any
            // IOException is only logged.
            reader.close();
            lineItr.close();
        } catch (FileNotFoundException e) {
            String errorMsg = "Can't find the xml export inventory request file:" + EXPORT_INVENTORY_REQUEST;
            LOGGER.error(errorMsg);
            throw new XMLAgentRuntimeException(errorMsg);
        } catch (IOException e) {
            String errMsg = "Fail to read xml export inventory  request file: " + EXPORT_INVENTORY_REQUEST;
            LOGGER.error(errMsg, e);
            throw new XMLAgentRuntimeException(errMsg, e);
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e1) {
                    LOGGER.error("", e1); // $NON-NLS-1$
                }
            }

            if (null != lineItr) {
                try {
                    lineItr.close();
                } catch (IOException e) {
                    LOGGER.error("InvExportConfigManager fail to close LineIterator", e);
                }
            }
        }
        return retbuf;
    }

    /**
     * To get the request message.
     *
     * @return String
     */
    public String getRequest() {
        String retMessage = requestMessage;
        String ftpURLHeadLabel = "fileLocationURI";
        String securityHeadLabel = "security";

        // The location is the FTP path, then the prefix, then "_" and the current time in
        // FILE_DATE_FORMAT. The default is "yyyyMMdd_HHmmss", so each run gets a distinct
        // second-resolution name.
        String value = this.getFTPPATH() + this.getFILEPREFIX() + DateUtil.getFormatDate(this.getFileDateFormat());
        retMessage = MessageUtil.replaceReqHeaderValue(retMessage, ftpURLHeadLabel, value);
        value = null;

        // 批量下载每次下载的最大数量
        String bulkSize = MessageUtil.getReqHeaderValue(requestMessage, BATCH_SIZE_HEAD_LABEL);
        // The lookup reads the unmodified template, not retMessage, so a batch size written in the
        // file always takes precedence over BULKSIZE.
        if (null == bulkSize || "".equals(bulkSize)) {
            if (null != retMessage) {
                bulkSize = getBULKSIZE();
                retMessage = MessageUtil.replaceReqHeaderValue(retMessage, BATCH_SIZE_HEAD_LABEL, bulkSize);
            }
        }

        String security = getSecurity();
        if (null != retMessage) {
            retMessage = MessageUtil.replaceReqHeaderValue(retMessage, securityHeadLabel, security);
        }
        security = null;

        return retMessage;
    }

    /**
     * To validate the configuration.
     *
     * @throws ParamParseException ParamParseException
     */
    private void validate() throws ParamParseException {
        // Checks run in a fixed order, and the first failure throws, so later fields go unchecked.
        if (isInvalidFTP()) {
            String strMessage = "The ftp info of URL is invalid. ";
            LOGGER.error(strMessage);
            throw new ParamParseException(strMessage);
        }

        if (isInvalidReq()) {
            // 请求头数据非法
            String strMessage = "The ftp info of fileLocationURI is invalid. ";
            LOGGER.error(strMessage);
            throw new ParamParseException(strMessage);
        }

        // When STARTTIME is unset, getStartTime() returns "00:00:00", which passes this check.
        if (!DateUtil.isValidTime(getStartTime())) {
            // 时间格式非法
            String strMessage = "The format of " + STARTTIME + " is invalid. " + "The input string : " + getStartTime();
            LOGGER.error(strMessage);
            throw new ParamParseException(strMessage);
        }
        
        // getExportPeriod() is called only to see whether it parses. A NumberFormatException is
        // logged with the raw value and rethrown unchanged.
        try{
        	getExportPeriod();
        }
        catch (NumberFormatException e) {
            LOGGER.error("Number format exception as "+EXPORT_PERIOD+" is not digital.The input string : " + DatabaseConfigItemMgr.getInstance().getProperty(EXPORT_PERIOD));
            throw e;
        }

    }

    /**
     * To get the time to start.
     *
     * @return String
     */
    public String getStartTime() {
        return getPropValue(STARTTIME, "00:00:00");
    }

    /**
     * To get the task execution cycle period
     *
     * @return long
     */
    public long getExportPeriod() {
        // Two formats are accepted: an "HH:mm:ss" string, or a bare whole number of hours. For
        // example, "01:30:00" gives 3,600,000 + 1,800,000 + 0 = 5,400,000 ms, while "2" fails the
        // time pattern and gives 2 × 3,600,000 = 7,200,000 ms.
        String strPeriod = DatabaseConfigItemMgr.getInstance().getProperty(EXPORT_PERIOD);
        if(DateUtil.isValidTime(strPeriod)){
        	String[] timeNum = strPeriod.split(":");
        	long hour = DateUtil.getOneHourInMillis() * Integer.parseInt(timeNum[DateUtil.HOUR_INDEX]);
        	long minute = ONE_MINUTE * Integer.parseInt(timeNum[DateUtil.MINUTE_INDEX]);
        	long second = ONE_SECOND * Integer.parseInt(timeNum[DateUtil.SECOND_INDEX]);
        	return hour + minute + second;
        }
        else{
        	
            return DateUtil.getOneHourInMillis()*Integer.parseInt(strPeriod); 
        }        
    }

    /**
     * To get the file name prefix.
     *
     * @return String
     */
    private String getFILEPREFIX() {
        return getPropValue(FILEPREFIX, null);
    }

    /**
     * true:means ftpconfig parameter is invalid
     * @return boolean
     */
    private boolean isInvalidFTP() {
        // A missing password only logs a warning. The user, host, upload directory and type are
        // each required.
        String ftpPwd = this.getPropValue(FTP_PWD, "");
        if ("".equals(ftpPwd)) {
            LOGGER.warn(FTP_PWD + " is null");
        }

        return "".equals(getPropValue(FTP_USER, "")) ||
                "".equals(getPropValue( FTP_HOST_IP, "")) ||
                "".equals(getPropValue(FTP_UPLOAD_DIR, "")) ||
                "".equals(getPropValue(FTP_TYPE, ""));
    }

    /**
     * true:means parameter is invalid, otherwise,it is valid
     * @return boolean
     */
    private boolean isInvalidReq() {
        // Normalizing before the contains checks lets compatibility forms of the placeholder
        // characters match. The normalized text replaces the stored template.
        requestMessage = Normalizer.normalize(requestMessage, Normalizer.Form.NFKC);
        return !requestMessage.contains(FILE_LOCATION_URL) || !requestMessage.contains(SECURITY_NMS);
    }

    /**
     * To get the FTP path to upload.
     *
     * @return String
     */
    private String getFTPPATH() {
        StringBuilder sb = new StringBuilder();
        sb.append(getPropValue(FTP_TYPE, "")).append("://").append(getPropValue( FTP_USER, "")).append(':').
                append(this.getPropValue(FTP_PWD, "")).append('@').append(this.getPropValue(FTP_HOST_IP, "")).
                append(this.getPropValue( FTP_UPLOAD_DIR, ""));

        // The assembled string is passed through SecurityUtil.decryptFileLocation before it is
        // used.
        String ftp = SecurityUtil.decryptFileLocation(sb.toString());
        // A trailing '/' is ensured so the file prefix lands inside the directory rather than
        // being glued to its last name.
        if ('/' != ftp.charAt(ftp.length() - 1)) {
            ftp = ftp + "/";
        }
        return ftp;
    }

    /**
     * To get the max size of each batch.
     *
     * @return String
     */
    private String getBULKSIZE() {
        return getPropValue(BULKSIZE, "10");
    }

    /**
     * To get the security string.
     *
     * @return method to get security string
     */
    public String getSecurity() {
        StringBuilder strSecurity = new StringBuilder();
        // Joined as "user:password" and passed to SecurityUtil.decryptSecurity; the result goes
        // into the security header of each request.
        strSecurity.append(getPropValue(SECURITY_USER, "")).append(':').append(this.getPropValue(SECURITY_PWD, ""));

        return SecurityUtil.decryptSecurity(strSecurity.toString());
    }

    /**
     * To get the file date format.
     *
     * @return get the file date format
     */
    private String getFileDateFormat() {
        return getPropValue(FILE_DATE_FORMAT, "yyyyMMdd_HHmmss");
    }

    /**
     * To get the time that the JMS msg lived time.
     *
     * @return time
     */
    public long getJmsMsgLiveTime() {
        int liveTime = DatabaseConfigItemMgr.getInstance().getPropertyIntValue("JMS_MSG_LIVE_TIME");
        // Zero or negative values fall back to 30, so the default live time is 30 × 1000 = 30,000
        // ms.
        if (liveTime <= 0) {
            liveTime = DEFAULT_JMS_MSG_LIVE_TIME;
        }

        return liveTime * ONE_SECOND;
    }

    /**
     * to get property value by different key
     * @param propName key, is not null
     * @param defaultValue default value, can be null
     * @return value
     */
    private String getPropValue(String propName, String defaultValue) {
        // A value that StringUtil.isEmptyStr judges empty counts as unset, so the default is used
        // for it too.
        if (!StringUtil.isEmptyStr(DatabaseConfigItemMgr.getInstance().getProperty(propName))) {
            return DatabaseConfigItemMgr.getInstance().getProperty(propName);
        }

        return defaultValue;
    }

    /**
     * get the flag that indicate the task whether to execute at bundle start.
     *
     * @return true if the configured value is "on", otherwise false
     */
    public boolean isStartup() {
        String run = this.getPropValue(STARTUP, "off");
        // Only "on", in any letter case, enables the export; unset or any other value leaves it
        // off.
        return "on".equalsIgnoreCase(run);
    }

    /**
     * a class to handle with InvExportConfigManager's instance.
     */
    private static class InstanceHolder {
        private InstanceHolder() {
        }

        private static final InvExportConfigManager INSTANCE = new InvExportConfigManager();
    }
}
