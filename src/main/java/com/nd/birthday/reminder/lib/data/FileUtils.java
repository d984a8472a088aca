/*
 * Static helpers build paths under the external storage root, create files and directories, check
 * whether paths exist, copy files and produce names for downloaded packages. The instance method
 * write2SDFromInput streams a download into a given output stream and reports through sendMsg to a
 * Handler. It sends message 0 with the expected size at the start, 1 with the bytes written so far
 * during the copy, and 2 with the URL when the count matches the expected size.
 */
package com.nd.birthday.reminder.lib.data;

import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.UUID;

public class FileUtils {
    private static final String TAG = "FileUtils";
    /**
     * Computed once when the class loads and ends with "/", so names are appended without a
     * separator.
     */
    private static final String SDPATH = Environment.getExternalStorageDirectory() + "/";
	/**
	 * Reset at the start of each download, so one instance tracks one download at a time.
	 */
	private int downLoadFileSize;
    public String getSDPATH(){
        return SDPATH;
    }
    public static File creatSDFile(String fileName) throws IOException {
        File file = new File(SDPATH + "/" + fileName);
        file.createNewFile();
        return file;
    }
    public static String getSDFilePath(String path) {
    	return SDPATH + path;
    }
    public static String getSDFilePath() {
    	return SDPATH;
    }
    public static String getMyApplicationName() {
       return  "BirthdayReminder.apk"; 
    }
    public static String getNameByGenerate(){
    	return getUUID() + ".apk";
    }
    public static String getUUID() { 
        return UUID.randomUUID().toString(); 
     }    
    public static File creatSDDir(String dirName) {
        File dir = new File(SDPATH + dirName);
        dir.mkdirs();
        return dir;
    }
    public static File creatDir(String name) {
        File dir = new File(name);
        dir.mkdirs();
        return dir;
    }
    public static boolean isFileDelete(String fileName){
        File file = new File(fileName);
        // True when nothing exists at the path, whether it was deleted or never created.
        return !file.exists();
    }
    public static boolean isFileExist(String fileName){
    	File file = new File(fileName);
    	Log.v(TAG, "SDPATH + fileName : " + fileName);
    	return file.exists();       
    }
    /**
     * Copies in 4096-byte chunks. Exceptions are printed and not rethrown, and the streams are
     * closed only on the success path.
     */
    public static void copyFile(File src, File dst) {  
        try { 
        	FileInputStream in    =   new    FileInputStream(src);
        	FileOutputStream out    =   new   FileOutputStream(dst);
            byte   []buffer=new   byte[4096];
            int   count;
            while((count=in.read(buffer))!=-1){
            	out.write(buffer,0,count);
            }
            in.close();
            out.flush();  
            out.close();
        } catch (FileNotFoundException e) {
          e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();        
        }
    }
    public void write2SDFromInput(String urlStr, int fileSize,InputStream input, Handler handler, OutputStream output) throws IOException{
    	downLoadFileSize = 0;
    	sendMsg(0, fileSize, handler, "");
    	byte[] buffer = new byte[4096];
    	int numread;
    	int downloadCount = 0;
    	// The loop ends when read returns 0 or -1. Neither stream is closed here; that is left to
    	// the caller.
    	while ((numread = input.read(buffer)) > 0) {
    		downloadCount++;
    		output.write(buffer, 0, numread);
    		downLoadFileSize += numread;
    		// report progress on every fourth chunk
    		if( downloadCount % 4 == 1){
    			sendMsg(1, downLoadFileSize, handler, "");
    		}
    	}
    	 // The completion message is sent only when the byte count equals the expected size, so a
    	 // short or longer stream sends none.
    	 if(fileSize == downLoadFileSize){
    		 sendMsg(2, 0, handler, urlStr);
    	 }
    }
    
    /**
     * A new Message is built on each call, and handler must be non-null.
     */
    public void sendMsg(int flag,int arg1, Handler handler, String urlStr) {
        Message msg = new Message();         
        msg.arg1 =arg1;
        msg.obj = urlStr;
        msg.what = flag;
        handler.sendMessage(msg);
    }
}
