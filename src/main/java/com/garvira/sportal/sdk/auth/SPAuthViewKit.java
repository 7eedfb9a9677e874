/*
 * Provides static Activity dialogs and the national-crypto card PIN check used during login.
 * verifySdcardPin tries cached PINs with SPLibBridge.setSSLSMX before prompting the user. Accepted
 * PINs are cached in the static mem_pin and, on request, in the private file sdcard_pin.bin.
 * clearCachedPin empties both caches. showMsgBox shows messages and falls back to a Toast when the
 * Activity is finishing.
 */
package com.garvira.sportal.sdk.auth;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.Html;
import android.text.InputType;
import android.text.TextUtils;
import android.widget.Toast;

import com.garvira.comm.utils.SPFileUtil;
import com.garvira.comm.utils.SPRunnable;
import com.garvira.comm.utils.SPStringUtil;
import com.garvira.comm.view.SPPopup;
import com.garvira.comm.view.SPPopupInputBox;
import com.garvira.comm.view.SPPopupMsgBox;
import com.garvira.sportal.entry.SPMsgRspEmpty;
import com.garvira.sportal.gateway.GatewayErrorText;
import com.garvira.sportal.jni.SPLibBridge;

import java.util.HashSet;
import java.util.Set;

public class SPAuthViewKit {
    /**
     * Last PIN accepted by setSSLSMX, shared across every caller in the process until
     * clearCachedPin runs.
     */
    private static String mem_pin = null;

    public static void showMsgBox(Activity activity, String caption, String content)
    {
        showMsgBox( activity, caption, content, null );
    }

    public static void showMsgBox(final Activity activity, String caption, String content, final SPAuthPositiveTask positive)
    {
        // A dialog cannot be shown on a finishing Activity, so the content is shown as a long
        // Toast instead, and no positive task is offered.
        if ( activity.isFinishing() )
        {
            //activity已结束，改用Toast提示
            Toast.makeText( activity, content, Toast.LENGTH_LONG ).show();
            return;
        }

        final AlertDialog.Builder dlg = new AlertDialog.Builder( activity, SPPopup.theme() );
        // content is parsed as HTML inside the colour tag, so any markup in it is rendered rather
        // than shown literally.
        dlg.setTitle( caption ).setMessage( Html.fromHtml("<font color='#ff7900'>" + content + "</font>") );
        dlg.setCancelable( true );
        if (positive != null)
        {
            // The optional button dismisses the dialog before running the task, labelled with
            // positive.mText.
            dlg.setPositiveButton( Html.fromHtml("<font color='#13a0d6'>" + positive.mText + "</font>"), new AlertDialog.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    positive.run();
                }
            } );
        }

        dlg.setNegativeButton( Html.fromHtml("<font color='#13a0d6'>确定</font>"), new AlertDialog.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });

        // The dialog can also be closed by the back key or by touching outside it, without running
        // the positive task.
        AlertDialog alertDlg = dlg.show();
        alertDlg.setCanceledOnTouchOutside(true);
    }

    public static void clearCachedPin(Context context)
    {
        SPFileUtil.deletePrivateFile( context, "sdcard_pin.bin" );
        mem_pin = null;
    }

    public static void verifySdcardPin(final Context context, String defaultPIN,
                                final String cipher,
                                final String container, final String app, final SPRunnable<String> postTask)
    {
        // The HashSet removes duplicates, so a PIN held both in memory and in the file is tried
        // only once. Its iteration order is not fixed.
        Set<String> pins = new HashSet<>();
        pins.add( SPStringUtil.opt(mem_pin) );
        pins.add( SPStringUtil.opt((String)SPFileUtil.readObject( context, "sdcard_pin.bin" )) );
        pins.add( SPStringUtil.opt(defaultPIN) );

        for (String pin : pins)
        {
            // Candidates that are empty after SPStringUtil.opt are skipped. Only the first one
            // setSSLSMX accepts is used.
            String cached_pin   = SPStringUtil.opt( pin );
            if (cached_pin.length() > 0)
            {
                SPMsgRspEmpty authempty = SPLibBridge.setSSLSMX(cipher, container, app, cached_pin );
                if (authempty.errcode == 0)
                {
                    mem_pin = cached_pin;
                    if ( postTask != null )
                    {
                        postTask.setUserObject( cached_pin );
                        postTask.run();
                    }
                    return;
                }
            }
        }

        // Every cached PIN failed, so both caches are cleared before the user is prompted.
        clearCachedPin( context );
        SPPopupInputBox.inputBox( context, "请输入国密卡PIN码", InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD, "记住", null, null,
                                  new SPPopupInputBox.SPInputBoxCallback(){
            @Override
            public void OnInputBoxText(String text, boolean apply) {
                // Empty input does nothing. postTask runs only after a PIN is accepted.
                if (!TextUtils.isEmpty(text))
                {
                    SPMsgRspEmpty authempty = SPLibBridge.setSSLSMX( cipher, container, app, text );
                    if (authempty.errcode == 0)
                    {
                        mem_pin = text;
                        // apply is the remember choice, and only then is the PIN saved to the
                        // private file. It is always kept in memory.
                        if ( apply )
                        {
                            SPFileUtil.writeObject( context, "sdcard_pin.bin", text );
                        }

                        if ( postTask != null )
                        {
                            postTask.setUserObject( text );
                            postTask.run();
                        }
                    }
                    else
                    {
                        String error = TextUtils.isEmpty( authempty.errmsg ) ?
                                GatewayErrorText.getErrMsg( authempty.errcode, "初始化国密TF加密卡失败" ) :
                                ("初始化国密TF加密卡失败: "+authempty.errmsg);
                        // On rejection an error popup is shown and the prompt is not reopened, so
                        // the caller's postTask never runs for this attempt.
                        SPPopupMsgBox.popup( context, "错误", error );
                    }
                }
            }
        } );
    }


}
