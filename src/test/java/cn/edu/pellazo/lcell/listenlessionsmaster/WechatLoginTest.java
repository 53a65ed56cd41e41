/*
 * Robolectric tests of WeChat sign-in on the login screen. WeChatApp fakes WeChat, and the stub
 * server issues codes and keeps bound phones per unionid. signInWithWechat runs the round trip
 * until the callback screen finishes. What follows depends on the user: a popup of bound phones
 * read through phonePopup, a phone-binding screen filled by bindByCode, or a failure toast.
 * Results are checked both on screen and in the server state.
 */
package cn.edu.pellazo.lcell.listenlessionsmaster;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;

import cn.edu.pellazo.lcell.listenlessionsmaster.util.ApplicationUtil;
import cn.edu.pellazo.lcell.listenlessionsmaster.wxapi.WXEntryActivity;

import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;

import java.util.Arrays;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import stubs.server.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class WechatLoginTest {
    private static StubServer server;

    @BeforeClass
    public static void startBackend() throws Exception {
        server = Backend.start();
    }

    @Before
    public void notLoggedIn() {
        Backend.logOut();
        // Installed before every test, before any screen is opened, so the app finds WeChat when
        // the button is tapped.
        WeChatApp.install();
    }

    /** Taps the WeChat button; WeChat answers for this WeChat user and the callback screen runs. */
    static void signInWithWechat(LoginActivity login, int errCode, String unionid) {
        login.findViewById(R.id.iv_other_mode_wx).performClick();
        SendAuth.Req request = WeChatApp.request();
        // The request must ask for user info scope.
        assertEquals("snsapi_userinfo", request.scope);
        // The server issues a code tied to this unionid, and the app later exchanges it.
        Intent answer = WeChatApp.answer(request, errCode, server.state().wechatCode(unionid));
        WXEntryActivity entry = Robolectric.buildActivity(WXEntryActivity.class, answer).setup().get();
        // Waiting for the callback screen to finish lets the caller inspect what the callback has
        // produced.
        Backend.waitUntil(entry::isFinishing);
    }

    /** The phone list that the login screen shows in a popup. */
    private ListView phonePopup(LoginActivity login) {
        // One-element array so the lambda can store the popup it finds; lambdas may only capture
        // effectively final locals.
        PopupWindow[] popup = new PopupWindow[1];
        // Only a showing popup whose content belongs to this login screen is taken, never one from
        // another screen.
        Backend.waitUntil(() -> (popup[0] = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow()) != null
                && popup[0].isShowing() && popup[0].getContentView().getContext() == login);
        return popup[0].getContentView().findViewById(R.id.lv_popup_phone);
    }

    /** Sends a code to the phone from a phone-binding screen and types it in, or another one. */
    static void bindByCode(LoginOtherModeActivity screen, String phone, boolean rightCode) {
        ((EditText) screen.findViewById(R.id.user_activity_login)).setText(phone);
        Button send = screen.findViewById(R.id.bt_send_code);
        send.performClick();
        // The disabled button is used as the sign that the code request has gone through.
        Backend.waitUntil(() -> !send.isEnabled());
        // A wrong code is made by choosing 000000, or 111111 when the real code is 000000, so it
        // never equals the real code.
        String code = server.state().lastSmsCode(phone);
        ((EditText) screen.findViewById(R.id.et_other_code)).setText(rightCode ? code : code.equals("000000") ? "111111" : "000000");
    }

    @Test
    public void aBoundPhoneIsOfferedAndAllowLogsIn() {
        LoginActivity login = Backend.openLogin();
        // wx-union-1 already has one bound phone, so the phone popup appears instead of the
        // binding screen.
        signInWithWechat(login, BaseResp.ErrCode.ERR_OK, "wx-union-1");

        ListView phones = phonePopup(login);
        assertEquals(1, phones.getAdapter().getCount());
        assertEquals("13800000001", phones.getAdapter().getItem(0));
        phones.getRootView().findViewById(R.id.bt_popup_phone_allow).performClick();

        // Allowing the offered phone logs in as that phone's user, 10001, and opens the home
        // screen.
        assertEquals(MainActivity.class.getName(), Backend.nextStarted(login).getComponent().getClassName());
        assertEquals("10001", ApplicationUtil.user.getId());
    }

    @Test
    public void withoutABoundPhoneAPhoneIsBoundByCodeAndLogsIn() {
        LoginActivity login = Backend.openLogin();
        signInWithWechat(login, BaseResp.ErrCode.ERR_OK, "wx-union-2");

        Intent bind = Backend.nextStarted(login);
        // A user with no bound phone is sent to the binding screen in WeChat mode.
        assertEquals(LoginOtherModeActivity.MODE_WX, bind.getIntExtra(LoginOtherModeActivity.PARAM_MODE, 0));
        LoginOtherModeActivity screen = Robolectric.buildActivity(LoginOtherModeActivity.class, bind).setup().get();
        bindByCode(screen, "13800000002", true);
        screen.findViewById(R.id.login_activity_login).performClick();

        assertEquals(MainActivity.class.getName(), Backend.nextStarted(screen).getComponent().getClassName());
        assertEquals("10002", ApplicationUtil.user.getId());
        // The bind is stored on the server under this unionid.
        assertEquals(Arrays.asList("13800000002"), server.state().wechatPhones("wx-union-2"));
    }

    @Test
    public void boundPhonesAreListedDeletedAndAdded() {
        LoginActivity login = Backend.openLogin();
        signInWithWechat(login, BaseResp.ErrCode.ERR_OK, "wx-union-3");
        phonePopup(login).getRootView().findViewById(R.id.tv_popup_phone_manage).performClick();

        Intent manageIntent = Backend.nextStarted(login);
        LoginManagePhoneActivity manage = Robolectric.buildActivity(LoginManagePhoneActivity.class, manageIntent).setup().get();
        RecyclerView list = manage.findViewById(R.id.rcv_manage_phone);
        // wx-union-3 starts with two bound phones.
        Backend.waitUntil(() -> list.getAdapter().getItemCount() == 2);
        manage.findViewById(R.id.tv_toolbar_right).performClick();
        // A RecyclerView creates view holders only when it is laid out, so measuring and laying it
        // out in a 1000x1000 box makes the holder for position 1 exist.
        list.measure(0, 0);
        list.layout(0, 0, 1000, 1000);
        list.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.iv_item_right_image).performClick();
        Backend.waitUntil(() -> list.getAdapter().getItemCount() == 1);
        // Deleting position 1 leaves only the first phone on the server.
        assertEquals(Arrays.asList("13800000001"), server.state().wechatPhones("wx-union-3"));

        manage.findViewById(R.id.tv_add_phone).performClick();
        Intent addIntent = Backend.nextStarted(manage);
        // From the manage screen the binding screen opens in add mode rather than login mode.
        assertEquals(LoginOtherModeActivity.MODE_WX_ADD, addIntent.getIntExtra(LoginOtherModeActivity.PARAM_MODE, 0));
        LoginOtherModeActivity add = Robolectric.buildActivity(LoginOtherModeActivity.class, addIntent).setup().get();
        bindByCode(add, "13800000002", true);
        Button done = add.findViewById(R.id.login_activity_login);
        // The done button enables only after a code has been entered, so it is awaited before the
        // click.
        Backend.waitUntil(done::isEnabled);
        done.performClick();
        Backend.waitUntil(add::isFinishing);
        assertEquals(Arrays.asList("13800000001", "13800000002"), server.state().wechatPhones("wx-union-3"));

        // the added phone goes back through the manage screen to the login screen's list
        shadowOf(manage).callOnActivityResult(1, shadowOf(add).getResultCode(), shadowOf(add).getResultIntent());
        // Receiving the added phone makes the manage screen finish, so its result can be relayed
        // to the login screen the same way.
        assertTrue(manage.isFinishing());
        shadowOf(login).callOnActivityResult(1, shadowOf(manage).getResultCode(), shadowOf(manage).getResultIntent());
        // The popup now lists both phones.
        assertEquals(2, phonePopup(login).getAdapter().getCount());

        // managed again: deleting every bound phone leaves no row
        phonePopup(login).getRootView().findViewById(R.id.tv_popup_phone_manage).performClick();
        LoginManagePhoneActivity again = Robolectric.buildActivity(LoginManagePhoneActivity.class, Backend.nextStarted(login)).setup().get();
        RecyclerView phones = again.findViewById(R.id.rcv_manage_phone);
        Backend.waitUntil(() -> phones.getAdapter().getItemCount() == 2);
        again.findViewById(R.id.tv_toolbar_right).performClick();
        // Deletes from the last row down, 1 then 0, so each clicked position still exists; the
        // layout is redone each time because a removal changes the holders.
        for (int row = 1; row >= 0; row--) {
            phones.measure(0, 0);
            phones.layout(0, 0, 1000, 1000);
            phones.findViewHolderForAdapterPosition(row).itemView.findViewById(R.id.iv_item_right_image).performClick();
            int left = row;
            // left is a final copy of row for the lambda; after deleting row r, r rows remain, for
            // example 1 after row 1 and 0 after row 0.
            Backend.waitUntil(() -> phones.getAdapter().getItemCount() == left);
        }
        assertTrue(server.state().wechatPhones("wx-union-3").isEmpty());
    }

    @Test
    public void aRefusedAnswerOrAWrongCodeLogsNobodyIn() {
        LoginActivity login = Backend.openLogin();
        // A refused answer, then an OK answer for a unionid the server has no user for; only the
        // toast after both is checked.
        signInWithWechat(login, BaseResp.ErrCode.ERR_AUTH_DENIED, "wx-union-4");
        signInWithWechat(login, BaseResp.ErrCode.ERR_OK, "nobody-on-wechat");
        assertEquals("微信登录失败", ShadowToast.getTextOfLatestToast());
        // Neither attempt started any screen.
        assertNull(shadowOf(login).getNextStartedActivity());

        // The third attempt reaches the binding screen, where a wrong code is entered.
        signInWithWechat(login, BaseResp.ErrCode.ERR_OK, "wx-union-4");
        LoginOtherModeActivity screen = Robolectric.buildActivity(LoginOtherModeActivity.class, Backend.nextStarted(login)).setup().get();
        bindByCode(screen, "13800000002", false);
        screen.findViewById(R.id.login_activity_login).performClick();
        // The wrong code is refused with the code_not string, and nothing is bound or logged in.
        Backend.waitUntil(() -> screen.getString(R.string.code_not).equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(server.state().wechatPhones("wx-union-4").isEmpty());
        assertNull(ApplicationUtil.user);
    }
}
