package com.galnotra.example;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.RadioButton;

import androidx.recyclerview.widget.RecyclerView;

import com.galnotra.backend.LocalBackend;
import com.galnotra.customerdesk.CustomerDesk;
import com.galnotra.example.wxapi.WXEntryActivity;
import com.galnotra.example.wxapi.WXPayEntryActivity;
import com.galnotra.sdk.R;
import com.galnotra.sdk.base.config.SDKConfig;
import com.galnotra.sdk.ue4.LLHSDKWrapper;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.tencent.mm.opensdk.channel.MMessageActV2;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.modelpay.PayResp;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.io.IOException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.function.Predicate;

import static org.robolectric.Shadows.shadowOf;

/**
 * The game's part: it starts the backend stand-in on 127.0.0.1 and points the SDK's backend
 * setting at it, runs GameActivity, and calls the wrapper method each line names with the line's
 * words as arguments ("Pay_startCNPay 600 gem.60 Gems role-1"); the word null passes null. The
 * lines onStart, onResume, onPause and onStop move the activity instead; allow and deny answer the
 * permission asked for last, "dialog positive" or "dialog negative" taps that button of the dialog
 * shown last, "tap One-key login" taps the view of the SDK page shown (or opened) last whose text or
 * description begins so, "type Email address alice@example.com" types the last word into the field
 * whose hint begins with the words before it, "sim 13800138000" puts a SIM of that number in the phone, "qr-scan 100000"
 * scans the QR page's code with a device where that account is signed in ("qr-scan 100000 false":
 * and keeps this one signed in only for now), and back shows the page the SDK opened last and goes back from it. On the
 * payment page, "pay WeChat" picks that channel and pays, "wechat 0" is WeChat's answer with that
 * error code, and close closes the page. "wechat-auth 0 alice" is WeChat's answer to a login: the
 * player's WeChat account alice authorised it (a non-zero code, such as -2, needs no account).
 * The other sides: "mail alice@example.com" reads the code last mailed there; "ban 100000" has the
 * sign-in server ban that account; "points 100000 60" has the pay server leave the player 60 points;
 * "play-limit 100000 0 1" gives the compliance server's play limit in ms for that user and its
 * heartbeat interval in seconds; "reply key player-1 Hello" is a desk agent's reply to that player;
 * "redpoint 3" is the package's red-point broadcast with 3 unread.
 * Each native callback is printed and kept as one line.
 */
public class Game implements AutoCloseable {
    private static final List<String> sTold = new ArrayList<>();

    private final LocalBackend backend = new LocalBackend(0);
    private final ActivityController<GameActivity> controller;
    /** The SDK page the player is on, such as the payment page. */
    private ActivityController<? extends Activity> page;

    public Game() throws IOException {
        backend.start();
        // The SDK's settings are read from its assets once, through the app's context.
        SDKConfig.setContext(RuntimeEnvironment.getApplication());
        SDKConfig.getConfigParams().setMainUrl(backend.url());
        synchronized (sTold) {
            sTold.clear();
        }
        controller = Robolectric.buildActivity(GameActivity.class).setup();
        // The phone has WeChat (ShadowWechatApp passes its signature), which names the activity taking payments.
        PackageInfo wechat = new PackageInfo();
        wechat.packageName = "com.tencent.mm";
        wechat.applicationInfo = new ApplicationInfo();
        wechat.applicationInfo.packageName = wechat.packageName;
        wechat.applicationInfo.metaData = new Bundle();
        wechat.applicationInfo.metaData.putString("com.tencent.mm.BuildInfo.OPEN_SDK_PAY_ENTRY_CLASSNAME", "com.tencent.mm.PayEntry");
        shadowOf(activity().getPackageManager()).installPackage(wechat);
    }

    public LocalBackend backend() {
        return backend;
    }

    public GameActivity activity() {
        return controller.get();
    }

    static void told(String name, Object... args) {
        StringBuilder line = new StringBuilder(name);
        for (Object arg : args) line.append(' ').append(arg);
        System.out.println(line);
        synchronized (sTold) {
            sTold.add(line.toString());
        }
    }

