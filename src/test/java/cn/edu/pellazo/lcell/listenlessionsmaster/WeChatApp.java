/*
 * Used in order by the login tests. install registers a package under com.tencent.mm with a fixed
 * signature in Robolectric's package manager. request reads the next activity the application
 * started and rebuilds the SDK's SendAuth.Req from its extras. answer builds a SendAuth.Resp that
 * carries the request's state, sends it through MMessageActV2, and returns the intent that this
 * send started.
 */
package cn.edu.pellazo.lcell.listenlessionsmaster;

import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.os.Bundle;

import com.tencent.mm.opensdk.channel.MMessageActV2;
import com.tencent.mm.opensdk.modelmsg.SendAuth;

import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * Plays the WeChat app for the tests: installed under WeChat's package with the signing
 * certificate that the WeChat SDK checks, it takes the app's sign-in request and answers it as
 * WeChat does, through the SDK's message channel, with an intent for the app's WXEntryActivity.
 */
final class WeChatApp {
    /**
     * Hex-encoded certificate bytes for android.content.pm.Signature; install attaches it to the
     * fake package.
     */
    private static final String CERTIFICATE = ""
            + "308202eb30820254a00302010202044d36f7a4300d06092a864886f70d01010505003081b9310b300906035504061302"
            + "383631123010060355040813094775616e67646f6e673111300f060355040713085368656e7a68656e31353033060355"
            + "040a132c54656e63656e7420546563686e6f6c6f6779285368656e7a68656e2920436f6d70616e79204c696d69746564"
            + "313a3038060355040b133154656e63656e74204775616e677a686f7520526573656172636820616e6420446576656c6f"
            + "706d656e742043656e7465723110300e0603550403130754656e63656e74301e170d3131303131393134333933325a17"
            + "0d3431303131313134333933325a3081b9310b300906035504061302383631123010060355040813094775616e67646f"
            + "6e673111300f060355040713085368656e7a68656e31353033060355040a132c54656e63656e7420546563686e6f6c6f"
            + "6779285368656e7a68656e2920436f6d70616e79204c696d69746564313a3038060355040b133154656e63656e742047"
            + "75616e677a686f7520526573656172636820616e6420446576656c6f706d656e742043656e7465723110300e06035504"
            + "03130754656e63656e7430819f300d06092a864886f70d010101050003818d0030818902818100c05f34b231b083fb13"
            + "23670bfbe7bdab40c0c0a6efc87ef2072a1ff0d60cc67c8edb0d0847f210bea6cbfaa241be70c86daf56be08b723c859"
            + "e52428a064555d80db448cdcacc1aea2501eba06f8bad12a4fa49d85cacd7abeb68945a5cb5e061629b52e3254c37355"
            + "0ee4e40cb7c8ae6f7a8151ccd8df582d446f39ae0c5e930203010001300d06092a864886f70d0101050500038181009c"
            + "8d9d7f2f908c42081b4c764c377109a8b2c70582422125ce545842d5f520aea69550b6bd8bfd94e987b75a3077eb04ad"
            + "341f481aac266e89d3864456e69fba13df018acdc168b9a19dfd7ad9d9cc6f6ace57c746515f71234df3a053e33ba93e"
            + "ce5cd0fc15f3e389a3f365588a9fcb439e069d3629cd7732a13fff7b891499";

    /**
     * Only static helpers; no instance is ever made.
     */
    private WeChatApp() {
    }

    static void install() {
        // Only the package name and the signatures are set; these are the fields this fake fills
        // in.
        PackageInfo wechat = new PackageInfo();
        wechat.packageName = "com.tencent.mm";
        wechat.signatures = new Signature[] {new Signature(CERTIFICATE)};
        // The login tests call this before every test, before any screen is opened.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(wechat);
    }

    /** The sign-in request that the app has sent to WeChat's entry screen. */
    static SendAuth.Req request() {
        // Takes the application's next started activity, so it must run right after the sign-in
        // tap and before anything else starts an activity.
        Intent sent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals("com.tencent.mm", sent.getComponent().getPackageName());
        return new SendAuth.Req(sent.getExtras());
    }

    /** WeChat's answer: errCode 0 with the code its server issued, or a refusal. */
    static Intent answer(SendAuth.Req request, int errCode, String code) {
        SendAuth.Resp resp = new SendAuth.Resp();
        resp.errCode = errCode;
        resp.code = code;
        // The response carries the request's state, so the app can match the answer to the request
        // it sent.
        resp.state = request.state;
        Bundle bundle = new Bundle();
        resp.toBundle(bundle);
        bundle.putString("wx_token_key", "com.tencent.mm.openapi.token");
        Application context = RuntimeEnvironment.getApplication();
        MMessageActV2.Args args = new MMessageActV2.Args();
        // Targets this app's own package, so the SDK routes the answer back to it.
        args.targetPkgName = context.getPackageName();
        args.content = "weixin://sendresp?appid=YOUR_WX_APP_ID";
        args.bundle = bundle;
        MMessageActV2.send(context, args);
        // Under Robolectric the send only records a started activity; that intent is returned so
        // the test can build WXEntryActivity from it.
        return shadowOf(context).getNextStartedActivity();
    }
}
