// Stand-in for the AdMob AdRequest.
package com.google.ads;

public class AdRequest {
}
