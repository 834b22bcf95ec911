// Stand-in for the Umeng game analytics SDK (not served by any registry here): the kinds of app it analyses.
package com.umeng.analytics;

public class MobclickAgent {
    public enum EScenarioType {
        E_DUM_GAME
    }
}
