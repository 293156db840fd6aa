package com.obnolio.loginmobileauth;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.concurrent.atomic.AtomicReference;

import org.json.JSONObject;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

/** The phone of a run: its SIM, number and network, the pages it opens, waiting for answers. */
final class Phone {
    /**
     * MCC plus MNC, in the form TelephonyManager reports as the SIM operator.
     */
    static final String CHINA_MOBILE = "46000";
    static final String CHINA_TELECOM = "46003";
    static final String CHINA_UNICOM = "46001";

    private Phone() {
    }

    /** simOperator null = no SIM; network false = offline. */
    static Application set(String simOperator, String number, boolean network, boolean mobileData) {
        Application app = RuntimeEnvironment.getApplication();
        // Permissions are granted on every call, before any SIM or network state is set.
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE, Manifest.permission.ACCESS_NETWORK_STATE);
        TelephonyManager telephony = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
        // No SIM means state ABSENT, an empty operator and a null subscriber id, not only a
        // missing operator.
        shadowOf(telephony).setSimState(simOperator == null ? TelephonyManager.SIM_STATE_ABSENT : TelephonyManager.SIM_STATE_READY);
        shadowOf(telephony).setSimOperator(simOperator == null ? "" : simOperator);
        // The subscriber id is the operator code followed by ten digits.
        shadowOf(telephony).setSubscriberId(simOperator == null ? null : simOperator + "0123456789");
        shadowOf(telephony).setLine1Number(number);
        shadowOf(telephony).setDataEnabled(mobileData);
        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Offline is modelled as no active network at all, not as a disconnected one.
        shadowOf(connectivity).setActiveNetworkInfo(network ? ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED) : null);
        return app;
    }

    /** MergeAuthHelper.init; the code its listener hears. */
    static Integer init(String appId, String appKey) throws InterruptedException {
        // Blocks until the listener reports; null if nothing arrives and no page is started within
        // the await limit.
        final AtomicReference<Integer> code = new AtomicReference<>();
        MergeAuthHelper.getInstance().init(RuntimeEnvironment.getApplication(), appId, appKey, new MergeAuthInterface.InitListener() {
            @Override
            public void initResult(int result) {
                code.set(result);
            }
        });
        return await(code);
    }

    /** A listener that keeps the results it hears, the last in answer. */
    static MergeAuthInterface.TokenListener listener(final AtomicReference<JSONObject> answer, final java.util.List<JSONObject> all) {
        return new MergeAuthInterface.TokenListener() {
            @Override
            public void getToken(JSONObject result) {
                // Every result is kept in all, so repeated callbacks stay visible, while answer
                // holds only the newest.
                all.add(result);
                answer.set(result);
            }
        };
    }

    /** Runs the main looper until the answer is there or a page was started (at most 15 s). */
    static <T> T await(AtomicReference<T> answer) throws InterruptedException {
        Application app = RuntimeEnvironment.getApplication();
        // 600 rounds with a 25 ms sleep give about 15 s. Peeking leaves the started intent queued
        // for open.
        for (int i = 0; i < 600 && answer.get() == null && shadowOf(app).peekNextStartedActivity() == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(25);
        }
        // One more idle runs whatever the last round posted.
        shadowOf(Looper.getMainLooper()).idle();
        return answer.get();
    }

    /** Opens the page the app started last, as the system would; null if none was started. */
    static <A extends Activity> A open(Class<A> page) {
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity();
        // Only the intent at the head of the queue is checked; a page of another class stays
        // queued and null is returned.
        if (intent == null || !page.getName().equals(intent.getComponent().getClassName())) {
            return null;
        }
        // The intent is dequeued only once it matches, so later awaits no longer stop on it.
        shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // setup drives the page to a resumed, visible state, as the system would.
        return Robolectric.buildActivity(page, intent).setup().get();
    }

    /** The first view of that type, or showing that text, in the tree under root. */
    static View find(View root, Class<?> type, String text) {
        // A null type or text matches anything. The root is tested before its children, so the
        // first match in depth-first order wins.
        if ((type == null || type.isInstance(root)) && (text == null
                || root instanceof TextView && text.equals(((TextView) root).getText().toString()))) {
            return root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = find(((ViewGroup) root).getChildAt(i), type, text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Ticks the privacy box of the login page and taps its login button, as the user does. */
    static void agreeAndLogin(Activity page) {
        // The privacy box is ticked before the login label's parent is tapped, the same order a
        // user follows.
        View root = page.getWindow().getDecorView();
        ((View) find(root, android.widget.CheckBox.class, null).getParent()).performClick();
        ((View) find(root, TextView.class, "本机号码一键登录").getParent()).performClick();
    }
}
