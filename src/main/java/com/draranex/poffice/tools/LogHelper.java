/*
 * Writes timestamped log lines to per-account files under external storage, or under a fixed root
 * path when storage is not mounted, and also echoes each line to logcat. The typed entry points
 * (logDebug, logInfo, logCrash) format a line and pass it to writeLog, which drops it unless an
 * account is registered and that type's switch in the "log_config" preferences is on. logEncrypted
 * goes through writeAppLog, which checks no switch. Both writers append to one file and move to
 * numbered overflow files once it passes 500 KB. parseControlCommand turns dial-style command
 * strings into switch changes, which getLogStatusText and isUploadLogEnabled read back.
 */
package com.draranex.poffice.tools;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;

import com.draranex.poffice.tools.registration.Encryptor;
import com.draranex.poffice.tools.registration.RegistrationInfo;
import com.draranex.poffice.tools.registration.RegistrationManager;
import com.draranex.poffice.tools.statistics.ZipUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Timer;

public class LogHelper {

    private Context context;

    /**
     * Lazily created singleton; the Context given on the first getInstance call is kept for the
     * life of the process, and the contexts passed on later calls are ignored.
     */
    private static LogHelper instance = null;
    private Timer timer;
    private Map<String, Integer> logCounts;
    private static String logRootPath = "/sdcard/Yuantel_Estation/log/";
    private static String crashLogName = "crash_log";
    private static String appLogName = "yuantel_estation_log";
    private static String debugLogName = "debug_log";
    private static String infoLogName = "info_log";
    private static String netLogName = "net_log";
    private static String errorLogName = "error_log";


    private static String crashSwitchKey = "crash";
    private static String defaultSwitchKey = "default";
    private static String debugSwitchKey = "debug";
    private static String infoSwitchKey = "info";
    private static String netSwitchKey = "net";
    private static String errorSwitchKey = "error";
    private static String uploadSwitchKey = "upload";

    private static String prefsName = "log_config";
    private static String statisticsLogName = "statistics_log";
    private static int maxCacheDays = 120;
    private boolean enabled = false;

    /**
     * parseControlCommand only accepts commands strictly longer than this many characters.
     */
    private static int controlCommandMinLength = 20;

    public enum LOG_TYPE {
        DEFAULT,
        CRASH,
        ERROR,
        DEBUG,
        INFO,
        NET,
        UPLOAD
    }

    public static LogHelper getInstance(Context context) {
        if (instance == null) {
            instance = new LogHelper(context);
        }
        return instance;
    }

    private LogHelper(Context context) {
        this.context = context;
        timer = new Timer();
        logCounts = new HashMap<String, Integer>();
    }

    public enum NET_CONTROL {
        UNKOWN,
        CALL_ROLL,
        DATA_CLEAR,
        DATA_LOCK,
        LOG_UPLOAD,
        LOG_ERROR,
        LOG_WORK
    }

    public enum DATA_CONTROL {
        UNKOWN,
        CALL_LOG,
        MSG,
        ACCOUNT,
        ALL
    }

    public enum LOG_CONTROL {
        CRASH,
        ERR,
        ON,
        OFF,
        QUERY,
        UPLOAD
    }

    //写入app日志，可选加密
    public void logEncrypted(String logInfo, boolean isEncrypted) {
        // This path goes to writeAppLog, so it is written even when every log switch is off and no
        // registration exists.
        if (isEncrypted) {
            String crypInfo = Encryptor.encrypt(logInfo);
            writeAppLog(crypInfo + "\n");
        } else {
            writeAppLog(logInfo + "\n");
        }
    }

    public void logDebug(String tag, String logInfo) {
        Date now = new Date(System.currentTimeMillis());
        // "HH" gives hours 0–23, so times just after midnight print with hour 00.
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        // A finished line looks like "yyyy-MM-dd HH:mm:ss>>>>>>>>> <DEBUG><tag>message" and ends
        // with a newline.
        String fmtDate = " <DEBUG><" + tag + ">" + logInfo;
        writeLog(formatter.format(now) + ">>>>>>>>>" + fmtDate + "\n", LOG_TYPE.DEBUG);
    }

    public void logInfo(String tag, String logInfo) {
        Date now = new Date(System.currentTimeMillis());
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        String fmtDate = " <INFO><" + tag + ">" + logInfo;
        writeLog(formatter.format(now) + ">>>>>>>>>" + fmtDate + "\n", LOG_TYPE.INFO);
    }

