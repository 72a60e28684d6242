// Stand-in for the Agora RTC SDK: a user's uid and account, filled by the engine's look-ups.
package io.agora.rtc.models;

public class UserInfo {
    public int uid;
    public String userAccount;
}
