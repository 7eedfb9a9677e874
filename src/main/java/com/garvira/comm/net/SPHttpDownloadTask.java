/*
 * Downloads one URL to a file on its own thread and reports state changes through OnStateListener.
 * run fetches through SPHttpClient.download, writes each chunk at the offset received so far, and
 * moves progress from -1 toward 100. udpateState drops repeated states and unchanged percentages
 * before calling the listener. cancel, called from another thread, sets the atomic running flag to
 * false, sets state to STATE_CANCEL and closes the connection. This stops the loop and suppresses
 * every later notification.
 */
package com.garvira.comm.net;

import android.text.TextUtils;

import com.garvira.PLog;
import com.garvira.comm.utils.SPFileUtil;

import java.io.File;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

public class SPHttpDownloadTask implements Runnable {
	
	public static final int STATE_PROGRESS = 0;
	public static final int STATE_ERROR = 1;
	public static final int STATE_OVER = 2;
	/**
	 * Once set, STATE_CANCEL stays, because udpateState ignores every call made after it.
	 */
	public static final int STATE_CANCEL = 10;
	
	private AtomicBoolean running = new AtomicBoolean(false);
	private AtomicInteger state = new AtomicInteger(SPHttpDownloadTask.STATE_PROGRESS);
	
	public String url;
	public String filepath;

	private OnStateListener listener;
	public long totalBytes;
	public long recvBytes;
	/**
	 * Set to -1 before the first chunk, then holds 0 to 100; reaching 100 ends the read loop.
	 */
	public int  progress;
	
	private SPHttpResponse httpRsp;
	
	public interface OnStateListener{
		public void onTaskState(final SPHttpDownloadTask task, int state);
	}
	
	public static SPHttpDownloadTask execute(String url, String dstpath, OnStateListener listener){
		return new SPHttpDownloadTask(url, dstpath, listener).start();
	}
	
	private SPHttpDownloadTask(String url, String dstpath, OnStateListener listener){
		this.url = url;
		this.filepath = dstpath;
		this.listener = listener;
	}
	
	/**
	 * Acts only while run is active and progress is below 100. Closing the connection here can
	 * make a blocked read throw; run catches that and, since state is already cancel, reports
	 * nothing.
	 */
	public void cancel(){
		if(this.running.get() && this.progress < 100){
			this.running.set(false);
			this.state.set(STATE_CANCEL);
			close();
		}
	}
	
	public int getState(){
		return this.state.get();
	}
	
	private SPHttpDownloadTask start(){
		new Thread(this).start();
		return this;
	}
	
	@Override
	public void run() {
		this.running.set(true);
		PLog.v("SPHttpDownload url=%s", this.url);
		this.httpRsp = SPHttpClient.download(this.url, 0, 0, 0);
		// A non-200 response is reported as STATE_ERROR with progress still at its initial 0.
		if(this.httpRsp.isOK()){
			// With no destination given, the file goes under "/secdownloads/" on the SD card path,
			// named by the Content-Disposition filename.
			if(TextUtils.isEmpty(this.filepath))
				this.filepath = SPFileUtil.getSdCardPath() + "/secdownloads/" + this.httpRsp.filename;
			this.totalBytes = this.httpRsp.contentLength;
			this.recvBytes = 0L;
			// The initial state is already STATE_PROGRESS, so only a changed percentage gets
			// reported. Starting at -1 makes the next udpateState(STATE_PROGRESS, 0) a change, and
			// the listener gets one 0% message.
			this.progress = -1;
			udpateState(STATE_PROGRESS, 0);
			try {
				File file = new File(this.filepath);
				// Any earlier file at the path is deleted first, because chunks are written by
				// offset and would otherwise leave old trailing bytes.
				file.delete();
				file.getParentFile().mkdirs();
				file.createNewFile();
				InputStream ins = this.httpRsp.conn.getInputStream();
				byte[] buffer = new byte[1024 * 100];
				// The loop exits when the task is cancelled, when progress reaches 100, or when
				// readBlock returns false on a short stream.
				while(this.running.get() && this.progress >= 0 && this.progress < 100){
					if(!readBlock(ins, file, buffer))
						break;
				}
				// If the loop ends below 100 while still running, the stream was short, and that
				// is reported as an error. A cancelled task reports nothing.
				if(this.progress == 100)
					udpateState(STATE_OVER, 100);
				else if(this.running.get())
					udpateState(STATE_ERROR, this.progress);
			} catch (Exception ex) {
				PLog.i(ex);
				udpateState(STATE_ERROR, this.progress);
			}
		} else {
			udpateState(STATE_ERROR, this.progress);
		}
		close();
		this.running.set(false);
	}
	
	/**
	 * A new state is reported once. A repeated STATE_PROGRESS is stored and reported only when the
	 * percentage changes, so 42% sent twice gives one callback. The percentage branch calls the
	 * listener without a null check, so it needs a listener.
	 */
	private void udpateState(int state, int progress){
		if(this.state.get() != STATE_CANCEL){
			if(this.state.get() != state){
				this.state.set(state);
				if(listener != null) listener.onTaskState(this, state);
			} else if(state == STATE_PROGRESS){
				//进度更新
				if(this.progress != progress){
					this.progress = progress;
					listener.onTaskState(this, STATE_PROGRESS);
				}
			}
		}
	}
	
	private boolean readBlock(InputStream input, File file, byte[] buffer) throws Exception{
		int recvCur = input.read(buffer);
		if(recvCur > 0){
			// Each chunk reopens the file in "rwd" mode and writes at recvBytes, so the content
			// and metadata reach storage before the next read.
			RandomAccessFile raf = new RandomAccessFile(file, "rwd");
			raf.seek(this.recvBytes);
			raf.write(buffer, 0, recvCur);
			raf.close();
			this.recvBytes += recvCur;
			//通知UI
			if(this.totalBytes > 0L){
				// With an unknown length (totalBytes of 0 or less), no percentage is reported
				// until end of stream.
				if(this.recvBytes >= this.totalBytes)
					udpateState(STATE_PROGRESS, 100);
				else {
					// The percentage uses integer division, so 30000 of 120000 bytes gives 25.
					udpateState(STATE_PROGRESS, this.totalBytes > 0 ? (int)((this.recvBytes * 100 / this.totalBytes) & 0xFF) : 0);
				}
			}
		} else if(recvCur == -1){
			//已知总大小但未收全时视为失败
			if(this.totalBytes >= 1L && this.recvBytes < this.totalBytes)
				return false;
			// Reached at end of stream when the length was unknown or fully received. It reports
			// 100, which ends the loop.
			udpateState(STATE_PROGRESS, 100);
		}
		// A read of 0 bytes also returns true, so the loop reads again.
		return true;
	}
	
	/**
	 * Can be called both from cancel and at the end of run. The first call sets httpRsp to null,
	 * so a later call does nothing.
	 */
	private void close() {
		if(this.httpRsp != null){
			try {
				this.httpRsp.conn.getInputStream().close();
				this.httpRsp.conn.disconnect();
			} catch (Exception e) { }
			this.httpRsp = null;
		}
	}

}
