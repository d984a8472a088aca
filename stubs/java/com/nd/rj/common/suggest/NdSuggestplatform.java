// Stand-in for the vendor's feedback SDK: a dialog whose text is POSTed to <reminder.server>feedback.
package com.nd.rj.common.suggest;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.nd.rj.common.util.http.HttpRequest;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The submit button keeps the dialog open on blank text; otherwise it dismisses and posts uid, app
 * id, app name and content from a new thread, then toasts on the main looper, success meaning
 * status 200 or 201.
 */
public class NdSuggestplatform {
    private static final NdSuggestplatform sInstance = new NdSuggestplatform();

    public static NdSuggestplatform getInstance() {
        return sInstance;
    }

    public void showSuggestSubmit(final Context context, final long uid, final String appId, final String appName) {
        final EditText edit = new EditText(context);
        edit.setMinLines(3);
        edit.setHint("请输入您的意见或建议");
        final AlertDialog dialog = new AlertDialog.Builder(context).setTitle("意见反馈").setView(edit)
                .setPositiveButton("提交", null).setNegativeButton(android.R.string.cancel, null).show();
        // 空内容不提交，对话框保持打开
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String content = edit.getText().toString().trim();
                if (content.length() == 0) {
                    Toast.makeText(context, "反馈内容不能为空", Toast.LENGTH_SHORT).show();
                    return;
                }
                dialog.dismiss();
                send(context, uid, appId, appName, content);
            }
        });
    }

    private void send(final Context context, final long uid, final String appId, final String appName,
            final String content) {
        final Handler handler = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                int code = -1;
                try {
                    JSONObject body = new JSONObject();
                    body.put("uid", uid);
                    body.put("app_id", appId);
                    body.put("app_name", appName);
                    body.put("content", content);
                    String url = System.getProperty("reminder.server", "http://127.0.0.1:8080/") + "feedback";
                    code = new HttpRequest(context).doPost(url, body, new StringBuilder());
                } catch (JSONException e) {
                }
                final boolean ok = code == 200 || code == 201;
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(context, ok ? "反馈已发送，谢谢" : "反馈发送失败，请稍后再试", Toast.LENGTH_SHORT).show();
                    }
                });
            }
        }).start();
    }
}
