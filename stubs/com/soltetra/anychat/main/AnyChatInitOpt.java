/* Stand-in for the AnyChat SDK's login options (vendor code, not served). */
package com.soltetra.anychat.main;

import com.soltetra.anychat.login.AnyChatLoginEvent;

public class AnyChatInitOpt {
    public String userId;
    public String nickName;
    public String password;
    public String serverIp;
    public int serverPort;
    public AnyChatLoginEvent loginEvent;

    public AnyChatInitOpt(String userId, String nickName, String password, String serverIp, int serverPort,
                          AnyChatLoginEvent loginEvent) {
        this.userId = userId;
        this.nickName = nickName;
        this.password = password;
        this.serverIp = serverIp;
        this.serverPort = serverPort;
        this.loginEvent = loginEvent;
    }
}
