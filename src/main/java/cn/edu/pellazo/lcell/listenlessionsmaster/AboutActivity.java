/*
 * Shows an about screen with the installed app's version name. Tapping the back area closes it
 * with a slide transition, and onCreate registers the screen with the shared ApplicationUtil
 * instance.
 */
package cn.edu.pellazo.lcell.listenlessionsmaster;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.edu.pellazo.lcell.listenlessionsmaster.util.ApplicationUtil;

public class AboutActivity extends AppCompatActivity implements View.OnClickListener {
    private TextView code;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);
        initViewAction();
        ApplicationUtil.getInstance().addActivity(this);
    }

    private void initViewAction(){
        RelativeLayout backIb = (RelativeLayout) this.findViewById(R.id.back);
        backIb.setOnClickListener(this);
        code = (TextView) findViewById(R.id.code);
        try {
            // The version is read from the package manager for this package. Concatenating with ""
            // turns a null versionName into the text "null".
            code.setText("" + getPackageManager().getPackageInfo(getPackageName(), 0).versionName);
        } catch (Exception e) {
            // A failed lookup is only logged, so the text view keeps whatever text the layout gave
            // it.
            Log.e("TAG", "1" + e.getMessage(), e);
        }
    }
    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.back:
                finish();
                // Called right after finish() so the closing uses these enter and exit animations
                // instead of the default ones.
                overridePendingTransition(R.anim.in_from_left, R.anim.out_from_right);
                break;
            default:
                break;
        }
    }
}
