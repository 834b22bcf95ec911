// Stand-in for the Vungle SDK (not served by any registry here): play options of an ad.
package com.vungle.warren;

public class AdConfig {
}
