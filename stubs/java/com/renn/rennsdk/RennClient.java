// Stand-in for the Renren SDK: a plain sign-in (the Renren user id typed in a dialog); API calls go to RennService.
package com.renn.rennsdk;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.text.InputType;
import android.widget.EditText;
import android.widget.Toast;

public class RennClient {
    private static final RennClient sInstance = new RennClient();

    public interface LoginListener {
        void onLoginSuccess();

        void onLoginCanceled();
    }

    private final RennService mService = new RennService();
    private String mAppId, mApiKey, mSecretKey, mScope;
    private LoginListener mLoginListener;
    private volatile Long mUid;

    private RennClient() {
    }

    public static RennClient getInstance(Activity activity) {
        return sInstance;
    }

    /** The keys are kept as given; the stand-in's server asks for none of them. */
    public void init(String appId, String apiKey, String secretKey) {
        mAppId = appId;
        mApiKey = apiKey;
        mSecretKey = secretKey;
    }

    /**
     * The scope is only stored here and used nowhere, whereas the SDK requests these permissions
     * at login.
     */
    public void setScope(String scope) {
        mScope = scope;
    }

    public void setLoginListener(LoginListener listener) {
        mLoginListener = listener;
    }

    /** 人人网用户ID，未登录时为null */
    public Long getUid() {
        return mUid;
    }

    public RennService getRennService() {
        return mService;
    }

    /**
     * Unlike the Renren SDK, whose login authorises the user on Renren and obtains an access
     * token, this stub takes whatever number is typed as the signed-in uid and obtains no token.
     */
    public void login(final Activity activity) {
        final LoginListener listener = mLoginListener;
        final EditText edit = new EditText(activity);
        edit.setSingleLine(true);
        edit.setInputType(InputType.TYPE_CLASS_NUMBER);
        edit.setHint("人人网用户ID");
        if (mUid != null) {
            edit.setText(String.valueOf(mUid));
        }
        new AlertDialog.Builder(activity).setTitle("登录人人网").setView(edit)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Long uid = null;
                        try {
                            uid = Long.valueOf(edit.getText().toString().trim());
                        } catch (NumberFormatException e) {
                        }
                        if (uid == null) {
                            Toast.makeText(activity, "请输入数字的人人网用户ID", Toast.LENGTH_SHORT).show();
                            listener.onLoginCanceled();
                            return;
                        }
                        mUid = uid;
                        listener.onLoginSuccess();
                    }
                })
                .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        listener.onLoginCanceled();
                    }
                })
                .setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        listener.onLoginCanceled();
                    }
                }).show();
    }
}