    /** The callback lines so far. */
    public List<String> told() {
        synchronized (sTold) {
            return new ArrayList<>(sTold);
        }
    }

    /** Calls what the line names and returns what the wrapper method returned, or null. */
    public Object call(String line) throws Exception {
        String[] words = line.trim().split("\\s+");
        switch (words[0]) {
            case "onStart": controller.start(); return null;
            case "onResume": controller.resume(); return null;
            case "onPause": controller.pause(); return null;
            case "onStop": controller.stop(); return null;
            case "allow": answerPermission(true); return null;
            case "deny": answerPermission(false); return null;
            case "back": return back();
            case "pay": return payWith(words[1]);
            case "wechat": wechatAnswers(Integer.parseInt(words[1])); return null;
            case "wechat-auth": wechatAuthorises(Integer.parseInt(words[1]), words.length > 2 ? words[2] : null); return null;
            case "dialog": tapDialog(words[1]); return null;
            case "sim": shadowOf(activity().getSystemService(TelephonyManager.class)).setLine1Number(words[1]); return null;
            case "tap": tap(line.trim().substring(4)); return null;
            case "type": type(line.trim().substring(5, line.trim().lastIndexOf(' ')), words[words.length - 1]); return null;
            case "qr-scan": return scanQRCode(Long.parseLong(words[1]), words.length < 3 || Boolean.parseBoolean(words[2]));
            case "close": page.get().findViewById(R.id.close).performClick(); endPage(); return null;
            case "mail": return readMail(words[1]);
            case "ban": backend.forbid(Long.parseLong(words[1])); return null;
            case "points": backend.setRestPoints(Long.parseLong(words[1]), Integer.parseInt(words[2])); return null;
            case "play-limit":
                backend.setPlayLimit(Long.parseLong(words[1]), Long.parseLong(words[2]));
                backend.setHeartbeatInterval(Long.parseLong(words[3]));
                return null;
            case "reply": CustomerDesk.agentReply(words[1], words[2], line.trim().split("\\s+", 4)[3]); return null;
            case "redpoint": sendRedPoint(Integer.parseInt(words[1])); return null;
            default: break;
        }
        List<String> args = Arrays.asList(words).subList(1, words.length);
        for (Method method : LLHSDKWrapper.class.getMethods()) {
            if (!method.getName().equals(words[0]) || Modifier.isNative(method.getModifiers())) continue;
            Object[] values = arguments(method.getParameterTypes(), args);
            if (values == null) continue;
            Object result = method.invoke(Modifier.isStatic(method.getModifiers()) ? null : activity().wrapper, values);
            if (result != null) System.out.println(words[0] + " returned " + result);
            return result;
        }
        throw new IllegalArgumentException("no wrapper method for: " + line);
    }

