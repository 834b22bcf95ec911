// Stand-in for the Umeng game analytics SDK (not served by any registry here): the game agent. It keeps what it is given
// (set-up, resumes and pauses, events, payments, errors, the signed-in profile) where the tests
// can read it.
package com.umeng.analytics.game;

import android.content.Context;
import android.util.Pair;

import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class UMGameAgent {
    public static MobclickAgent.EScenarioType scenarioType;
    public static Context initializedWith;
    public static int resumes;
    public static int pauses;
    public static final List<Pair<String, Map<String, String>>> events = new ArrayList<>();
    /** Each payment is {money, item, number, price, source}. */
    public static final List<Object[]> payments = new ArrayList<>();
    public static final List<String> errors = new ArrayList<>();
    public static String profileUserId;

    public static void setScenarioType(Context context, MobclickAgent.EScenarioType type) {
        scenarioType = type;
    }

    public static void init(Context context) {
        initializedWith = context;
    }

    public static void onResume(Context context) {
        resumes++;
    }

    public static void onPause(Context context) {
        pauses++;
    }

    public static void onEvent(Context context, String eventId, Map<String, String> values) {
        events.add(new Pair<>(eventId, values));
    }

    public static void pay(double money, String item, int number, double price, int source) {
        payments.add(new Object[]{money, item, number, price, source});
    }

    public static void reportError(Context context, String error) {
        errors.add(error);
    }

    public static void onProfileSignIn(String userId) {
        profileUserId = userId;
    }

    public static void onProfileSignOff() {
        profileUserId = null;
    }
}
