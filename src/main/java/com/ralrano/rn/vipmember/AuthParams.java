package com.ralrano.rn.vipmember;

/**
 * The VIP page's state for the process: the token the game opened it with (cleared when the page
 * closes), whether the page is open, and the open page.
 */
public class AuthParams {
    private static final AuthParams INSTANCE = new AuthParams();

    public volatile boolean active = false;
    private String token;
    private MemberListener memberListener;

    public interface MemberListener {
    }

    public static AuthParams getInstance() {
        return INSTANCE;
    }

    public synchronized String getToken() {
        return token;
    }

    public synchronized void setToken(String token) {
        this.token = token;
    }

    public void setMemberListener(MemberListener memberListener) {
        this.memberListener = memberListener;
    }

    public synchronized void clear() {
        token = null;
    }
}