    /** The player answers the permission the game asked for last. */
    private void answerPermission(boolean granted) {
        ShadowActivity.PermissionsRequest request = shadowOf(activity()).getLastRequestedPermission();
        if (granted) shadowOf(activity().getApplication()).grantPermissions(request.requestedPermissions);
        int[] results = new int[request.requestedPermissions.length];
        Arrays.fill(results, granted ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED);
        activity().onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results);
    }

    /** The player reads the code last mailed to [email]. */
    private String readMail(String email) {
        String code = backend.mailedCode(email);
        System.out.println("the mail to " + email + " says " + code);
        return code;
    }

    /** The package sends its red-point broadcast with [unread] as the unread count. */
    private void sendRedPoint(int unread) {
        activity().sendBroadcast(new Intent(activity().getPackageName() + ".lilithpsp.redpoint")
                .setPackage(activity().getPackageName()).putExtra("unack_num", unread));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Shows the page the SDK opened last, then the player goes back from it; returns what was opened. */
    private Intent back() throws ClassNotFoundException {
        Intent intent = shadowOf(activity()).getNextStartedActivity();
        System.out.println("opened " + intent);
        if (intent == null || intent.getComponent() == null) return intent;
        openPage(intent);
        page.get().onBackPressed();
        endPage();
        return intent;
    }

    /** The player reads the dialog shown last and taps its button [which]: positive or negative. */
    private void tapDialog(String which) {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        System.out.println("the dialog says " + shadowOf(dialog).getMessage());
        dialog.getButton(which.equals("positive") ? DialogInterface.BUTTON_POSITIVE : DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** On the SDK page (opening it when it is not shown yet), the player taps the view whose text or description begins with [text]. */
    private void tap(String text) throws ClassNotFoundException {
        View view = find(shownPage().getWindow().getDecorView(), text);
        if (view == null) throw new IllegalArgumentException("nothing on the page reads: " + text);
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        if (page.get().isFinishing()) endPage();
    }

    /**
     * With the app on another device, where the account [appUid] is signed in, the player scans the
     * code that the QR page shows and confirms; [remember] keeps this device signed in. True when the
     * sign-in server took the scan.
     */
    private boolean scanQRCode(long appUid, boolean remember) throws Exception {
        View shown = find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), view -> view instanceof ImageView);
        Bitmap code = ((BitmapDrawable) ((ImageView) shown).getDrawable()).getBitmap();
        int[] pixels = new int[code.getWidth() * code.getHeight()];
        code.getPixels(pixels, 0, code.getWidth(), 0, 0, code.getWidth(), code.getHeight());
        BinaryBitmap image = new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(code.getWidth(), code.getHeight(), pixels)));
        boolean taken = backend.confirmQRCode(new QRCodeReader().decode(image).getText(), appUid, remember);
        settle(1_500); // the page asks the server each second
        return taken;
    }

    /** On the SDK page (opening it when it is not shown yet), the player types [text] into the field whose hint begins with [hint]. */
    private void type(String hint, String text) throws ClassNotFoundException {
        View field = find(shownPage().getWindow().getDecorView(), hint);
        if (field == null) throw new IllegalArgumentException("no field on the page reads: " + hint);
        ((TextView) field).setText(text);
    }

    /** The SDK page shown; when it closed or none is shown, the page the SDK opened last. */
    private Activity shownPage() throws ClassNotFoundException {
        if (page != null && page.get().isFinishing()) endPage();
        if (page == null) openPage(shadowOf(activity()).getNextStartedActivity());
        return page.get();
    }

    private static View find(View root, String text) {
        return find(root, view -> {
            CharSequence shown = view instanceof EditText ? ((EditText) view).getHint()
                    : view instanceof TextView ? ((TextView) view).getText() : view.getContentDescription();
            return view.isShown() && shown != null && shown.toString().startsWith(text);
        });
    }

    /** The first view under [view], itself included, that is [wanted]. */
    private static View find(View view, Predicate<View> wanted) {
        if (wanted.test(view)) return view;
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = find(((ViewGroup) view).getChildAt(i), wanted);
            if (found != null) return found;
        }
        return null;
    }

    /** Shows the SDK page that [intent] opens. */
    private void openPage(Intent intent) throws ClassNotFoundException {
        Class<? extends Activity> shown = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        page = Robolectric.buildActivity(shown, intent).setup();
    }

    /** On the payment page (opening it when it is not shown yet), the player picks the channel whose name begins with [name] and pays. */
    private Activity payWith(String name) throws ClassNotFoundException {
        if (page == null) openPage(shadowOf(activity()).getNextStartedActivity());
        RecyclerView channels = page.get().findViewById(R.id.rv_pay_channel);
        List<CharSequence> shown = new ArrayList<>();
        for (int i = 0; i < channels.getChildCount(); i++) {
            RadioButton channel = (RadioButton) channels.getChildAt(i);
            shown.add(channel.getText());
            if (channel.getText().toString().startsWith(name)) channel.performClick();
        }
        System.out.println("the page offers " + shown);
        page.get().findViewById(R.id.btn_domestic_pay_pay).performClick();
        return page.get();
    }

    /** WeChat answers the payment the page asked it for last with [errCode], through the game's WXPayEntryActivity. */
    private void wechatAnswers(int errCode) {
        PayReq request = new PayReq();
        request.fromBundle(shadowOf(page.get()).getNextStartedActivity().getExtras());
        PayResp response = new PayResp();
        response.prepayId = request.prepayId;
        response.errCode = errCode;
        wechatSends(response, WXPayEntryActivity.class);
        if (page.get().isFinishing()) endPage();
    }

    /**
     * WeChat answers the login the SDK asked it for last, through the game's WXEntryActivity:
     * with [errCode], and when it is 0 with an auth code that stands for the player's WeChat
     * account [wechatAccount].
     */
    private void wechatAuthorises(int errCode, String wechatAccount) {
        SendAuth.Req request = new SendAuth.Req();
        request.fromBundle(shadowOf(activity()).getNextStartedActivity().getExtras());
        SendAuth.Resp response = new SendAuth.Resp();
        response.state = request.state;
        response.errCode = errCode;
        response.code = wechatAccount;
        wechatSends(response, WXEntryActivity.class);
    }

    private void wechatSends(BaseResp response, Class<? extends Activity> entry) {
        MMessageActV2.Args args = new MMessageActV2.Args();
        args.targetPkgName = activity().getPackageName();
        args.targetClassName = entry.getName();
        args.content = "weixin://sendresp?appid=" + SDKConfig.getConfigParams().getWechatAppId();
        args.bundle = new Bundle();
        args.bundle.putString("wx_token_key", "com.tencent.mm.openapi.token");
        response.toBundle(args.bundle);
        MMessageActV2.send(activity(), args);
        Robolectric.buildActivity(entry, shadowOf(activity()).getNextStartedActivity()).setup().destroy();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void endPage() {
        page.pause().stop().destroy();
        page = null;
    }

    /**
     * The values for the parameters: the game's own objects, then one word each; a last array takes
     * the rest, another array one word split at commas.
     */
    private Object[] arguments(Class<?>[] types, List<String> words) {
        Object[] values = new Object[types.length];
        int next = 0;
        for (int i = 0; i < types.length; i++) {
            Class<?> type = types[i];
            if (type == Application.class) values[i] = activity().getApplication();
            else if (type == Activity.class || type == Context.class) values[i] = activity();
            else if (type == String[].class || type == ArrayList.class) {
                List<String> taken;
                if (i == types.length - 1) {
                    taken = words.subList(Math.min(next, words.size()), words.size());
                    next = words.size();
                } else if (next < words.size()) taken = Arrays.asList(words.get(next++).split(","));
                else return null;
                values[i] = type == ArrayList.class ? new ArrayList<>(taken) : taken.toArray(new String[0]);
            } else {
                if (next >= words.size()) return null;
                values[i] = value(type, words.get(next++));
            }
        }
        return next == words.size() ? values : null;
    }

    private static Object value(Class<?> type, String word) {
        if (type == int.class) return Integer.parseInt(word);
        if (type == long.class) return Long.parseLong(word);
        if (type == double.class) return Double.parseDouble(word);
        if (type == boolean.class) return Boolean.parseBoolean(word);
        if (word.equals("null")) return null;
        if (type == Locale.class) return Locale.forLanguageTag(word);
        if (type == Intent.class) return new Intent(Intent.ACTION_VIEW, Uri.parse(word));
        return word;
    }

    /** Runs the main thread until [prefix] has been told, at most [millis]; true when it was. */
    public boolean await(String prefix, long millis) throws InterruptedException {
        long end = System.currentTimeMillis() + millis;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            for (String line : told()) if (line.startsWith(prefix)) return true;
            if (System.currentTimeMillis() >= end) return false;
            Thread.sleep(20);
        }
    }

    /** Runs the main thread until nothing new has been told for [quiet] ms, at most ten seconds. */
    public void settle(long quiet) throws InterruptedException {
        long end = System.currentTimeMillis() + 10_000;
        int count = told().size();
        long last = System.currentTimeMillis();
        while (System.currentTimeMillis() < end && System.currentTimeMillis() - last < quiet) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
            if (told().size() != count) {
                count = told().size();
                last = System.currentTimeMillis();
            }
        }
    }

    @Override
    public void close() {
        com.galnotra.sdk.LilithSDK.getInstance(com.galnotra.sdk.special.uiless.domestic.LilithUILessDomestic.class).unInit();
        backend.stop();
    }
}
