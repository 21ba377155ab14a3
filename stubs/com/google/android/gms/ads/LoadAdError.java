// Stand-in for the ad SDK's LoadAdError, handed to onAdFailedToLoad as no ad network is reached.
package com.google.android.gms.ads;

public class LoadAdError {
}
