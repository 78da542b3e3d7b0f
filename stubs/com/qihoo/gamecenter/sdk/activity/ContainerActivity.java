// Stand-in for the 360 game center SDK's container activity (the SDK is not rebuilt here): an empty Activity.
package com.qihoo.gamecenter.sdk.activity;

import android.app.Activity;

public class ContainerActivity extends Activity {
}
