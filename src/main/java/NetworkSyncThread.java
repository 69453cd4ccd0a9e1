import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;
import javax.microedition.rms.RecordStore;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.TextMessage;

public final class NetworkSyncThread extends Thread {
    private byte[] flackData;
    private String flackText;
    private static byte[] userIdBytes;
    private static String userId = "";
    private static boolean firstFetch = true;
    private static boolean enabled = false;
    static int action;
    private static int resultCode;

    public NetworkSyncThread(int p) {
        action = p;
        resultCode = -1;
    }

    public final void run() {
        RecordStore rs;
        switch (action) {
            case 0:
                try {
                    rs = RecordStore.openRecordStore("userinfor", true);
                    if (rs.getNumRecords() == 0) {
                        userIdBytes = httpGet("http://10.0.0.172:80/wap/ranking/brainstorm/getid.jsp", "203.0.113.10");
                        if (firstFetch && userIdBytes != null) {
                            userIdBytes = httpGet("http://10.0.0.172:80/wap/ranking/brainstorm/getid.jsp", "203.0.113.10");
                            firstFetch = false;
                        }
                        userId = "";
                        for (int i = 0; i < userIdBytes.length; ++i) {
                            userId = new StringBuffer(String.valueOf(userId)).append((char)userIdBytes[i]).toString();
                        }
                        System.out.println(new StringBuffer("userIDStr = ").append(userId).toString());
                        userId = userId.trim();
                        userIdBytes = null;
                        userIdBytes = userId.getBytes();
                        rs.addRecord(userId.getBytes(), 0, userId.getBytes().length);
                        rs.closeRecordStore();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    resultCode = 1;
                    GameEngine.networkState = 3;
                }
                break;
            case 5:
                this.loadFlackRecords();
                if (resultCode == 0) {
                    GameEngine.networkState = 0;
                }
                break;
            case 3:
                break;
            case 6:
                if (GameEngine.downloadUrl == null || GameEngine.downloadUrl.trim().equals("")) {
                    this.loadFlackRecords();
                }
                if (resultCode == 1) break;
                {
                    String tel = GameEngine.friendPhone;
                    String message = "\u6211\u8fd9\u4e24\u5929\u53d1\u73b0\u4e86\u4e00\u4e2a\u8d85\u9177\u8d85\u597d\u73a9\u7684\u624b\u673a\u6e38\u620f--\u300a\u70e7\u6b7b\u8111\u7ec6\u80de--\u667a\u52c7\u5927\u51b2\u5173\u300b\uff0c\u4e00\u8d77\u6765\u73a9\u73a9\u770b\u5427\uff01\u624b\u673a\u4e0b\u8f7d\u5730\u5740\uff1a".concat(GameEngine.downloadUrl);
                    boolean sendSMS = true;
                    if (Runtime.getRuntime().totalMemory() == 8000000) {
                        sendSMS = true;
                    }
                    MessageConnection conn = null;
                    try {
                        conn = (MessageConnection) Connector.open(new StringBuffer("sms://").append(tel).toString());
                        TextMessage txtmsg = (TextMessage) conn.newMessage("text");
                        txtmsg.setAddress(new StringBuffer("sms://").append(tel).toString());
                        txtmsg.setPayloadText(message);
                        conn.send(txtmsg);
                    } catch (Throwable ex) {
                        ex.printStackTrace();
                        sendSMS = false;
                    }
                    if (conn != null) {
                        try {
                            conn.close();
                        } catch (Exception e) {
                            e.printStackTrace();
                            sendSMS = false;
                        }
                    }
                    if (sendSMS) {
                        resultCode = 0;
                        GameEngine.networkState = 2;
                        System.out.println("sendSMS OK");
                    } else {
                        resultCode = 1;
                        GameEngine.networkState = 3;
                    }
                }
                if (resultCode != 0) break;
                GameEngine.networkState = 0;
                break;
        }
    }

    private void loadFlackRecords() {
        RecordStore rs = null;
        try {
            rs = RecordStore.openRecordStore("flack", true);
            rs.closeRecordStore();
            RecordStore.deleteRecordStore("flack");
            rs = RecordStore.openRecordStore("flack", true);
            String flackFile = "wap_m.txt";
            this.flackData = httpGet(new StringBuffer("http://10.0.0.172:80/wap/ranking/brainstorm/").append(flackFile).toString(), "203.0.113.10");
            if (firstFetch) {
                firstFetch = false;
                this.flackData = null;
                this.flackData = httpGet(new StringBuffer("http://10.0.0.172:80/wap/ranking/brainstorm/").append(flackFile).toString(), "203.0.113.10");
            }
            this.flackText = null;
            this.flackText = new String(this.flackData, "UTF-8");

            System.out.println(new StringBuffer("flackAllStr = ").append(this.flackText).toString());
            this.flackText = this.flackText.trim();
            this.flackData = null;
            String AllStr = this.flackText;
            this.flackText = null;
            String specialChar = "&&";
            int i;

            // entries are separated by "&&"; ".png" entries are downloaded, others stored as UTF strings
            for (i = AllStr.indexOf(specialChar); i != -1; i = AllStr.indexOf(specialChar)) {
                String beginStr = AllStr.substring(0, i);
                beginStr = beginStr.trim();
                if (beginStr == null || beginStr.equals("")) {
                    beginStr = "null";
                }
                AllStr = AllStr.substring(i + specialChar.length());
                if (beginStr.indexOf(".png") != -1) {
                    byte[] p = httpGet(new StringBuffer("http://10.0.0.172:80/wap/ranking/brainstorm/").append(beginStr).toString(), "203.0.113.10");
                    if (firstFetch && p != null) {
                        p = httpGet(new StringBuffer("http://10.0.0.172:80/wap/ranking/brainstorm/").append(beginStr).toString(), "203.0.113.10");
                        firstFetch = false;
                    }
                    rs.addRecord(p, 0, p.length);
                } else {
                    ByteArrayOutputStream dd = new ByteArrayOutputStream();
                    DataOutputStream die = new DataOutputStream(dd);
                    die.writeUTF(beginStr);
                    byte[] data = dd.toByteArray();
                    rs.addRecord(data, 0, data.length);
                }
            }
            String endStr = AllStr;
            endStr = endStr.trim();
            if (endStr == null || endStr.equals("")) {
                endStr = "null";
            }
            ByteArrayOutputStream dd = new ByteArrayOutputStream();
            DataOutputStream die = new DataOutputStream(dd);
            die.writeUTF(endStr);
            byte[] data = dd.toByteArray();
            rs.addRecord(data, 0, data.length);
            rs.closeRecordStore();
            GameEngine.refreshFlack();

            if (action != 6) {
                resultCode = 0;
                GameEngine.networkState = 2;
            }
        } catch (Exception e) {
            e.printStackTrace();
            try {
                rs.closeRecordStore();
            } catch (Exception ex) {
            }
            resultCode = 1;
            GameEngine.networkState = 3;
        }
    }

    private static byte[] httpGet(String URL, String server) {
        byte[] ret = null;
        HttpConnection con = null;
        InputStream io = null;
        ByteArrayOutputStream buffer = null;
        try {
            con = (HttpConnection) Connector.open(URL);
            if (con == null) {
                return null;
            }
            con.setRequestMethod("GET");
            con.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            if (server != null) {
                con.setRequestProperty("X-Online-Host", server);
            }
            int rc = con.getResponseCode();
            if (rc != HttpConnection.HTTP_OK) {
                return null;
            }
            io = con.openInputStream();
            if (io == null) {
                return null;
            }
            int size = (int) con.getLength();
            if (size > 0) {
                ret = new byte[size];
                int rsize = 0;
                int read = 0;
                while (rsize != size && read != -1) {
                    int readsize = Math.min(1024, size - rsize);
                    read = io.read(ret, rsize, readsize);
                    rsize = read + rsize;
                }
            } else {
                buffer = new ByteArrayOutputStream();
                int data = 0;
                while ((data = io.read()) != -1) {
                    buffer.write(data);
                }
                buffer.close();
                ret = buffer.toByteArray();
            }
        } catch (Throwable e) {
            e.printStackTrace();
            if (ret != null) ret = null;
            return null;
        } finally {
            try {
                if (io != null) {
                    io.close();
                }
                if (con != null) {
                    con.close();
                }
                if (buffer != null) {
                    buffer = null;
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        if (ret != null) {
            return ret;
        }
        return null;
    }
}
