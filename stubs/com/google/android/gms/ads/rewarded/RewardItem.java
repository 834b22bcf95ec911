// Stand-in for Google Mobile Ads (not served by any registry here): the reward a viewer earns.
package com.google.android.gms.ads.rewarded;

public class RewardItem {
}
