/*
 * Sends a form-encoded POST of the accumulated parameters to a fixed billing endpoint on a
 * background thread, then turns the reply into a user message and a shared activation flag.
 * Callers build the body with addParam (or reset it with clearParams), call launch to run the
 * request, and read getResult once GameEngine.onActivationDone is called. The run method writes
 * code, result and http, and sets the static activated flag. Status 1300 and 1301 set the flag;
 * every other outcome clears it.
 */
import java.io.DataOutputStream;
import java.io.InputStream;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;

public final class ActivationClient implements Runnable {
    /**
     * Static, so one flag is shared by every instance; run sets it true only for status 1300 or
     * 1301.
     */
    public static boolean activated = false; // 激活标志

    private GameEngine game;
    private int code = 0; // 状态码
    private String result = ""; // 返回结果字符串
    /**
     * Form body built by addParam as name=value pairs joined by '&'; names and values are appended
     * exactly as given.
     */
    private String params = ""; // 请求参数字符串
    /**
     * Keeps the raw reply, or the "1"/"2" error marker, before parsing, so the catch branch in run
     * can show it.
     */
    private String http = ""; // 返回的http

    // 提交计费平台
    private static final String chargeurl = "http://10.0.0.172:80/bizcontrol/OrderSingleGame";

    public ActivationClient(GameEngine parent) {
        game = parent;
    }

    /**
     * Runs the request on a new thread; run is synchronized, so overlapping launches on one
     * instance execute one after another.
     */
    public final void launch() {
        new Thread(this).start();
    }

    /**
     * Throws NumberFormatException on non-numeric text, which the outer catch in run turns into
     * the generic failure message.
     */
    private static int parseStatus(String s) {
        return Integer.valueOf(s).intValue();
    }

    public final String getResult() {
        return result;
    }

    /**
     * Example: addParam("a","1") then addParam("b","2") gives "a=1&b=2"; the separator is added
     * only when params is already non-empty.
     */
    public final void addParam(String name, String value) {
        if (!params.equals("")) {
            params += "&";
        }
        params += (name + "=" + value);
    }

    public final void clearParams() {
        params = "";
    }

    public final synchronized void run() {
        result = ""; // reset state
        HttpConnection conn = null;
        DataOutputStream out = null;
        InputStream in = null;
        try {
            conn = (HttpConnection) Connector.open(chargeurl);
            conn.setRequestMethod(HttpConnection.POST);
            conn.setRequestProperty("X-Online-Host", "orders.example");
            conn.setRequestProperty("Accept", "*/*");
            conn.setRequestProperty("Content-Type",
                    "application/x-www-form-urlencoded");
            // Uses the platform default encoding, so Content-Length below is the byte count rather
            // than the character count.
            byte[] bytes = params.getBytes();

            conn.setRequestProperty("Content-Length", Integer.toString(bytes
                    .length));

            out = conn.openDataOutputStream();
            out.write(bytes);
            out.close();
            // The response code is read only after the body has been written and its stream
            // closed.
            code = conn.getResponseCode();
            
            if (code == 200) {
                in = conn.openInputStream();
                // getLength returns -1 when the server sends no length; result then stays empty,
                // and the parse below falls into the catch branch.
                int len = (int) conn.getLength();
                if (len > 0) {
                    byte[] data = new byte[len];
                    in.read(data);

                    result = new String(data);

                }
            } else {
                // A non-200 reply becomes "1" and an exception becomes "2" with code -1; neither
                // contains "status=", so parsing ends in the catch branch, which shows this
                // marker.
                result = "1";
            }

        } catch (Exception io) {

            System.out.println("error" + io.getMessage());
            code = -1;
            result = "2";
        } finally {
            try {
                if (conn != null)
                    conn.close();
                if (out != null)
                    out.close();
                if (in != null)
                    in.close();
            } catch (Exception io) {
            }

        }

        http = result;// 记录原始返回内容
        try {
            String response = result;
            result = response.substring(response.indexOf("hRet=") + 5);
            // Example: a reply containing "status=1300\r\n" yields "1300"; if no "\r" follows,
            // substring throws and the catch branch runs.
            result = response.substring(response.indexOf("status=") + 7);
            result = result.substring(0, result.indexOf("\r"));
            // Each branch compares the trimmed status and replaces result with a user message;
            // only 1300 and 1301 set activated to true.
            if (result.trim().equals("1300")) {
                activated = true;
                result = "您已购买成功，本次激活扣费6元,请继续游戏。（状态码：1300）";
            } else if (result.trim().equals("1301")) {
                activated = true;
                result = "激活成功，本次激活不扣费，请继续游戏。（状态码：1301）";
            } else if (result.trim().equals("1312")) {
                activated = false;

                result = "用户请求消费业务所属的套餐不存在订购关系（状态码：1312）";
            } else if (result.trim().equals("1316")) {
                activated = false;

                result = "用户不存在该套餐订购关系（状态码：1316）";

            } else if (result.trim().equals("115")) {
                activated = false;

                result = "您还没有订购本业务，请先订购（状态码：115）";

            } else if (result.trim().equals("118")) {
                activated = false;

                result = "您已经订购本业务（状态码：118）";
            } else if (result.trim().equals("139")) {
                activated = false;

                result = "您的手机号码无法使用本业务（状态码：139）";
            } else if (result.trim().equals("140")) {
                activated = false;

                result = "您没有点播本业务（状态码：140）";

            } else if (result.trim().equals("141")) {
                activated = false;

                result = "您的手机号码无法使用本业务（状态码：141）";

            } else if (result.trim().equals("1832")) {
                activated = false;

                result = "此业务未上线，敬请期待（状态码：1832）";

            } else if (result.trim().equals("1836")) {
                activated = false;

                result = "此业务代测试（状态码：1836）";

            } else if (result.trim().equals("1874")) {
                activated = false;

                result = "您的手机号码无法使用本业务（状态码：1874）";

            } else if (result.trim().equals("1875")) {
                activated = false;

                result = "无法获取您的手机号，请稍候再试（状态码：1875）";

            } else if (result.trim().equals("1877")) {
                activated = false;

                result = "请使用手机访问（状态码：1877）";

            } else if (parseStatus(result.trim()) >= 9000) {
                activated = false;

                result = "系统繁忙,现在无法使用,请您稍后再试（状态码："
                        + parseStatus(result.trim()) + "）";

            } else {
                activated = false;

                result = "激活失败（状态码：" + result.trim() + "），请返回重试";
            }
        } catch (Exception ex) {

            activated = false;

            // Any parse failure reports the unparsed reply saved in http.
            result = "激活失败（状态码：" + http + "），请返回重试";

        }
        // Called on every path, after result and activated hold their final values.
        GameEngine.onActivationDone();
    }
}
