// Stand-in for the iflytek speech SDK (MSC) dictation dialog (device stand-in). The "spoken" text
// is the system property stub.speech: show() opens the dialog and then hands the listener that
// text as one final result in the SDK's JSON shape (one ws entry per character), or, when the
// property is empty, error 10118 (nothing was said) and closes. Engine parameters have no effect.
package com.iflytek.cloud.ui;

import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.widget.TextView;

import com.iflytek.cloud.ErrorCode;
import com.iflytek.cloud.InitListener;
import com.iflytek.cloud.RecognizerResult;
import com.iflytek.cloud.SpeechError;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RecognizerDialog extends Dialog {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private RecognizerDialogListener listener;

    public RecognizerDialog(Context context, final InitListener initListener) {
        super(context);
        TextView prompt = new TextView(context);
        prompt.setText("请说话…");
        prompt.setPadding(48, 48, 48, 48);
        setContentView(prompt);
        if (initListener != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    initListener.onInit(ErrorCode.SUCCESS);
                }
            });
        }
    }

    public void setListener(RecognizerDialogListener listener) {
        this.listener = listener;
    }

    public boolean setParameter(String key, String value) {
        return true;
    }

    @Override
    public void show() {
        super.show();
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (!isShowing() || listener == null) {
                    return;
                }
                String text = System.getProperty("stub.speech", "");
                if (TextUtils.isEmpty(text)) {
                    listener.onError(new SpeechError(10118, "您好像没有说话哦"));
                    dismiss();
                } else {
                    listener.onResult(new RecognizerResult(toJson(text)), true);
                }
            }
        });
    }

    /** Releases the dialog: pending results are dropped. */
    public void destroy() {
        handler.removeCallbacksAndMessages(null);
        dismiss();
    }

    private static String toJson(String text) {
        try {
            JSONArray ws = new JSONArray();
            for (int i = 0; i < text.length(); i = text.offsetByCodePoints(i, 1)) {
                String w = text.substring(i, text.offsetByCodePoints(i, 1));
                ws.put(new JSONObject().put("bg", 0)
                        .put("cw", new JSONArray().put(new JSONObject().put("sc", 0).put("w", w))));
            }
            return new JSONObject().put("sn", 1).put("ls", true).put("bg", 0).put("ed", 0).put("ws", ws).toString();
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }
}
