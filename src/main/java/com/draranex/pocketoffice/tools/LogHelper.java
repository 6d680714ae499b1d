/*
 * Writes timestamped debug, info and crash lines into a per-account log file, and plain or
 * encrypted lines into a separate app log, all under a log tree on external storage or a fixed
 * fallback root. A typed write needs a registered account from RegistrationStore and an enabled
 * per-type switch in the log_config SharedPreferences. Those switches are set through
 * setLogSwitch, either directly or from the dial-style commands that parseControlCommand reads.
 * Once a file passes 500 KiB, writes move to numbered siblings chosen by rotateLogFile.
 */
package com.draranex.pocketoffice.tools;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;

import com.draranex.pocketoffice.tools.registration.RegistrationCrypto;
import com.draranex.pocketoffice.tools.registration.RegistrationInfo;
import com.draranex.pocketoffice.tools.registration.RegistrationStore;
import com.draranex.pocketoffice.tools.statistics.ZipUtils;
import com.draranex.pocketoffice.tools.upload.LogFileStore;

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

    /**
     * Created lazily by getInstance and kept for the life of the process, together with the
     * context from the first call.
     */
    private static LogHelper instance;
    private Timer logTimer;

    /**
     * Root used when external storage is not mounted; the account name, or app/, is appended to
     * it.
     */
    private static String logRootDir = "/sdcard/Yuantel_Estation/log/";

    /**
     * Preference keys in log_config, one for each LOG_TYPE, read by isLogEnabled and written by
     * setLogSwitch.
     */
    private static String crashKey = "crash";
    private static String defaultKey = "default";
    private static String debugKey = "debug";
    private static String infoKey = "info";
    private static String netKey = "net";
    private static String errorKey = "error";
    private static String uploadKey = "upload";

    private static String crashLogName = "crash_log";
    /**
     * Base name of the account log; every LOG_TYPE writes to this same file, so the type only
     * decides whether a line is written at all.
     */
    private static String logFilePrefix = "yuantel_estation_log";
    private static String debugLogName = "debug_log";
    private static String infoLogName = "info_log";
    private static String netLogName = "net_log";
    private static String errorLogName = "error_log";;
    private static String prefsName = "log_config";
    private static String statisticsLogName = "statistics_log";
    private static int maxLogAgeDays = 120;
    /**
     * parseControlCommand rejects commands of this length or shorter.
     */
    private static int minCommandLength = 20;
    private Map<String, Integer> logSwitches;
    private Context appContext;
    private boolean logEnabled = false;

    public static enum LOG_CONTROL {
        CRASH, ERR, ON, OFF, QUERY,UPLOAD
    }
    public static enum LOG_TYPE {
        DEFAULT, CRASH, ERROR, DEBUG, INFO,NET,UPLOAD
    }
    public static enum DATA_CONTROL {
        UNKOWN, CALL_LOG, MSG, ACCOUNT, ALL
    }
    public static enum NET_CONTROL {
        UNKOWN, CALL_ROLL, DATA_CLEAR, DATA_LOCK, LOG_UPLOAD, LOG_ERROR, LOG_WORK
    }

    private LogHelper(Context context){
        appContext = context;
        logTimer = new Timer();
        logSwitches = new HashMap<String, Integer>();
    }

    /**
     * Later calls return the existing instance and ignore their context argument.
     */
    public static LogHelper getInstance(Context context){
        if(instance == null) instance = new LogHelper(context);
        return instance;
    }
    
    /**
     * Drops the line when no account is registered or the switch for logType is off; otherwise
     * appends it to <account dir>/<prefix>.log, or to a rotated sibling once that file exceeds 500
     * KiB.
     */
    private void writeLogFile(String logString, LOG_TYPE logType){
    	Log.i("LogHelper", logString);
        RegistrationInfo info = RegistrationStore.loadRegistration(appContext);
        if(info == null || TextUtils.isEmpty(info.getAccount())){
            return;
        }
        String account = info.getAccount();
        FileOutputStream out;

        //判断logType 控制开关是否打开
        if (!isLogEnabled(logType)) {
        	Log.i("LogHelper", "logSwitch is off");
            return;
        }

        String localFile = logFilePrefix;

        try {
        	String targetFile = null;
        	localFile = getLogDirectory(account) + localFile;
            File f = new File(localFile+".log");
            if (f.exists()) {
                FileInputStream fin;
				try {
					fin = new FileInputStream(f);
					// available() on a freshly opened FileInputStream gives the bytes left to
					// read, which here is the whole file length.
					long fileSize = fin.available();
	                fin.close();

	                // 500 * 1024 = 512000 bytes; above that, rotateLogFile picks the next numbered
	                // file that still has room.
	                if (fileSize > 500 * 1024) {
	                	targetFile  = rotateLogFile(localFile);
	                } else {
	                    targetFile = localFile+".log";
	                }
				} catch (FileNotFoundException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
                
            }else{
            	targetFile = localFile+".log";
            }
            
            if(targetFile != null){
            	// The true flag opens the file for appending so earlier lines are kept, and the
            	// finally block closes the stream even when write throws.
            	out = new FileOutputStream(targetFile, true);
            	try {
            		out.write(logString.getBytes());
            	} finally {
            		out.close();
            	}
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    /**
     * Every switch defaults to false, so a type writes nothing until it has been turned on.
     */
    private boolean isLogEnabled(LOG_TYPE logType){
    	boolean logSwitch = false;
        SharedPreferences activitySettings = appContext.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
        switch(logType){
	    	case DEFAULT:
	    		logSwitch = activitySettings.getBoolean(defaultKey, false);
	    		break;
	    	case DEBUG:
	    		logSwitch = activitySettings.getBoolean(debugKey, false);
	    		break;
	    	case INFO:
	    		logSwitch = activitySettings.getBoolean(infoKey, false);
	    		break;
	    	case NET:
	    		logSwitch = activitySettings.getBoolean(netKey, false);
	    		break;
	    	case ERROR:
	    		logSwitch = activitySettings.getBoolean(errorKey, false);
	    		break;
	    	case CRASH:
	    		logSwitch = activitySettings.getBoolean(crashKey, false);
	    		break;
	    	case UPLOAD:
	    		logSwitch = activitySettings.getBoolean(uploadKey, false);
	    		break;
	    	default:
	    		break;
    	}
        return logSwitch;
    }
    
    private String getLogDirectory(String account){
        String cachePath = "";
        // When external storage is mounted, the directory is built under its root; mkdirs below
        // creates it on first use, and its result is not checked.
        if (android.os.Environment.MEDIA_MOUNTED.equals(android.os.Environment.getExternalStorageState())) {
            cachePath = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator +"/Yuantel_Estation/log/"+account+"/";
        } else {
            cachePath = logRootDir + account + "/";
        }
        File file = new File(cachePath);
        if(!file.exists()){
            file.mkdirs();
        }
        Log.d(getClass().getSimpleName(), "------------getAppRootCacheDir-------------");
        return cachePath;
    }
    
    /**
     * Probes <base>(1).log, <base>(2).log and so on, and returns the first one that is missing or
     * at most 500 KiB. For example, if (1) holds 600 KB and (2) does not exist, the result is
     * <base>(2).log. Returns null when reading a size fails, and the caller then skips the write.
     */
    private String rotateLogFile(String logFile){
    	String targetFile = null;
        boolean fileNotExist = true;
        int rotateIndex = 1;
        String baseFile = logFile;
        while (fileNotExist) {
        	logFile = baseFile + "("+rotateIndex+")";
            File f = new File(logFile+".log");
            if (!f.exists()) {
                fileNotExist = false;
                targetFile = logFile+".log";
                break;
            } else {
                FileInputStream fin;
				try {
					fin = new FileInputStream(f);
					long fileSize = fin.available();
	                fin.close();

	                if (fileSize > 500 * 1024) {
	                	rotateIndex ++;
	                } else {
	                    fileNotExist = false;
	                    targetFile = logFile+".log";
	                }
				} catch (FileNotFoundException e) {
					break;
				} catch (IOException e) {
					break;
				}
                
            }
        }
        return targetFile;
    }
    
    /**
     * Unlike writeLogFile, this checks no account or switch. The file name is whatever
     * LogFileStore.getDateString() returns, and the same 500 KiB rotation applies inside the app
     * directory.
     */
    private void writeAppLog(String logString){
    	Log.i("LogHelper", logString);
        FileOutputStream out;

        String localFile = new LogFileStore(appContext).getDateString();

        try {
        	String targetFile = null;
        	localFile = getAppLogDirectory() + localFile;
            File f = new File(localFile+".log");
            if (f.exists()) {
                FileInputStream fin;
				try {
					fin = new FileInputStream(f);
					long fileSize = fin.available();
	                fin.close();

	                if (fileSize > 500 * 1024) {
	                	targetFile  = rotateLogFile(localFile);
	                } else {
	                    targetFile = localFile+".log";
	                }
				} catch (FileNotFoundException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
                
            }else{
            	targetFile = localFile+".log";
            }
            
            if(targetFile != null){
            	out = new FileOutputStream(targetFile, true);
            	try {
            		out.write(logString.getBytes());
            	} finally {
            		out.close();
            	}
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    private String getAppLogDirectory(){
        String cachePath = "";
        if (android.os.Environment.MEDIA_MOUNTED.equals(android.os.Environment.getExternalStorageState())) {
            cachePath = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator +"/Yuantel_Estation/log/"+"app/";
        } else {
            cachePath = logRootDir + "app/";
        }
        File file = new File(cachePath);
        if(!file.exists()){
            file.mkdirs();
        }
        return cachePath;
    }

    /**
     * Accepts only strings longer than minCommandLength that start with **# and end in the fixed
     * suffix. After the prefix, the body must split on '*' into at least three fields, and the
     * second field must split on '+' into at least two. The first field picks the action: 10 ON,
     * 20 OFF, 30 QUERY, 40 UPLOAD; anything else leaves ERR. For example, **#10*40+1* followed by
     * the suffix gives the fields 10, 40+1 and the suffix, so the result is ON and DEBUG is
     * switched on.
     */
    public LOG_CONTROL parseControlCommand(String command){
    	LOG_CONTROL lc = LOG_CONTROL.ERR;

        if(!(command.length() > minCommandLength && command.startsWith("**#") && command.endsWith("123456+20140801#"))) return lc;

        String commandValue = command.substring(3);
        String[] values = commandValue.split("\\*");
        if(values.length < 3) return lc;
        String[] logValues = values[1].split("\\+");
        if(logValues.length < 2) return lc;
        if ("10".equals(values[0])) {
            lc = LOG_CONTROL.ON;
        } else if ("20".equals(values[0])) {
            lc = LOG_CONTROL.OFF;
        } else if ("30".equals(values[0])) {
            lc = LOG_CONTROL.QUERY;
        } else if ("40".equals(values[0])) {
        	lc = LOG_CONTROL.UPLOAD;
        }

        // Only ON and OFF change switches, keyed on the first '+' part. 00 covers ERROR, NET,
        // INFO, DEBUG and CRASH but not UPLOAD, and 10 to 60 pick ERROR, NET, INFO, DEBUG, CRASH
        // and UPLOAD in turn. Any other code changes nothing. QUERY and UPLOAD are only returned
        // for the caller to act on.
        switch(lc){
            case ON:
                if("00".equals(logValues[0])){
                    setLogSwitch(LOG_TYPE.ERROR, true);
                    setLogSwitch(LOG_TYPE.NET, true);
                    setLogSwitch(LOG_TYPE.INFO, true);
                    setLogSwitch(LOG_TYPE.DEBUG, true);
                    setLogSwitch(LOG_TYPE.CRASH, true);
                } else if("10".equals(logValues[0])){
                    setLogSwitch(LOG_TYPE.ERROR, true);
                } else if("20".equals(logValues[0])){
                    setLogSwitch(LOG_TYPE.NET, true);
                }else if("30".equals(logValues[0])){
                    setLogSwitch(LOG_TYPE.INFO, true);
                }else if("40".equals(logValues[0])){
                    setLogSwitch(LOG_TYPE.DEBUG, true);
                }else if("50".equals(logValues[0])){
                    setLogSwitch(LOG_TYPE.CRASH, true);
                }else if("60".equals(logValues[0])){
                    setLogSwitch(LOG_TYPE.UPLOAD, true);
                }
                break;
            case OFF:
                if("00".equals(logValues[0])){
                    setLogSwitch(LOG_TYPE.ERROR, false);
                    setLogSwitch(LOG_TYPE.NET, false);
                    setLogSwitch(LOG_TYPE.INFO, false);
                    setLogSwitch(LOG_TYPE.DEBUG, false);
                    setLogSwitch(LOG_TYPE.CRASH, false);
                } else if("10".equals(logValues[0])){
                    setLogSwitch(LOG_TYPE.ERROR, false);
                } else if("20".equals(logValues[0])){
                    setLogSwitch(LOG_TYPE.NET, false);
                }else if("30".equals(logValues[0])){
                    setLogSwitch(LOG_TYPE.INFO, false);
                }else if("40".equals(logValues[0])){
                    setLogSwitch(LOG_TYPE.DEBUG, false);
                }else if("50".equals(logValues[0])){
                    setLogSwitch(LOG_TYPE.CRASH, false);
                }else if("60".equals(logValues[0])){
                    setLogSwitch(LOG_TYPE.UPLOAD, false);
                }
                break;
            case QUERY:
            	
                break;
            default:
                break;
        }
        return lc;
    }
    
    public String getAppLogPath(){
    	return getAppLogDirectory();
    }
    
    /**
     * Writes a sibling <logFile path>.zip through ZipUtils.zipFile and returns its path, or ""
     * when any exception is thrown.
     */
    public String zipLogFile(File logFile, String baseDir){
    	String zipFileName = logFile.getAbsolutePath() + ".zip";
    	File zipFile = new File(zipFileName);
    	try {
			ZipUtils.zipFile(logFile, zipFile, baseDir);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			zipFileName = "";
		} catch (Exception e) {
			zipFileName = "";
		}
    	return zipFileName;
    }

    /**
     * commit() persists the change before returning, so the next isLogEnabled call reads the new
     * value.
     */
    public void setLogSwitch(LOG_TYPE logType, boolean logSwitch){
        SharedPreferences activitySettings = appContext.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = activitySettings.edit();
        switch(logType){
	    	case DEFAULT:
	    		editor.putBoolean(defaultKey, logSwitch);
	    		break;
	    	case DEBUG:
	    		editor.putBoolean(debugKey, logSwitch);
	    		break;
	    	case INFO:
	    		editor.putBoolean(infoKey, logSwitch);
	    		break;
	    	case NET:
	    		editor.putBoolean(netKey, logSwitch);
	    		break;
	    	case ERROR:
	    		editor.putBoolean(errorKey, logSwitch);
	    		break;
	    	case CRASH:
	    		editor.putBoolean(crashKey, logSwitch);
	    		break;
	    	case UPLOAD:
	    		editor.putBoolean(uploadKey, logSwitch);
	    		break;
	    	default:
	    		break;
    	}
        editor.commit();
    }
    
    public void logDebug(String tag, String message){
    	Date date = new Date(System.currentTimeMillis());
	  	// A fresh SimpleDateFormat per call means no formatter instance is shared between callers;
	  	// times use the default time zone.
	  	SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	  	// Line layout: the timestamp, the >>>>>>>>> marker, <DEBUG><tag>, then the message and a
	  	// newline.
	  	String logLine = formatter.format(date)+ ">>>>>>>>>"+" <DEBUG><"+tag+">"+message+"\n";
	  	writeLogFile(logLine, LOG_TYPE.DEBUG);
    }

    public void logCrash(String tag, String message, Throwable e){
        Date date = new Date(System.currentTimeMillis());
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        StringBuilder sb = new StringBuilder();
        // Records the exception's localized message and class, then each stack frame on its own
        // CRLF-prefixed line, so one crash entry spans several lines.
        sb.append("["+e.getLocalizedMessage()+"]["+e.getClass()+"]");
        for(int i=0; i < e.getStackTrace().length; i++){
      	 sb.append("\r\n"+e.getStackTrace()[i].toString());
        }
        String logLine = formatter.format(date)+ ">>>>>>>>>"+" <CRASH><"+tag+">"+message+":"+sb.toString()+"\n";
        writeLogFile(logLine, LOG_TYPE.CRASH);
    }

    /**
     * The newline is added after encryption, so each encrypted entry stays on its own line in the
     * app log.
     */
    public void writeLine(String lineText, boolean encrypt){
    	if(encrypt){
    		lineText = RegistrationCrypto.encrypt(lineText);
    		lineText = lineText + "\n";
    	}else{
    		lineText = lineText + "\n";
    	}
    	writeAppLog(lineText);
    }
    
    /**
     * Returns "" when no account is registered; otherwise returns the account directory, which
     * getLogDirectory creates if it is missing.
     */
    public String getCurrentLogDirectory(){
    	RegistrationInfo info = RegistrationStore.loadRegistration(appContext);
        if(info == null || TextUtils.isEmpty(info.getAccount())){
            return "";
        }
        return getLogDirectory(info.getAccount());
    }

    public void logInfo(String tag, String message){
       Date date = new Date(System.currentTimeMillis());
       SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
       String logLine = formatter.format(date)+ ">>>>>>>>>"+" <INFO><"+tag+">"+message+"\n";
       writeLogFile(logLine, LOG_TYPE.INFO);
    }

    /**
     * Reads the switches afresh on each call: a header line, then one ON/OFF line for each of six
     * types; DEFAULT is not reported.
     */
    public String getLogSwitchStatus(){
        StringBuilder value = new StringBuilder();
        value.append("Log开关状态:\n");
        value.append("\tCrash Log:\t "+(isLogEnabled(LOG_TYPE.CRASH)?"ON \n":"OFF \n"));
        value.append("\tError Log:\t "+(isLogEnabled(LOG_TYPE.ERROR)?"ON \n":"OFF \n"));
        value.append("\tNet Log:\t "+(isLogEnabled(LOG_TYPE.NET)?"ON \n":"OFF \n"));
        value.append("\tInfo Log:\t "+(isLogEnabled(LOG_TYPE.INFO)?"ON \n":"OFF \n"));
        value.append("\tDebug Log:\t "+(isLogEnabled(LOG_TYPE.DEBUG)?"ON \n":"OFF \n"));
        value.append("\tUpload Log:\t "+(isLogEnabled(LOG_TYPE.UPLOAD)?"ON \n":"OFF \n"));
        return value.toString();
    }

    public boolean isUploadEnabled(){
        return isLogEnabled(LOG_TYPE.UPLOAD);
    }

    /**
     * Starts the upload service by its action name, and setPackage restricts the intent to this
     * app's own package. startService returns before the service does its work, so the messages
     * printed here bracket only the request.
     */
    public void uploadUserLog(){
        System.out.println(">>>>>>>>>> Start >>>>>>>>>>>>");
        System.out.println("User behavior data upload");
        Intent uploadIntent = new Intent();
        uploadIntent.setAction("com.draranex.pocketoffice.action.USERLOGUPLOAD");
        uploadIntent.setPackage(appContext.getPackageName());
        appContext.startService(uploadIntent);
        System.out.println("User behavior data is uploaded successfully！");
        System.out.println(">>>>>>>>>>  End  >>>>>>>>>>>>");
    }

}
