/*
 * Shows a modal progress dialog for one file download and relays SPHttpDownloadTask state changes
 * to it. The task reports from its worker thread through onTaskState, which posts a message to a
 * main-looper Handler that updates the dialog. Dismissing the dialog, by its button or after
 * completion, cancels the task, and runs the failure callback if the task ended in error. download
 * is the entry point and shows the dialog, so it runs where dialogs can be shown.
 */
package com.garvira.comm.net;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.garvira.comm.utils.SPIntentUtil;

public class SPHttpDownloadPopup implements DialogInterface.OnDismissListener, SPHttpDownloadTask.OnStateListener{

	private Context context;
	private boolean autoOpen;
	private ProgressDialog dialog;
	private Runnable failure;
	private Handler handler;
	
	private SPHttpDownloadTask task;
	
	
	/**
	 * The dialog is shown before the task starts. localfile may be empty; the task then picks a
	 * path from the response filename.
	 */
	public static void download(Context context, String url, String localfile, boolean autoOpen, Runnable failure){
		SPHttpDownloadPopup popup = new SPHttpDownloadPopup(context);
		popup.autoOpen = autoOpen;
		popup.failure = failure;
		popup.dialog.show();
		popup.task = SPHttpDownloadTask.execute(url, localfile, popup);
	}
	
	private SPHttpDownloadPopup(final Context ctx){
		// Only the application context is kept, for opening the file later. The dialog is built
		// with ctx, the caller's own context.
		this.context = ctx.getApplicationContext();
		this.dialog = new ProgressDialog(ctx);
		this.dialog.setTitle("请稍候");
		this.dialog.setMessage("下载文件中...");
		this.dialog.setIndeterminate(false);
		this.dialog.setCancelable(false);
		this.dialog.setButton(DialogInterface.BUTTON_NEGATIVE, "取消", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		this.dialog.setOnDismissListener(this);
		
		this.handler = new Handler(Looper.getMainLooper(), new Handler.Callback() {
			@Override
			public boolean handleMessage(Message msg) {
				switch(msg.what){
				// The button keeps its cancel label after an error, so the user's dismissal
				// reaches onDismiss, which sees STATE_ERROR and runs failure.
				case SPHttpDownloadTask.STATE_ERROR:
					dialog.setProgress(100);
					dialog.setTitle("错误");
					dialog.setMessage("下载失败");
					break;
				case SPHttpDownloadTask.STATE_OVER:
					if(autoOpen){
						dialog.dismiss();
						SPIntentUtil.openFile(context, task.filepath);
					} else {
						dialog.setMessage("下载完成");
						dialog.getButton(DialogInterface.BUTTON_NEGATIVE).setText("确定");
					}
					break;
				case SPHttpDownloadTask.STATE_PROGRESS:
					// arg2 is always 100 as sent by onTaskState, so the maximum stays 100 and arg1
					// is read as a percentage.
					if(msg.arg2 > 0)
						dialog.setMax(msg.arg2);
					dialog.setProgress(msg.arg1);
					dialog.setMessage("正在下载 " + msg.arg1 + "%");
					break;
				}
				return false;
			}
		});
	}
	
	/**
	 * Runs on every dismissal. cancel() has no effect once the task has stopped or reached 100, so
	 * dismissing after a finished download only closes the dialog.
	 */
	@Override
	public void onDismiss(DialogInterface dialog) {
		if(this.task != null){
			this.task.cancel();
			if(this.task.getState() == SPHttpDownloadTask.STATE_ERROR && failure != null){
				failure.run();
			}
		}
	}
	
	@Override
	public void onTaskState(SPHttpDownloadTask task, int state) {
		// Called on the download thread. The message carries state as what, task.progress as arg1
		// and 100 as arg2, so the dialog gets the progress without reading the task on the main
		// thread.
		this.handler.sendMessageDelayed(this.handler.obtainMessage(state, task.progress, 100), 0);
	}

}
