/*
 * Reads the device log by running logcat, detects crash stack frames that point into this app's
 * own package, and mails the captured log. Call collect first: it stores a full dump in mLastLogs,
 * which sendLog and sendLogFile read and which stays empty until then. hasForceCloseHappened runs
 * its own error-only dump. It records each crash line's leading timestamp in a private
 * SharedPreferences file named "LogCollector", so each crash is reported once.
 */
package com.zenvetia.bcr.worldcard.utility;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.util.Log;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class LogCollector {
	private static final String LOG_TAG = LogCollector.class.getSimpleName();
	
	public static final String LINE_SEPARATOR = System.getProperty("line.separator");

	private String mPackageName;
	private Pattern mPattern;
	private Context mContext;
	private ArrayList<String> mLastLogs;
	private SharedPreferences mPrefs;
	
	public LogCollector(Context aContext) {
		mContext = aContext;
		mPackageName = aContext.getPackageName();
		// Matches lines of the form "<time> E/AndroidRuntime( 123): at <package>.Foo...". Dots in
		// the package are escaped so they match literally, and group 1 captures everything before
		// "E/", which in the "time" format is the timestamp.
		String grokPattern = String.format("(.*)E\\/AndroidRuntime\\(\\s*\\d+\\)\\:\\s*at\\s%s.*",
				mPackageName.replace(".", "\\."));
		mPattern = Pattern.compile(grokPattern);
		mPrefs = mContext.getSharedPreferences("LogCollector", Context.MODE_PRIVATE);
		mLastLogs = new ArrayList<String>();
	}
	
	/**
	 * Read logcat's result
	 */
	private void collectLog(List<String> aOutLines, String aFormat, String aBuffer, String[] filterSpecs) {
		// The list is cleared first; on an IOException the error is logged and only the lines read
		// before the failure remain.
		aOutLines.clear();
		ArrayList<String> args = new ArrayList<String>();
		// A null format falls back to "time", which both collect and the timestamp keys of
		// hasForceCloseHappened rely on.
		if(aFormat == null)
			aFormat = "time";
		
		args.add("-v");
		args.add(aFormat);
		
		if(aBuffer != null) {
			args.add("-b");
			args.add(aBuffer);
		}
		
		if(filterSpecs != null)
			for(String filterSpec : filterSpecs)
				args.add(filterSpec);
		
		try {
			ArrayList<String> cmd = new ArrayList<String>();
			cmd.add("logcat");
			// The -d flag makes logcat dump the current log and exit, so the read loop below ends
			// at end of stream instead of waiting for new lines.
			cmd.add("-d");
			cmd.addAll(args);
			Process process = Runtime.getRuntime()
					.exec(cmd.toArray(new String[] {}));
			BufferedReader bufferedReader = new BufferedReader(
					new InputStreamReader(process.getInputStream()));
	
			String line;
			while ((line = bufferedReader.readLine()) != null) {
				aOutLines.add(line);
			}
		} catch (IOException ex) {
			Log.e(LOG_TAG, String.format("collectAndSendLog failed - format:%s, buffer:%s, filterSpecs:%s",aFormat,aBuffer,filterSpecs), ex);
		}
	}
	
	/**
	 * Check does force close is happen
	 * @return true if force close was happen
	 */
	public boolean hasForceCloseHappened() {
		// The spec *:E keeps only error-level messages from every tag.
		String[] filterSpecs = {"*:E"};
		ArrayList<String> outputLines = new ArrayList<String>();
		collectLog(outputLines,"time",null, filterSpecs);
		boolean result = false;
		
		if(outputLines.size() > 0) {
			for(String line : outputLines) {
				Matcher matcher = mPattern.matcher(line);
				if(matcher.matches()) {
					String timestamp = matcher.group(1);
					// A timestamp already stored as true was reported by an earlier call. New
					// timestamps are saved with commit, so a second call on the same log returns
					// false.
					boolean appeared = mPrefs.getBoolean(timestamp, false);
					if(!appeared) {
						result = true;
						mPrefs.edit().putBoolean(timestamp, true).commit();
					}
				}
			}
		}
		return result;
	}

	private String collectPhoneInfo() {
		return String.format("Carrier:%s\nModel:%s\nFirmware:%s\n",Build.BRAND,Build.MODEL,Build.VERSION.RELEASE);
	}
	
	public boolean collect() {
		ArrayList<String> outputLines = mLastLogs;
		// Stores a full dump in the "time" format into mLastLogs; true means at least one line was
		// read.
		collectLog(outputLines, null, null, null);
		return outputLines.size()>0;
	}
	
	public void sendLog(String aTo,String aSubject, String aPreface) {
		ArrayList<String> outputLines = mLastLogs;
		// Does nothing until collect has filled mLastLogs. The body is the preface, a blank line,
		// the phone info, and then each log line.
		if(outputLines.size() > 0) {
			Uri uri = Uri.parse("mailto:"+aTo);
			StringBuilder sb = new StringBuilder(aPreface).append(LINE_SEPARATOR);
			String phoneInfo = collectPhoneInfo();
			sb.append(LINE_SEPARATOR).append(phoneInfo);
			for(String line : outputLines) {
				sb.append(LINE_SEPARATOR).append(line);
			}
			String text = sb.toString();
			Intent intent = new Intent(Intent.ACTION_SENDTO,uri);
			intent.putExtra(Intent.EXTRA_SUBJECT, aSubject);
			intent.putExtra(Intent.EXTRA_TEXT, text);

			mContext.startActivity(intent);
		}
	}
	
	public boolean sendLogFile(String aTo, String aSubject, String aText, String aPreface, String aFileName, String aQRCodeFileName) {
		
		// Returns false without writing anything when the package com.google.android.gm is not
		// installed, and also when mLastLogs is empty.
		if(isPackageExists("com.google.android.gm") == false)
			return false;
		
		ArrayList<String> outputLines = mLastLogs;
		if(outputLines.size() > 0) {
			StringBuilder sb = new StringBuilder(aPreface).append(LINE_SEPARATOR);
			String phoneInfo = collectPhoneInfo();
			sb.append(LINE_SEPARATOR).append(phoneInfo);
			for(String line : outputLines) {
				sb.append(LINE_SEPARATOR).append(line);
			}
			String text = sb.toString();
			
			//Write the collected log into this file
			try {
	            // Writes the log text to aFileName. A write failure is printed and sending
	            // continues, and the file is attached only if it exists afterwards.
	            FileWriter fstream = new FileWriter(aFileName);
	            BufferedWriter out = new BufferedWriter(fstream);
	            out.write(text);
	            out.close();

	        } catch (IOException e) {
	            e.printStackTrace();
	        }
			
			// send using implicit intent
			String[] to = { aTo };
			Intent intent = new Intent(Intent.ACTION_SEND_MULTIPLE);
			intent.putExtra(Intent.EXTRA_EMAIL, to);
			intent.putExtra(Intent.EXTRA_SUBJECT, aSubject);
			// The mail body is aText, so the collected log reaches the recipient only through the
			// attached file.
			intent.putExtra(Intent.EXTRA_TEXT, aText);
			
			ArrayList<Uri> uris = new ArrayList<Uri>();
			//convert from paths to Android friendly Parcelable Uri's
			if(aFileName != null && aFileName.length() > 0) { 
				File logfile = new File(aFileName);				
				if(logfile != null && logfile.exists()) {					
					Uri u = Uri.parse("file://" + aFileName);
					uris.add(u);				
				}				
			}

			if(aQRCodeFileName != null && aQRCodeFileName.length() > 0) { 
				File logfile = new File(aQRCodeFileName);				
				if(logfile != null && logfile.exists()) {					
					Uri u = Uri.parse("file://" + aQRCodeFileName);
					uris.add(u);				
				}				
			}
			
			// setPackage restricts the intent to the mail app checked for above.
			intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);
			intent.setPackage("com.google.android.gm");
			intent.setType("*/*"); // put the file type here
			mContext.startActivity(intent);
			
			return true;
		}		
		
		return false;
	}
	
	public Boolean isPackageExists(String targetPackage){
		List<ApplicationInfo> packages;
		PackageManager pm = mContext.getPackageManager();
		// Scans all installed applications for an exact package-name match.
		packages = pm.getInstalledApplications(0);
		for (ApplicationInfo packageInfo : packages) {
			if (packageInfo.packageName.equals(targetPackage))
				return true;
		}
		return false;
	}
}
