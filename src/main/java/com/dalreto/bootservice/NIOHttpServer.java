/*
 * Runs an HTTP server on a fixed port that accepts OPTIONS, GET and POST on any path and answers
 * each request with a short status string. A lazily created shared instance registers itself as
 * the callback for all three methods in startServer, and nothing is served until that call opens
 * the listener. Only a /magic request whose body parsed into a multimap with a equal to "magic"
 * calls MagicBoot.SendMagic with its mac and ip. Every other case replies with a fixed code.
 */
package com.dalreto.bootservice;

import android.util.Log;

import com.koushikdutta.async.http.Multimap;
import com.koushikdutta.async.http.server.AsyncHttpServer;
import com.koushikdutta.async.http.server.AsyncHttpServerRequest;
import com.koushikdutta.async.http.server.AsyncHttpServerResponse;
import com.koushikdutta.async.http.server.HttpServerRequestCallback;

public class NIOHttpServer  implements HttpServerRequestCallback {
    private static final String TAG = "NIOHttpServer";
    /**
     * Read only when startServer calls listen, so changing it afterwards does not move an open
     * listener.
     */
    public static int PORT_LISTEN_DEFALT = 5000;
    AsyncHttpServer server = new AsyncHttpServer();
    private static NIOHttpServer mInstance;

    /**
     * The second null check inside the lock keeps two threads that both saw null from each
     * constructing an instance.
     */
    public static NIOHttpServer getInstance(){
        if(mInstance==null){
            synchronized (NIOHttpServer.class){
                if(mInstance==null){
                    mInstance = new NIOHttpServer();
                }
            }
        }
        return mInstance;
    }
    public void startServer(){
        // Every character is either a digit or a non-digit, so this pattern matches any path.
        server.addAction("OPTIONS","[\\d\\D]*",this);
        server.get("[\\d\\D]*", this);
        server.post("[\\d\\D]*", this);
        server.listen(PORT_LISTEN_DEFALT);
    }

    @Override
    public void onRequest(final AsyncHttpServerRequest request, AsyncHttpServerResponse response) {
        Log.d(TAG,"进来了，哈哈");
        String uri = request.getPath();
        Log.d(TAG,"Url-->"+uri);
        Multimap headers  =  request.getHeaders().getMultiMap();
        // Any body that is not a Multimap leaves parms null, which sends even a /magic request to
        // the final "-1" branch.
        Multimap parms = request.getBody().get() instanceof Multimap m ? m : null;
        if(headers!=null)
        {
            Log.d(TAG,"headers-->"+headers.toString());
        }
        // Lowercasing both sides makes the match case-insensitive, and the "-2" reply is sent
        // before the path is checked.
        if("OPTIONS".toLowerCase().equals(request.getMethod().toLowerCase())){
            Log.d(TAG,"OPTIONS探测性请求");
            response.send("-2");
            return;
        }

        else if(uri.equals("/magic")&&parms!=null){

            String a = parms.getString("a");
            String mac = parms.getString("mac");
            String ip = parms.getString("ip");
            // A missing a gives "noa", a value other than "magic" gives "0", and SendMagic's
            // boolean picks "ok" or "-3".
            if(a==null){
                response.send("noa");
                return;
            }
            else if(a.equals("magic")){
                boolean result = MagicBoot.SendMagic(mac,ip);
                if(result){
                    response.send("ok");
                }
                else{
                    response.send("-3");
                }
                return;
            }
            else{
                response.send("0");
                return;
            }

        }
        else{
            response.send("-1");
            return;
        }
    }
    /**
     * Pairs numeric codes with descriptions; onRequest sends its own string codes and does not use
     * these values.
     */
    public enum Status {

        REQUEST_OK(200, "请求成功"),
        REQUEST_ERROR(500, "请求失败"),
        REQUEST_ERROR_API(501, "无效的请求接口"),
        REQUEST_ERROR_CMD(502, "无效命令"),
        REQUEST_ERROR_DEVICEID(503, "不匹配的设备ID"),
        REQUEST_ERROR_ENV(504, "不匹配的服务环境");

        // 私有的构造方法
        private Status(int requestStatus, String description) {
            this.requestStatus = requestStatus;
            this.description = description;
        }

        private final String description;
        private final int requestStatus;

        public String getDescription() {
            return description;
        }

        public int getRequestStatus() {
            return requestStatus;
        }
    }
}
