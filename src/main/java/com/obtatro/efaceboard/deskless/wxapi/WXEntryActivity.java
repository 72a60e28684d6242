/*
 * Inherits every behaviour from FluwxWXEntryActivity and adds nothing of its own under this wxapi
 * package.
 */
package com.obtatro.efaceboard.deskless.wxapi;

import com.jarvan.fluwx.wxapi.FluwxWXEntryActivity;

public class WXEntryActivity extends FluwxWXEntryActivity {
}
