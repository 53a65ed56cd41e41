/*
 * Base activity that runs each MVP screen through a fixed startup sequence in onCreate: layout,
 * view binding, toolbar setup, presenter creation, optional exit-broadcast registration, then the
 * setListener and loadData hooks. Subclasses supply the layout and presenter and may override
 * those hooks. It also implements the shared IBaseView feedback with a lazily built loading dialog
 * and short toasts. On destroy it detaches the presenter, drops the exit receiver and closes an
 * open dialog, so each screen that keeps exit true can be closed by one EXIT_APP_ACTION broadcast.
 */
package cn.edu.pellazo.lcell.listenlessionsmaster.mvp.base;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.annotation.StringRes;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;

import butterknife.ButterKnife;

import cn.edu.pellazo.lcell.listenlessionsmaster.R;
import cn.edu.pellazo.lcell.listenlessionsmaster.utils.ToastUtils;
import cn.edu.pellazo.lcell.listenlessionsmaster.view.LoadingDialog;

/**
 * 所有基于MVP的activity的基类
 */

public abstract class BaseMVPActivity<P extends BasePresenter> extends AppCompatActivity implements IBaseView {

    /**
     * Set only when the layout contains a view with id toolbar; otherwise it stays null and no
     * support action bar is installed.
     */
    private Toolbar mToolbar;

    protected abstract int getLayoutRes();

    protected abstract P createPresenter();

    /**
     * Created in onCreate after initView, so initView overrides cannot use it yet; setListener and
     * loadData can.
     */
    protected P mPresenter;

    // 注销广播的Action
    public static final String EXIT_APP_ACTION = "exit.action";

    // 注销广播
    private ExitReceiver mExitReceiver = new ExitReceiver();
    /**
     * Read in both onCreate and onDestroy; a subclass that opts out must set it to false before
     * onCreate runs and leave it unchanged, since unregistering a receiver that was never
     * registered throws IllegalArgumentException.
     */
    protected boolean exit = true;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getLayoutRes());
        // Binding needs the content view set just above, and initView and the later hooks rely on
        // the bound fields.
        ButterKnife.bind(this);
        initView();
        mPresenter = createPresenter();

        if (exit) {
            IntentFilter intentFilter = new IntentFilter(EXIT_APP_ACTION);
            registerReceiver(mExitReceiver, intentFilter);
        }

        setListener();
        loadData();
    }

    protected void initView() {
        mToolbar = (Toolbar) findViewById(R.id.toolbar);
        if (mToolbar != null) {
            // The title is blanked before the toolbar becomes the action bar so the activity label
            // is not shown.
            mToolbar.setTitle("");
            setSupportActionBar(mToolbar);
        }
    }

    protected void setListener() {
    }

    protected void loadData() {
    }

    private LoadingDialog mLoadingDialog;

    @Override
    public void showLoading(String hint) {
        // The dialog is built on first use and reused by every later call.
        if (mLoadingDialog == null) {
            mLoadingDialog = new LoadingDialog(this);
        }
        mLoadingDialog.show();
    }

    @Override
    public void showLoading() {
        showLoading("正在加载");
    }

    @Override
    public void showErrorHint(String errHint) {
        ToastUtils.showShortToast(this, errHint);
    }

    @Override
    public void hindLoading() {
        // Dismissing only a showing dialog keeps a call before any showLoading, or a repeated
        // call, harmless.
        if (mLoadingDialog != null && mLoadingDialog.isShowing()) {
            mLoadingDialog.dismiss();
        }
    }

    @Override
    public void showHint(String hint) {
        ToastUtils.showShortToast(this, hint);
    }

    @Override
    public void showHint(@StringRes int hintRes) {
        showHint(getString(hintRes));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's home item closes this activity; the event is still passed on to the
        // superclass.
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    class ExitReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Any EXIT_APP_ACTION broadcast finishes each activity that registered this receiver.
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Null when createPresenter returned null.
        if (mPresenter != null) {
            mPresenter.detachView();
        }
        if (exit) {
            unregisterReceiver(mExitReceiver);
        }
        // An open dialog is dismissed so it does not outlive its window.
        if (mLoadingDialog != null && mLoadingDialog.isShowing()) {
            mLoadingDialog.dismiss();
        }
    }
}