    /**
     * ex must be non-null, because its message, class and stack trace are all read.
     */
    public void logCrash(String tag, String logInfo, Throwable ex) {
        Date now = new Date(System.currentTimeMillis());
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        StringBuilder sb = new StringBuilder();
        // The header holds the localized message and the exception class, each in square brackets,
        // before the stack frames.
        String error = "[" + ex.getLocalizedMessage() + "][" + ex.getClass() + "]";
        sb.append(error);
        // Each stack frame goes on its own line after a CRLF, so a trace with three frames adds
        // three lines after the header.
        for (int i = 0; i < ex.getStackTrace().length; i++) {
            String elem = "\r\n" + ex.getStackTrace()[i].toString();
            sb.append(elem);
        }
        String fmtDate = " <CRASH><" + tag + ">" + logInfo + ":" + sb.toString();
        writeLog(formatter.format(now) + ">>>>>>>>>" + fmtDate + "\n", LOG_TYPE.CRASH);
    }

    /**
     * The line always reaches logcat first; the file write that follows needs both a registered
     * account id and the switch for logType to be on.
     */
    private void writeLog(String logInfo, LOG_TYPE logType) {
        Log.i("LogHelper", logInfo);
        RegistrationInfo rgInfo = RegistrationManager.getRegistrationInfo(context);

        if (rgInfo == null || TextUtils.isEmpty(rgInfo.getAccountId())) {
            return;
        }

        String accountID = rgInfo.getAccountId();
        // Switches default to false, so a type that setLogEnabled has never turned on is never
        // written to the file.
        if (!isLogEnabled(logType)) {
            Log.i("LogHelper", "logSwitch is off");
            return;
        }
        // Every type writes to the same file name; the LOG_TYPE value only selects which switch is
        // checked.
        String logName = appLogName;
        try {
            String path = "";
            String logPath = getLogDirectory(accountID);
            path = logPath + logName;
            File file = new File(path + ".log");
            String realPath = path + ".log";
            // fileSize comes from FileInputStream.available(); above 500 * 1024 = 512000 bytes the
            // write moves to the first numbered file that still has room.
            if (file.exists()) {
                FileInputStream fis = new FileInputStream(file);
                long fileSize = fis.available();
                fis.close();
                if (fileSize > 500 * 1024) {
                    realPath = findAvailableLogFile(path);
                }
            }
            // realPath is null when findAvailableLogFile hit an I/O error; the line is then
            // dropped without notice.
            if (realPath != null) {
                FileOutputStream fos = new FileOutputStream(realPath, true);
                try {
                    fos.write(logInfo.getBytes());
                } finally {
                    fos.close();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * 查找大小未超过上限的编号log文件
     */
    private String findAvailableLogFile(String pattern) {
        // For a base path P it tries P(1).log, P(2).log and so on, and returns the first one that
        // is missing or at most 512000 bytes. For example, if P(1).log is full and P(2).log does
        // not exist, the result is P(2).log.
        String realFile = null;
        int val = 1;
        while (val > 0) {
            String candidate = pattern + "(" + val + ")";
            File currentFile = new File(candidate + ".log");
            if (!currentFile.exists()) {
                realFile = candidate + ".log";
                break;
            } else {
                try {
                    FileInputStream fis = new FileInputStream(currentFile);
                    long fileSize = fis.available();
                    fis.close();
                    if (fileSize > 500 * 1024) {
                        val++;
                    } else {
                        realFile = candidate + ".log";
                        break;
                    }

                } catch (FileNotFoundException e) {
                    break;
                } catch (IOException e) {
                    break;
                }
            }
        }
        return realFile;
    }

    /**
     * Returns an empty string when no account is registered; otherwise it returns the account
     * directory, which it also creates.
     */
    public String getCurrentLogDirectory() {
        RegistrationInfo rgInfo = RegistrationManager.getRegistrationInfo(context);
        String logDir = "";
        if (rgInfo != null && !TextUtils.isEmpty(rgInfo.getAccountId())) {
            logDir = getLogDirectory(rgInfo.getAccountId());
        }
        return logDir;
    }

    /**
     * key becomes a subdirectory name, and the returned path always ends with "/" so a file name
     * can be appended to it directly.
     */
    private String getLogDirectory(String key) {
        String logPath = "";
        // With storage mounted, the path is built from the external storage directory; otherwise
        // the fixed logRootPath is used.
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            logPath = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + "/Yuantel_Estation/log/" + key + "/";
        } else {
            logPath = logRootPath + key + "/";
        }
        File file = new File(logPath);
        // The result of mkdirs is not checked; a failed create only shows later as an exception
        // when the file is opened.
        if (!file.exists()) {
            file.mkdirs();
        }
        Log.d(getClass().getSimpleName(), "------------getAppRootCacheDir-------------");
        return logPath;
    }

    /**
     * Each type maps to one boolean key in the private "log_config" preferences.
     */
    public void setLogEnabled(LOG_TYPE logType, boolean flag) {
        SharedPreferences preferences = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        switch (logType) {
            case ERROR:
                editor.putBoolean(errorSwitchKey, flag);
                break;
            case INFO:
                editor.putBoolean(infoSwitchKey, flag);
                break;
            case CRASH:
                editor.putBoolean(crashSwitchKey, flag);
                break;
            case DEBUG:
                editor.putBoolean(debugSwitchKey, flag);
                break;
            case NET:
                editor.putBoolean(netSwitchKey, flag);
                break;
            case DEFAULT:
                editor.putBoolean(defaultSwitchKey, flag);
                break;
            case UPLOAD:
                editor.putBoolean(uploadSwitchKey, flag);
                break;
        }

        // commit writes synchronously, so a following isLogEnabled call already sees the new
        // value.
        editor.commit();
    }

    private boolean isLogEnabled(LOG_TYPE logType) {
        SharedPreferences preferences = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
        boolean flag = false;
        switch (logType) {
            case ERROR:
                flag = preferences.getBoolean(errorSwitchKey, false);
                break;
            case INFO:
                flag = preferences.getBoolean(infoSwitchKey, false);
                break;
            case CRASH:
                flag = preferences.getBoolean(crashSwitchKey, false);
                break;
            case DEBUG:
                flag = preferences.getBoolean(debugSwitchKey, false);
                break;
            case NET:
                flag = preferences.getBoolean(netSwitchKey, false);
                break;
            case DEFAULT:
                flag = preferences.getBoolean(defaultSwitchKey, false);
                break;
            case UPLOAD:
                flag = preferences.getBoolean(uploadSwitchKey, false);
                break;
        }
        return flag;
    }

    /**
     * Returns ERR unless the command is longer than 20 characters, starts with "**#" and ends with
     * the fixed suffix.
     */
    public LOG_CONTROL parseControlCommand(String controlCommand) {
        LOG_CONTROL control = LOG_CONTROL.ERR;
        if (controlCommand.length() > controlCommandMinLength && controlCommand.startsWith("**#") && controlCommand.endsWith("123456+20140801#")) {
            // The "**#" prefix is dropped and the rest is split on "*". At least three fields are
            // needed, and the second must split on "+" into at least two parts.
            String command = controlCommand.substring(3);
            String[] cmds = command.split("\\*");
            if (cmds.length >= 3) {
                String[] value = cmds[1].split("\\+");
                if (value.length >= 2) {
                    // The first field chooses the action: 10 is ON, 20 is OFF, 30 is QUERY and 40
                    // is UPLOAD. Any other value keeps ERR and changes nothing.
                    if ("10".equals(cmds[0])) {
                        control = LOG_CONTROL.ON;
                    } else if ("20".equals(cmds[0])) {
                        control = LOG_CONTROL.OFF;
                    } else if ("30".equals(cmds[0])) {
                        control = LOG_CONTROL.QUERY;
                    } else if ("40".equals(cmds[0])) {
                        control = LOG_CONTROL.UPLOAD;
                    }
                    // Only ON and OFF change switches; QUERY and UPLOAD are just returned for the
                    // caller to act on.
                    switch (control) {
                        case ON:
                            // value[0] chooses the type. For example, fields "10" and "30+x"
                            // switch INFO on and return ON. "00" covers error, net, info, debug
                            // and crash but not upload or default, and an unrecognised code
                            // returns ON with nothing changed.
                            if ("00".equals(value[0])) {
                                setLogEnabled(LOG_TYPE.ERROR, true);
                                setLogEnabled(LOG_TYPE.NET, true);
                                setLogEnabled(LOG_TYPE.INFO, true);
                                setLogEnabled(LOG_TYPE.DEBUG, true);
                                setLogEnabled(LOG_TYPE.CRASH, true);
                            } else if ("10".equals(value[0])) {
                                setLogEnabled(LOG_TYPE.ERROR, true);
                            } else if ("20".equals(value[0])) {
                                setLogEnabled(LOG_TYPE.NET, true);
                            } else if ("30".equals(value[0])) {
                                setLogEnabled(LOG_TYPE.INFO, true);
                            } else if ("40".equals(value[0])) {
                                setLogEnabled(LOG_TYPE.DEBUG, true);
                            } else if ("50".equals(value[0])) {
                                setLogEnabled(LOG_TYPE.CRASH, true);
                            } else if ("60".equals(value[0])) {
                                setLogEnabled(LOG_TYPE.UPLOAD, true);
                            }
                            break;
                        case OFF:
                            if ("00".equals(value[0])) {
                                setLogEnabled(LOG_TYPE.ERROR, false);
                                setLogEnabled(LOG_TYPE.NET, false);
                                setLogEnabled(LOG_TYPE.INFO, false);
                                setLogEnabled(LOG_TYPE.DEBUG, false);
                                setLogEnabled(LOG_TYPE.CRASH, false);
                            } else if ("10".equals(value[0])) {
                                setLogEnabled(LOG_TYPE.ERROR, false);
                            } else if ("20".equals(value[0])) {
                                setLogEnabled(LOG_TYPE.NET, false);
                            } else if ("30".equals(value[0])) {
                                setLogEnabled(LOG_TYPE.INFO, false);
                            } else if ("40".equals(value[0])) {
                                setLogEnabled(LOG_TYPE.DEBUG, false);
                            } else if ("50".equals(value[0])) {
                                setLogEnabled(LOG_TYPE.CRASH, false);
                            } else if ("60".equals(value[0])) {
                                setLogEnabled(LOG_TYPE.UPLOAD, false);
                            }
                            break;
                    }
                }
            }
        }
        return control;


    }

    /**
     * Same layout as getLogDirectory but always with the "app" subdirectory, which is shared by
     * every account.
     */
    private String getAppLogDirectory() {
        String logPath = "";
        String key = "app";
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            logPath = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + "/Yuantel_Estation/log/" + key + "/";
        } else {
            logPath = logRootPath + key + "/";
        }
        File file = new File(logPath);
        if (!file.exists()) {
            file.mkdirs();
        }
        return logPath;
    }

    public String getAppLogDirectory2() {
        return getAppLogDirectory();
    }

    /**
     * Unlike writeLog, this checks no switch and no registration; the file is named after the
     * AccountInfo account id and uses the same 500 KB rollover.
     */
    private void writeAppLog(String logInfo) {
        Log.i("LogHelper", logInfo);
        com.draranex.poffice.tools.account.AccountInfo cu = new com.draranex.poffice.tools.account.AccountInfo(context);
        String accountID = cu.getAccountId();
        String logName = accountID;
        try {
            String path = "";
            String logPath = getAppLogDirectory();
            path = logPath + logName;
            File file = new File(path + ".log");
            String realPath = path + ".log";
            if (file.exists()) {
                FileInputStream fis = new FileInputStream(file);
                long fileSize = fis.available();
                fis.close();
                if (fileSize > 500 * 1024) {
                    realPath = findAvailableLogFile(path);
                }
            }
            if (realPath != null) {
                FileOutputStream fos = new FileOutputStream(realPath, true);
                try {
                    fos.write(logInfo.getBytes());
                } finally {
                    fos.close();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The archive is written next to the source as "<absolute path>.zip". key is passed unchanged
     * to ZipUtil.zip.
     */
    public String zipLogFile(File sourceFile, String key) {
        String targetPath = "";
        targetPath = sourceFile.getAbsolutePath() + ".zip";
        File targetFile = new File(targetPath);
        try {
            ZipUtil.zip(sourceFile, targetFile, key);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            // Any exception makes the method return an empty string, so callers should check for
            // "" before using the result.
            targetPath = "";
        } catch (Exception e) {
            targetPath = "";
        }
        return targetPath;
    }

    /**
     * Builds one ON or OFF line for each of six switches; the DEFAULT switch is not reported.
     */
    public String getLogStatusText() {
        String status = "";
        status += "Log开关状态:\n";
        status += "\tCrash Log:\t " + (isLogEnabled(LOG_TYPE.CRASH) ? "ON \n" : "OFF \n");
        status += "\tError Log:\t " + (isLogEnabled(LOG_TYPE.ERROR) ? "ON \n" : "OFF \n");
        status += "\tNet Log:\t " + (isLogEnabled(LOG_TYPE.NET) ? "ON \n" : "OFF \n");
        status += "\tInfo Log:\t " + (isLogEnabled(LOG_TYPE.INFO) ? "ON \n" : "OFF \n");
        status += "\tDebug Log:\t " + (isLogEnabled(LOG_TYPE.DEBUG) ? "ON \n" : "OFF \n");
        status += "\tUpload Log:\t " + (isLogEnabled(LOG_TYPE.UPLOAD) ? "ON \n" : "OFF \n");
        return status;
    }

    public boolean isUploadLogEnabled() {
        return isLogEnabled(LOG_TYPE.UPLOAD);
    }

    /**
     * 用户行为日志上传
     */
    public void uploadUserBehaviorLog() {
        System.out.println(">>>>>>>>>> Start >>>>>>>>>>>>");
        System.out.println("User behavior data upload");
        // The intent names only an action and is limited to this app's package, so the service is
        // resolved inside this app.
        Intent serviceIntent = new Intent();
        serviceIntent.setAction("com.draranex.pocketoffice.action.USERLOGUPLOAD");
        serviceIntent.setPackage(context.getPackageName());
        context.startService(serviceIntent);
        // This line prints as soon as startService returns, before the service has done any work.
        System.out.println("User behavior data is uploaded successfully！");
        System.out.println(">>>>>>>>>>  End  >>>>>>>>>>>>");
    }

}
