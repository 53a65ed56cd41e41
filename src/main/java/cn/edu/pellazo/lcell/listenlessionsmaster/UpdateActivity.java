/*
 * Base activity that checks the server version record for this app and, when the server version
 * code is higher than the installed one, shows an update dialog. updateApp first calls the
 * subclass hook setMessageShow, which decides isMessageShow; that flag controls whether an
 * "already the latest version" toast appears on request failure or when no newer version exists.
 * Permission results are forwarded to the dialog fragment.
 */
package cn.edu.pellazo.lcell.listenlessionsmaster;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.support.annotation.NonNull;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.widget.Toast;

import cn.edu.pellazo.lcell.listenlessionsmaster.entity.Version;
import cn.edu.pellazo.lcell.listenlessionsmaster.fragment.UpdateDialogFragment;
import cn.edu.pellazo.lcell.listenlessionsmaster.util.TemplateManager;
import cn.edu.pellazo.lcell.service.Callback;
import cn.edu.pellazo.lcell.service.ServiceException;

public abstract class UpdateActivity extends BaseActivity {
    private static final String TAG = "UpdateActivity";
    /**
     * When false, the update check stays silent unless an update is found.
     */
    protected boolean isMessageShow = false;
    UpdateDialogFragment updateDialogFragment;
    /**
     * Called before each request; subclasses set isMessageShow here.
     */
    public abstract void setMessageShow();
    protected void updateApp() {
        setMessageShow();
        TemplateManager.getRestOperations().getAsync("/app/version?id=tingke&platform=android", Version.class, new Callback<Version>() {
            @Override
            public void onResponse(Version response) {
                Log.d("version", "版本名称：" + response.getVersionName() + "，版本号：" + response.getVersionCode());
                checkVersion(response);
            }

            @Override
            public void onFailure(ServiceException e) {
                Log.i(TAG, "onFailure: " + e.getStatus());
                if (isMessageShow) {
                    Toast.makeText(UpdateActivity.this, "目前已是最新版本", Toast.LENGTH_LONG).show();
                }
            }
        });

    }

    /**
     * Compares integer version codes: a server code of 12 against installed 11 opens the dialog,
     * while 11 or lower shows the toast only when the flag is set.
     */
    private void checkVersion(Version version) {
        PackageInfo packageInfo;
        try {
            packageInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
            int versionCode = packageInfo.versionCode;
            if (version.getVersionCode() > versionCode) {
                showUpdateDialog(this, version);
            } else {
                if (isMessageShow) {
                    Toast.makeText(this, "目前已是最新版本", Toast.LENGTH_SHORT).show();
                }
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

    }

    private void showUpdateDialog(FragmentActivity context, Version version) {
        updateDialogFragment = UpdateDialogFragment.newInstance(version);
        updateDialogFragment.show(context.getSupportFragmentManager(), "update");
    }

    /**
     * Forwards permission results to the update dialog, if one has been shown.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (updateDialogFragment != null) {
            updateDialogFragment.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }
}
