/*
 * Adds nothing to FluwxWXEntryActivity, so every behaviour comes from that inherited base class.
 */
package com.obtatro.efaceboard.deskless.wxapi;

import com.jarvan.fluwx.wxapi.FluwxWXEntryActivity;

public class WXPayEntryActivity extends FluwxWXEntryActivity {
}
