/*
 * Holds default settings for a video chat session as public mutable fields: server host and port,
 * session, audio and video modes, retry values, camera choice and logging switches. Nothing in the
 * class reads them; callers set and read the fields directly.
 */
package cn.com.ralvilix.chinastockopenaccount.plugin.anychat;

public class AnyChatConfig {

    public String userName = "Tom";

    public String password = "";

    public String serverIp = "demo.anychat.cn";//视频服务器地址

    public int serverPort = 8906;//视频服务器的端口

    public int sessionType = 0;

    public int videoMode = 0;

    public int audioMode = 0;

    public int connectTimeout = 150000;

    public int retryCount = 10;

    public int retryInterval = 3;

    public int cameraIndex = 1;

    public int usePushBuffers = 1;//非0时本地预览使用PUSH_BUFFERS类型

    public int enableLog = 0;

    public int enableEcho = 0;

    public int enableVoice = 0;

    public int videoFormat = 1;

    public int audioFormat = 1;

    public int renderMode = 0;

    public int useFrontCamera = 1;

    public int useGps = 0;

    public boolean autoStart;
}
