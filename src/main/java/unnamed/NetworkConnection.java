/*
 * Sends requests to a server and returns the reply as text, as an open input stream or as a
 * decoded image, using one of three paths: a plain HTTP POST, a ConnectionFactory connection with
 * an extra host header, or a socket that frames each message with a length and an id. Every method
 * shares the static connection, streams, socket and status fields, so only one exchange can be in
 * progress at a time. Every HTTP method first calls disconnect, while the socket methods keep the
 * socket and its streams open between calls. requestText and openStream are the entry points: they
 * run setupConnection once, drop an idle connection, then choose a path from useSocket,
 * httpEnabled and AppContext.networkMode. If the first HTTP attempt ends with status 4, they retry
 * through a second HTTP method.
 */
package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class NetworkConnection {
    /**
     * Not read or written by any method shown here.
     */
    public static String lastMessage = null;
    /**
     * disconnect resets this to -1 and sequence to 0; nothing else here changes either value.
     */
    public static int sessionId = 0;
    public static int sequence = 0;
    /**
     * Holds the HTTP connection of the current request, so the next call to disconnect can close
     * it.
     */
    public static HttpURLConnection connection = null;
    /**
     * Holds the response stream of the current request. The stream-returning methods hand this
     * same object to their caller, and the socket methods reuse it as long as it is non-null.
     */
    public static InputStream inputStream = null;
    public static OutputStream outputStream = null;
    /**
     * Kept open across socket requests; it is reopened only after disconnect has set it to null.
     */
    public static AppSocket socket = null;
    public static Connection altConnection = null;
    /**
     * Progress of the latest request: 0 at the start, 1 once the body is sent, 2 once the response
     * stream is open, 3 after a complete read and 4 on an exception. A non-200 reply leaves it at
     * 1.
     */
    public static int status = 0;
    /**
     * The dispatchers clear this after a fallback request that does not end in status 4, so later
     * calls go straight to the fallback path.
     */
    public static boolean httpEnabled = true;
    public static boolean autoRetry = true;
    /**
     * setupConnection sets this only when the server answers the socket probe with non-empty text.
     */
    public static boolean useSocket = false;
    /**
     * setupConnection sets this at its start, so the setup runs once even when it fails.
     */
    public static boolean initialized = false;
    /** Time of the last request; a kept connection idle for five minutes is dropped. */
    public static long lastRequestTime = 0;
    /**
     * Reads b[0..3] as a big-endian signed int; for example {0x00, 0x00, 0x01, 0x02} gives 258.
     * The mask 0xff keeps a byte such as -1 from sign-extending over the bits already placed. An
     * array shorter than four bytes throws ArrayIndexOutOfBoundsException.
     */
    public static int bytesToInt(byte[]b) {
        int value = 0;
        value |= b[0] & 0xff;    // MSB
        value <<= 8;
        value |= b[1] & 0xff;    // Add byte
        value <<= 8;
        value |= b[2] & 0xff;    // Add byte.
        value <<= 8;
        value |= b[3] & 0xff;    // Add LSB
        return value;
    }

    /**
     * A first byte of 0x80 or more makes the value negative, and this turns that case into an
     * IOException instead of a negative loop bound or buffer size.
     */
    private static int readFrameLength(byte[] lenb) throws IOException {
        int len = bytesToInt(lenb);
        if (len < 0) {
            throw new IOException("invalid content length " + len);
        }
        return len;
    }


    /**
     * Allocated on first use and reused by every readChunk call. The String built from it copies
     * the bytes, so reusing it does not change text that was already returned.
     */
    private static byte[] readBuffer = null;
    // Reads up to one buffer of bytes; returns null at end of stream
    private static String readChunk(InputStream in) throws IOException {
        if (readBuffer==null) {
            readBuffer = new byte[2048];
        }
        int i=0;
        int c=0;
        // Takes one byte per read() call until the buffer is full or the stream ends, so one chunk
        // holds at most 2048 bytes.
        for (; i<readBuffer.length; i++){
            c=in.read();
            if (c==-1) break;
            readBuffer[i]=(byte)c;
        }
        // Returns null only when the stream ended before any byte was read. A final short chunk is
        // still returned, and the following call gives null. ISO8859_1 maps each byte to one char,
        // so the String length equals the byte count.
        if (c==-1 && i==0) return null;
        else return new String(readBuffer, 0,i,"ISO8859_1");
    }


    /**
     * requestText turns a failed request into an empty string, so this returns null only for a
     * null url.
     */
    public static String fetchUrl(String url){
        if (url==null) return null;

        return NetworkConnection.requestText(url);

    }

    /**
     * POSTs body through a plain HttpURLConnection and reads the whole reply as ISO-8859-1 text.
     * It returns null with status 1 on a non-200 reply and null with status 4 on any exception.
     * Only status 4 makes the dispatchers fall back to postRequestHttp.
     */
    public static String postRequest(String httpUrl, String body){
        Thread originalThread=Thread.currentThread();
        String res = null;
        AppContext.log("send post request 1");
        status = 0;

        try{

            // Closes whatever the previous request left in the shared fields before this request
            // stores its own connection and streams there.
            disconnect();
            URL url;
            url = new URL(httpUrl);
            connection =
                    (HttpURLConnection)url.openConnection();
            AppContext.log("post *************");

            connection.setDoInput(true);
            connection.setDoOutput(true);
            connection.setUseCaches(false);
            connection.setRequestMethod("POST");
            connection.setRequestProperty("User-Agent", "Profile/MIDP-1.0 Configuration/CLDC-1.0");
            connection.setRequestProperty("Content-Language", "en-US");
            connection.setRequestProperty("Content-Type","application/x-www-form-urlencoded");
            // Each char becomes exactly one byte under ISO8859_1, so the character count matches
            // the number of bytes written below.
            connection.setRequestProperty("Content-Length",String.valueOf(body.length()));
            AppContext.statusText=AppContext.translate("Connecting");
            outputStream = connection.getOutputStream();
            outputStream.write(body.getBytes("ISO8859_1"));
            outputStream.flush();
            AppContext.log("post 2");
            status = 1;

            // On a non-200 reply the connection stays in the static field until the next
            // disconnect.
            if(connection.getResponseCode() != 200){
                AppContext.log("Return code="+connection.getResponseCode());
                return null;
            }

            inputStream = connection.getInputStream();
            status = 2;
            // The reply is built by string concatenation, one chunk of at most 2048 chars at a
            // time.
            String text="";

            String detailmessage = AppContext.translate("Read : ");
            while (true) {
                String data = readChunk(inputStream);

                if (data==null) break;
                AppContext.traceMarker = "sendPostRequest 1";
                // LoadingScreen.stopping aborts the read, and the catch turns that into status 4 and
                // a null result.
                if (originalThread != Thread.currentThread()||LoadingScreen.stopping) {
                    throw new Exception("network interupt");
                }
                text += data;
                // Adds whole kilobytes per chunk. A full 2048-char chunk adds 2, and a 1500-char
                // chunk adds 1, because 1500/1024 is 1 in integer division.
                AppContext.downloadedKb = AppContext.downloadedKb+data.length()/1024;
                AppContext.statusText = detailmessage +
                        text.length() / 1024 +
                        "k (" + AppContext.downloadedKb + "k)";
            }
            // res is set only after the stream ends, so an abort during the loop leaves the result
            // null.
            res = text;
            AppContext.log("actual data size : " + text.length());
            status = 3;
        } catch (Exception e) {
            e.printStackTrace();
            status=4;
        }
        return res;
    }

    /**
     * Closes and clears each held resource, each in its own try, so a failure to close one does
     * not prevent closing the rest. A field whose close throws keeps its old value, because the
     * assignment to null comes after the close. Clearing socket and the streams is what makes the
     * next socket request open a new connection.
     */
    public static void disconnect(){
        sequence = 0;
        sessionId = -1;
        status = 0;
        AppContext.log("destroy");
        if (inputStream != null) {
            try {
                inputStream.close();
                inputStream = null;
            } catch (Exception e2) {
            }
        }
        if (outputStream != null) {
            try {
                outputStream.close();
                outputStream = null;
            } catch (Exception e3) {
            }
        }
        if (connection != null) {
            try {
                connection.disconnect();
                connection = null;
            } catch (Exception e1) {
            }
        }
        if (socket != null) {
            try {
                socket.close();
                socket = null;
            } catch (Exception e1) {
            }
        }
        if (altConnection != null) {
            try {
                altConnection.close();
                altConnection = null;
            } catch (Exception e1) {
            }
        }
    }
    /**
     * Big-endian counterpart of bytesToInt; for example 258 becomes {0x00, 0x00, 0x01, 0x02}. The
     * (byte) cast keeps only the low eight bits of each shift.
     */
    public static byte[] intToBytes(int i) {
        byte[] bytes = new byte[4];
        int offset = 0;
        bytes[offset++] = (byte)(i >> 24);
        bytes[offset++] = (byte)(i >> 16);
        bytes[offset++] = (byte)(i >> 8);
        bytes[offset++] = (byte)(i >> 0);
        return bytes;
}
    /** Request a stream from server.
     * @param urlstring the string to specify the url end-point; only urls with a query part are requested
     *
     * */
    public static InputStream openStream(String urlstring) {
    	// Follows the same routing as requestText but returns the response stream unread. A url
    	// without a query therefore gets null.
    	InputStream res=null;
        if (urlstring == null) {
            return null;
        }
        // The first request triggers setupConnection, which decides whether later calls use the
        // socket.
        if(!initialized) {
            setupConnection("http://www.game-portal.example", AppContext.socketUrl);
        }
        // A gap of more than 5*60000 ms, that is 300000 ms or five minutes, since the previous
        // request drops every held connection first.
        if (System.currentTimeMillis()- lastRequestTime > 5*60000) {
            disconnect();
        }
        lastRequestTime = System.currentTimeMillis();
    	// indexOf must be greater than 0, so a url whose query starts at index 0 is also skipped.
    	if (urlstring.indexOf("?") > 0) {
            if (!useSocket) {
                AppContext.log("use http connection");
                if (httpEnabled) {
                    if (AppContext.networkMode == AppContext.cmwapMode) {
                        // In this network mode the url goes through AppConfig.serverUrl with a
                        // fixed host and port, and the request carries an empty body.
                        urlstring = AppConfig.serverUrl(urlstring, "10.0.0.172:80");
                        res = getPostStreamCmwap(urlstring, "");
                    } else {
                        String address = urlstring.substring(0, urlstring.indexOf("?"));
                        String body = urlstring.substring(urlstring.indexOf("?") + 1);
                        res = getPostStream(address, body);
                    }
                }
                // Runs after a failed first attempt (status 4) or when an earlier fallback cleared
                // httpEnabled. Outside the cmwap mode it uses getPostStreamDirect, which opens the
                // connection through ConnectionFactory.
                if ((status == 4) || !httpEnabled) {
                    if (AppContext.networkMode == AppContext.cmwapMode) {
                        String url = AppConfig.serverUrl(urlstring, "10.0.0.172:80");
                        res = getPostStreamCmwap(url, "");
                    } else {
                        String address = urlstring.substring(0, urlstring.indexOf("?"));
                        String body = urlstring.substring(urlstring.indexOf("?") + 1);
                        res = getPostStreamDirect(address, body);
                    }
                    // httpEnabled stays false when the fallback did not end in status 4, so later
                    // calls skip the first attempt. If the fallback also failed, it is set back to
                    // true, so the next call tries the first path again.
                    httpEnabled = false;
                    if (status == 4) {
                        httpEnabled = true;
                    }
                }
            } else {
                AppContext.log("use socket connection");
                // The whole url, query included, becomes the socket frame payload.
                res = getPostStreamSocket(AppContext.socketUrl, urlstring);
            }

		}
		if (res == null){
			return null;
        }
		return res;
    }


    /**
     * Does the same POST and full read as postRequest, but gets the HttpURLConnection from the
     * UrlConnection that ConnectionFactory.openConnection returns, and does not print exceptions.
     * It returns null with status 1 on a non-200 reply and null with status 4 on an exception.
     */
    public static String postRequestHttp(String httpUrl, String body){
        Thread originalThread=Thread.currentThread();
        String res = null;
        status = 0;
        AppContext.log("send post request 2");
        try{
            disconnect();
            connection =
                    (HttpURLConnection) ((UrlConnection) ConnectionFactory.openConnection(httpUrl, 3, true)).connection;
            connection.setRequestMethod("POST");
            connection.setRequestProperty("User-Agent","Profile/MIDP-1.0 Configuration/CLDC-1.0");
            connection.setRequestProperty("Content-Language", "en-US");
            connection.setRequestProperty("Content-Type","application/x-www-form-urlencoded");
            connection.setRequestProperty("Content-Length",String.valueOf(body.length()));
            AppContext.statusText=AppContext.translate("Connecting");
            outputStream = connection.getOutputStream();
            outputStream.write(body.getBytes("ISO8859_1"));
            outputStream.flush();
            status = 1;
            // A non-200 reply gives null with status 1, so the dispatchers do not retry it.
            if(connection.getResponseCode() != 200){
                AppContext.log("Return code="+connection.getResponseCode());
                return null;
            }
            // The same chunked read as in postRequest follows; it can be stopped through
            // LoadingScreen.stopping.
            inputStream = connection.getInputStream();
            status = 2;
            String text="";
            String detailmessage = AppContext.translate("Read : ");
            while (true) {
                String data = readChunk(inputStream);

                if (data==null) break;
                AppContext.traceMarker = "sendPostRequest 1";
                if (originalThread != Thread.currentThread()||LoadingScreen.stopping) {
                    throw new Exception("network interupt");
                }
                text += data;
                AppContext.downloadedKb = AppContext.downloadedKb+data.length()/1024;
                AppContext.statusText = detailmessage +
                        text.length() / 1024 +
                        "k (" + AppContext.downloadedKb + "k)";
            }
            // Status 3 is set only after the stream has been read to its end.
            res = text;
            status = 3;
        }
        catch (Exception e) {
            status=4;
        }
        return res;
    }


    /**
     * Sends the POST like postRequest but returns the response stream without reading it. The
     * stream is also stored in the static inputStream field, so the next disconnect, which every
     * HTTP method calls first, closes it even if the caller is still reading.
     */
    public static InputStream getPostStream(String httpUrl, String body){
        InputStream res = null;
        AppContext.log("getPostStream_http1 send post request 1");
        status = 0;
        try{
            // Any stream that a previous call handed out is closed here.
            disconnect();
            URL url;
            url = new URL(httpUrl);
            connection =
                    (HttpURLConnection)url.openConnection();
            AppContext.log("post *************");
            connection.setDoInput(true);
            connection.setDoOutput(true);
            connection.setUseCaches(false);
            AppContext.log("post");
            connection.setRequestMethod("POST");
            connection.setRequestProperty("User-Agent", "Profile/MIDP-1.0 Configuration/CLDC-1.0");
            connection.setRequestProperty("Content-Language", "en-US");
            connection.setRequestProperty("Content-Type","application/x-www-form-urlencoded");
            connection.setRequestProperty("Content-Length",String.valueOf(body.length()));
            AppContext.statusText = AppContext.translate("Connecting");
            outputStream = connection.getOutputStream();
            outputStream.write(body.getBytes("ISO8859_1"));
            outputStream.flush();
            status = 1;
            // A non-200 reply gives null with status 1, and the connection stays held until the
            // next disconnect.
            if(connection.getResponseCode() != 200){
                AppContext.log("Return code="+connection.getResponseCode());
                return null;
            }
            inputStream = connection.getInputStream();
            status = 2;
            // Status stays 2, because the data has not been read yet.
            res=inputStream;


        } catch (Exception e) {
            e.printStackTrace();
            status=4;
        }
        return res;
    }


    /**
     * Returns the reply as text, or an empty string when the request fails; it returns null only
     * for a null url. A url with a query after index 0 is split into address and form body. Any
     * other url is POSTed whole with an empty body.
     */
    public static String requestText(String httpUrl){
        String res = "";
        if (httpUrl==null) res= null;
        else {
            // if haven't set up connection, set it up
            if (!initialized) setupConnection("http://www.game-portal.example",AppContext.socketUrl);
            // Drops held connections once more than five minutes (300000 ms) have passed since the
            // last request.
            if (System.currentTimeMillis()- lastRequestTime > 5*60000) {
                disconnect();
            }
            lastRequestTime = System.currentTimeMillis();
            if (httpUrl.indexOf("?")>0) {
                if (!useSocket) {
                    AppContext.log("use http connection");
                    if (httpEnabled) {
                        // In the cmwap mode the full url, query included, goes through
                        // AppConfig.serverUrl and is sent with an empty body.
                        if (AppContext.networkMode==AppContext.cmwapMode) {
                            httpUrl=AppConfig.serverUrl(httpUrl, "10.0.0.172:80");
                            res = postRequestCmwap(httpUrl, "");
                        }
                        else {
                            String address = httpUrl.substring(0, httpUrl.indexOf("?"));
                            String body = httpUrl.substring(httpUrl.indexOf("?") + 1);
                            res = postRequest(address, body);
                        }
                    }
                    // The fallback runs when the first attempt threw (status 4) or when
                    // httpEnabled was already cleared. Outside the cmwap mode it uses
                    // postRequestHttp.
                    if ((status==4)||!httpEnabled) {
                        if (AppContext.networkMode==AppContext.cmwapMode) {
                            httpUrl=AppConfig.serverUrl(httpUrl, "10.0.0.172:80");
                            res = postRequestCmwap(httpUrl, "");
                        }
                        else {
                            String address = httpUrl.substring(0, httpUrl.indexOf("?"));
                            String body = httpUrl.substring(httpUrl.indexOf("?") + 1);
                            res = postRequestHttp(address, body);
                        }
                        // httpEnabled is cleared unless the fallback itself ended in status 4, and
                        // later calls then go directly to the fallback.
                        httpEnabled=false;
                        if (status==4) httpEnabled=true;
                    }
                }
                else {
                    AppContext.log("use socket connection");
                    // The socket path sends the full url as the frame payload, without splitting
                    // it.
                    res=postSocketText(AppContext.socketUrl,httpUrl);
                }
            }
            else {
                if (!useSocket) {
                    AppContext.log("use http connection");
                    if (httpEnabled) {
                        if (AppContext.networkMode==AppContext.cmwapMode) {
                            httpUrl=AppConfig.serverUrl(httpUrl, "10.0.0.172:80");
                            res = postRequestCmwap(httpUrl, "");
                        }
                        else {
                            String address = httpUrl;
                            String body = "";
                            res = postRequest(address, body);
                        }
                    }
                    if ((status==4)||!httpEnabled) {
                        if (AppContext.networkMode==AppContext.cmwapMode) {
                            httpUrl=AppConfig.serverUrl(httpUrl, "10.0.0.172:80");
                            res = postRequestCmwap(httpUrl, "");
                        }
                        else {
                            String address = httpUrl;
                            String body = "";
                            res = postRequestHttp(address, body);
                        }
                        httpEnabled=false;
                        if (status==4) httpEnabled=true;
                    }
                }
                else {
                    AppContext.log("use socket connection");
                    // postSocketText returns null on failure, and the check below turns that into
                    // an empty string.
                    res=postSocketText(AppContext.socketUrl,httpUrl);
                }

            }
            // Callers get "" for every failure, so an empty reply and a failed request look the
            // same.
            if (res==null) res="";
        }
        return res;
    }
    /**
     * The stream-returning counterpart of postRequestHttp, used by openStream as its fallback. The
     * returned stream is also held in inputStream and is closed by the next disconnect.
     */
    public static InputStream getPostStreamDirect(String httpUrl, String body){
        InputStream res = null;
        status = 0;
        AppContext.log("getPostStream_http2 send post request 2");
        try{
            disconnect();
            connection =
                    (HttpURLConnection) ((UrlConnection) ConnectionFactory.openConnection(httpUrl, 3, true)).connection;
            connection.setRequestMethod("POST");
            connection.setRequestProperty("User-Agent","Profile/MIDP-1.0 Configuration/CLDC-1.0");
            connection.setRequestProperty("Content-Language", "en-US");
            connection.setRequestProperty("Content-Type","application/x-www-form-urlencoded");
            connection.setRequestProperty("Content-Length",String.valueOf(body.length()));
            AppContext.statusText=AppContext.translate("Connecting");
            outputStream = connection.getOutputStream();
            outputStream.write(body.getBytes("ISO8859_1"));
            outputStream.flush();
            status = 1;
            // A non-200 reply gives null with status 1.
            if(connection.getResponseCode() != 200){
                AppContext.log("Return code="+connection.getResponseCode());
                return null;
            }
            inputStream = connection.getInputStream();
            status = 2;
            res=inputStream;
        }
        catch (Exception e) {
            status=4;
        }
        return res;
    }

    /**
     * Sends the request through a connection that ConnectionFactory opens with mode 1, then reads
     * the whole reply as text the same way postRequest does. It returns null with status 1 on a
     * non-200 reply and null with status 4 on an exception.
     */
    public static String postRequestCmwap(String httpUrl, String body){
        Thread originalThread=Thread.currentThread();
        String res = null;
        status = 0;
        AppContext.log("send post request 2");
        try{
            disconnect();
            // The cast requires a UrlConnection; any other result throws and gives status 4.
            connection = (HttpURLConnection) ((UrlConnection) ConnectionFactory.openConnection(httpUrl,1, true)).connection;
            // These requests send no Content-Type or Content-Length. The callers pass an empty
            // body and keep the query in the URL. The host header comes from serverHosts[serverIndex].
            connection.setRequestProperty("X-Online-Host",AppContext.serverHosts[AppContext.serverIndex]);
            // An AppContext.serverIndex outside serverHosts throws on the line above and also ends
            // in status 4.
            connection.setRequestProperty("Accept","*/*");
            AppContext.statusText=AppContext.translate("Connecting");
            outputStream = connection.getOutputStream();
            outputStream.write(body.getBytes("ISO8859_1"));
            outputStream.flush();
            status = 1;

            // A non-200 reply gives null with status 1, so the dispatchers do not fall back.
            if(connection.getResponseCode() != 200){
                AppContext.log("Return code="+connection.getResponseCode());
                return null;
            }
            inputStream = connection.getInputStream();
            status = 2;
            String text="";
            String detailmessage = AppContext.translate("Read : ");
            while (true) {
                String data = readChunk(inputStream);
                if (data==null) break;
                AppContext.traceMarker = "sendPostRequest 1";
                if (originalThread != Thread.currentThread()||LoadingScreen.stopping) {
                    throw new Exception("network interupt");
                }
                // Each chunk is at most 2048 chars, and each char stands for one byte under
                // ISO8859_1.
                text += data;
                AppContext.downloadedKb = AppContext.downloadedKb+data.length()/1024;
                AppContext.statusText = detailmessage +
                        text.length() / 1024 +
                        "k (" + AppContext.downloadedKb + "k)";
            }
            res = text;
            status = 3;
        } catch (Exception e) {
            status=4;
        }
        return res;
    }


    /**
     * The stream-returning counterpart of postRequestCmwap. It sends the same extra headers and
     * returns the unread response stream, which is also held in inputStream until the next
     * disconnect.
     */
    public static InputStream getPostStreamCmwap(String httpUrl, String body){

        InputStream res = null;
        status = 0;
        AppContext.log("getPostStream_cmwap send post request 2");

        try{
            disconnect();
            connection =
                    (HttpURLConnection) ((UrlConnection) ConnectionFactory.openConnection(httpUrl, 1, true)).connection;
            // The host header value comes from serverHosts[serverIndex], as in postRequestCmwap.
            connection.setRequestProperty("X-Online-Host",AppContext.serverHosts[AppContext.serverIndex]);
            connection.setRequestProperty("Accept","*/*");
            AppContext.statusText=AppContext.translate("Connecting");
            outputStream = connection.getOutputStream();
            outputStream.write(body.getBytes("ISO8859_1"));
            outputStream.flush();
            status = 1;

            // A non-200 reply gives null with status 1.
            if(connection.getResponseCode() != 200){
                AppContext.log("Return code="+connection.getResponseCode());
                return null;
            }
            inputStream = connection.getInputStream();
            status = 2;
            res=inputStream;
        } catch (Exception e) {
            status=4;
        }
        return res;
    }

    /**
     * Sends one framed request over the shared socket and reads the eight-byte reply header. It
     * returns the socket's input stream positioned at the payload. The payload length from the
     * header is only logged, so the caller must know where the payload ends. On any error it
     * disconnects and returns null with status 4.
     */
    public static InputStream getPostStreamSocket(String entrance, String data) {
        InputStream res = null;
        status = 0;
        AppContext.log("getPostStream_socket send post request 2");
        try {
            // Unread bytes left from an earlier reply would be taken as this reply's header, so
            // the whole connection is dropped and reopened instead.
            if (inputStream!= null && inputStream.available() >0) {
                disconnect();
            }
            if (socket == null) {
                // The cast requires ConnectionFactory to return an AppSocket for this entrance;
                // any other result throws and leads to disconnect.
                socket = (AppSocket) ConnectionFactory.openConnection(entrance);
            }
            AppContext.log("send post request 3");
            AppContext.statusText=AppContext.translate("Connecting");
            AppContext.log("request "+data);
            byte[] byteData = (data).getBytes("ISO8859_1");
            // The output stream is opened once per socket and reused by later requests until
            // disconnect clears it.
            if (outputStream == null) {
                outputStream = socket.openOutputStream();
            }

            // frame: payload length, request id, payload
            outputStream.write(intToBytes(byteData.length));
            // The request id is always 0 here. For the payload "HELLO" the bytes sent are 00 00 00
            // 05, then 00 00 00 00, then the five payload bytes.
            outputStream.write(intToBytes(0));
            outputStream.write(byteData);
            outputStream.flush();
            AppContext.log("send post request 4");
            status=1;

            if (inputStream == null) {
                inputStream = socket.openInputStream();
            }

            AppContext.log("before get data 1");
            byte [] lenb = new byte[4];
            byte[] requestidb = new byte[4];
            // Each header field is read into its own four-byte array, length first and request id
            // second, in the order the request frame uses.
            inputStream.read(lenb);
            inputStream.read(requestidb);
            AppContext.log("before get data");


            // A negative length throws here, and the catch then disconnects.
            int len = readFrameLength(lenb);
            int requestid = bytesToInt(requestidb);
            AppContext.log("content length " + len + " requestid " + requestid + " buffer len " + len);

            status = 2;
            // Status stays 2, because the payload is still in the stream.
            res=inputStream;
        } catch (Exception e) {
            // Disconnecting on failure means the next socket request opens a new socket instead of
            // reading from a stream in an unknown position.
            status=4;
            e.printStackTrace();
            disconnect();
            return null;
        }
        return res;
    }

    /**
     * Sends one framed request over the shared socket, reads the reply header, then reads exactly
     * the declared number of payload bytes and decodes them as ISO-8859-1 text. It returns null
     * with status 4 and a disconnect on any error, including a negative length, a closed
     * connection or an abort through LoadingScreen.stopping.
     */
    public static String postSocketText(String entrance, String data) {
        Thread originalThread=Thread.currentThread();
        String res = null;
        status = 0;
        AppContext.log("send post request 2");
        try {
            // Leftover bytes from an earlier reply would be read as this header, so the connection
            // is reset first.
            if (inputStream!= null && inputStream.available() >0) {
                disconnect();
            }
            if (socket == null) {
                socket = (AppSocket) ConnectionFactory.openConnection(entrance);
            }
            AppContext.log("send post request 3");
            AppContext.statusText=AppContext.translate("Connecting");
            AppContext.log("request "+data);
            // Bytes are written as ISO-8859-1, so the payload length equals data.length().
            byte[] byteData = (data).getBytes("ISO8859_1");
            if (outputStream == null) {
                outputStream = socket.openOutputStream();
            }

            // Same frame as getPostStreamSocket: the payload length, a zero request id, then the
            // payload bytes.
            outputStream.write(intToBytes(byteData.length));
            outputStream.write(intToBytes(0));
            outputStream.write(byteData);
            outputStream.flush();
            AppContext.log("send post request 4");
            status=1;

            if (inputStream == null) {
                inputStream = socket.openInputStream();
            }

            AppContext.log("before get data 1");
            byte [] lenb = new byte[4];
            byte[] requestidb = new byte[4];
            // The length comes before the request id in the reply header, the same order used in
            // the request.
            inputStream.read(lenb);
            inputStream.read(requestidb);
            AppContext.log("before get data");


            int len = readFrameLength(lenb);
            int requestid = bytesToInt(requestidb);
            // The initial capacity is capped at 2048 bytes, so a large declared length does not
            // allocate everything up front; the buffer grows as bytes arrive.
            ByteArrayOutputStream b = new ByteArrayOutputStream(Math.min(len, 2048));
            AppContext.log("content length " + len + " requestid " + requestid + " buffer len " + len);


            int pos = 0;
            status = 2;
            String detailmessage = AppContext.translate("Read : ");
            // Collects exactly len bytes, so a declared length of 0 gives an empty string. When no
            // bytes are available yet, the read waits for one, and a closed connection throws.
            while (pos < len) {
                // s is at least 1 here, because pos < len. For example, with len 5000, pos 4096
                // and 3000 bytes available, s = min(3000, 904) = 904.
                int s = Math.min(Math.max(inputStream.available(), 1), len - pos);
                if (s > 0) {
                    byte[] x = new byte[s];
                    // read may return fewer bytes than asked, and pos advances only by the count
                    // actually read.
                    s = inputStream.read(x, 0, s);
                    if (s == -1) {
                        throw new IOException("connection closed");
                    }
                    b.write(x, 0, s);
                    pos += s;

                    AppContext.traceMarker = "sendPostRequest 1";
                    if (originalThread != Thread.currentThread()||LoadingScreen.stopping) {
                        throw new Exception("network interupt");
                    }
                    // Only whole kilobytes per read are counted, so reads shorter than 1024 bytes
                    // add nothing to downloadedKb.
                    AppContext.downloadedKb = AppContext.downloadedKb+s/1024;
                    AppContext.statusText = detailmessage +
                            pos / 1024 +"/" +len/1024 +
                            "k (" + AppContext.downloadedKb + "k)";
                }
            }

            // ISO8859_1 maps each byte to one char, so the text has exactly len characters.
            res = new String(b.toByteArray(), "ISO8859_1");
            AppContext.log("server data " + res);
            status = 3;
        } catch (Exception e) {
            status=4;
            e.printStackTrace();
            // Drops the socket, so the next request does not start in the middle of a partly read
            // reply.
            disconnect();
            return null;
        }
        return res;
    }

    /**
     * Uses the same frame exchange and exact-length read as postSocketText, then decodes the
     * payload with BitmapImage.decode. It returns null with status 4 and a disconnect on any
     * error.
     */
    public static BitmapImage postSocketImage(String entrance, String data) {
        Thread originalThread=Thread.currentThread();
        // The screen shown at the start is recorded, so the read can stop once another screen is
        // shown.
        Screen scr = AppContext.display.getCurrent();
        BitmapImage res = null;
        status = 0;
        AppContext.log("send post request 2");
        try {
            if (inputStream!= null && inputStream.available() >0) {
                disconnect();
            }
            if (socket == null) {
                socket = (AppSocket) ConnectionFactory.openConnection(entrance);
            }
            AppContext.log("send post request 3");
            AppContext.statusText=AppContext.translate("Connecting");
            AppContext.log("request "+data);
            byte[] byteData = (data).getBytes("ISO8859_1");
            if (outputStream == null) {
                outputStream = socket.openOutputStream();
            }

            outputStream.write(intToBytes(byteData.length));
            outputStream.write(intToBytes(0));
            outputStream.write(byteData);
            outputStream.flush();
            AppContext.log("send post request 4");
            status=1;

            if (inputStream == null) {
                inputStream = socket.openInputStream();
            }

            AppContext.log("before get data 1");
            byte [] lenb = new byte[4];
            byte[] requestidb = new byte[4];
            // The first four bytes are the payload length and the next four are the request id.
            inputStream.read(lenb);
            inputStream.read(requestidb);
            AppContext.log("before get data");


            int len = readFrameLength(lenb);
            int requestid = bytesToInt(requestidb);
            // The capacity is capped at 2048 bytes; the buffer grows as payload bytes arrive.
            ByteArrayOutputStream b = new ByteArrayOutputStream(Math.min(len, 2048));
            AppContext.log("content length " + len + " requestid " + requestid + " buffer len " + len);


            int pos = 0;
            status = 2;
            String detailmessage = AppContext.translate("Read : ");
            while (pos < len) {
                // Reads what is available, at least one byte and never past the declared length.
                int s = Math.min(Math.max(inputStream.available(), 1), len - pos);
                if (s > 0) {
                    byte[] x = new byte[s];
                    s = inputStream.read(x, 0, s);
                    if (s == -1) {
                        throw new IOException("connection closed");
                    }
                    b.write(x, 0, s);
                    pos += s;

                    AppContext.traceMarker = "sendPostRequest 1";
                    // abort when the thread or the shown screen changed meanwhile
                    if (originalThread != Thread.currentThread()||scr!=AppContext.display.getCurrent()||LoadingScreen.stopping) {
                        throw new Exception("network interupt");
                    }
                    // Only whole kilobytes per read count toward downloadedKb.
                    AppContext.downloadedKb = AppContext.downloadedKb+s/1024;
                    AppContext.statusText = detailmessage +
                            pos / 1024 +"/" +len/1024 +
                            "k (" + AppContext.downloadedKb + "k)";

                }
            }

            byte[] bytes = b.toByteArray();
            // The image is decoded only after all len bytes have arrived; a decode failure is
            // caught like a network error.
            res = BitmapImage.decode(bytes, 0, bytes.length);
            status = 3;
        } catch (Exception e) {
            status=4;
            e.printStackTrace();
            // Drops the socket so that leftover bytes cannot corrupt the next reply.
            disconnect();
            return null;
        }
        return res;
    }


    /**
     * In socket mode it probes AppContext.socketUrl with a "HELLO" frame. A non-empty reply sets
     * useSocket and leaves the socket open for later requests. In any other case it turns
     * useSocket off and opens entrance through ConnectionFactory, keeping that connection and its
     * input stream in the shared fields until the next disconnect. Exceptions are caught and
     * ignored.
     */
    public static void setupConnection(String entrance, String socketUrl) {
        // This is set before the probe runs, so a failed setup is not repeated by the next
        // request.
        initialized = true;
        AppContext.log("connection setting ");
        if(AppContext.networkMode==AppContext.socketMode){
            boolean answered = false;
            try {
                disconnect();
                // postSocketText returns null on failure, and data.length() then throws; the catch
                // leaves answered false.
                String data = NetworkConnection.postSocketText(AppContext.socketUrl, "HELLO");
                if(data.length() > 0){
                    answered = true;
                    AppContext.log(" content " + data);
                    useSocket = true;
                    answered = true;
                } else {
                    answered = false;
                }
            }catch (Exception e){
            }
            // On success this returns early with the probe's socket still open for later requests.
            if (answered == true) {
                return;
            }
        }
        // Reached outside socket mode and also after a probe that failed or got an empty reply.
        useSocket = false;
        try {
            disconnect();
            connection =
                    (HttpURLConnection) ((UrlConnection) ConnectionFactory.openConnection(entrance, 3, true)).connection;
            // Exceptions from opening entrance are ignored, so the first request proceeds even
            // when this fails.
            inputStream = connection.getInputStream();
        } catch (Exception e) {
        }
    }

    /**
     * Chooses the socket, the plain HTTP or the cmwap image download from useSocket and
     * AppContext.networkMode. Any exception that reaches here disconnects and yields null.
     */
    public BitmapImage loadImage(String url) {
        BitmapImage res = null;

        try {
            // useSocket is set only by setupConnection, which this method does not call itself.
            if (useSocket) {
                res = postSocketImage(AppContext.socketUrl,url);
                return res;
            }
            else {
                if (AppContext.networkMode!=AppContext.cmwapMode) {
                    res = downloadImage(url);
                    return res;
                }
                else {
                    res=downloadImageCmwap(url);
                    return res;
                }
            }
        }
        catch (Exception e) {
            disconnect();
        }
        return null;
    }


    /**
     * Opens httpUrl with a plain HttpURLConnection, reads the whole body, and decodes it with
     * BitmapImage.decode. The response code is not read here. Any exception, including one from
     * getInputStream or from decoding, returns null.
     */
    public BitmapImage downloadImage(String httpUrl) {
        Thread originalThread=Thread.currentThread();
        BitmapImage res = null;
        status = 0;
        ByteArrayOutputStream os = null;

        try{
            // Releases the previous request's connection and streams before storing this one in
            // the shared fields.
            disconnect();
            URL url;
            url = new URL(httpUrl);
            connection =
                    (HttpURLConnection)url.openConnection();

            AppContext.log("post *************");
            connection.setDoInput(true);
            connection.setDoOutput(true);
            connection.setUseCaches(false);
            // The stream stays in the shared field after the read and is closed by the next
            // disconnect.
            inputStream = connection.getInputStream();
            status = 2;

            os = new ByteArrayOutputStream();
            // Reads byte by byte, so LoadingScreen.stopping is checked after every byte.
            while(true){
                int c = inputStream.read();
                if (c == -1) break;
                AppContext.traceMarker = "getImageFromUrl 3";
                if (originalThread != Thread.currentThread()||LoadingScreen.stopping) {
                    throw new Exception("network interupt");
                }
                os.write(c);
            }
            // Checked once more after the loop, so a stop requested as the stream ends still
            // discards the result.
            AppContext.traceMarker = "getImageFromUrl 4";
            if (originalThread != Thread.currentThread()||LoadingScreen.stopping) {
                throw new Exception("network interupt");
            }
            byte[] bytes = os.toByteArray();
            os.close();
            // Status becomes 3 before decoding, so a decode failure still returns null but leaves
            // status at 3.
            status = 3;
            res = BitmapImage.decode(bytes, 0, bytes.length);
        }catch (Exception e){
            return null;
        } finally {
            try{
                if (os != null) {
                    os.close();
                    os = null;
                }
            }catch (Exception e){
            }
        }
        if (res == null) return null;

        return res;
    }



    public BitmapImage downloadImageCmwap(String httpUrl) {
        Thread originalThread=Thread.currentThread();
        BitmapImage res = null;
        status = 0;
        ByteArrayOutputStream os = null;

        try{
            disconnect();

            // The cast requires a UrlConnection; any other result throws and returns null.
            connection = (HttpURLConnection) ((UrlConnection) ConnectionFactory.openConnection(httpUrl,3, true)).connection;
            // The host header is a fixed value here rather than one taken from serverHosts.
            connection.setRequestProperty("X-Online-Host","www.media-portal.example");
            connection.setRequestProperty("Accept","*/*");

            // The response code is not read; the body is decoded regardless, and a body that does
            // not decode gives null.
            inputStream = connection.getInputStream();
            status = 2;


            os = new ByteArrayOutputStream();
            while(true){
                int c = inputStream.read();
                if (c == -1) break;
                AppContext.traceMarker = "getImageFromUrl 3";
                if (originalThread != Thread.currentThread()||LoadingScreen.stopping) {
                    throw new Exception("network interupt");
                }
                os.write(c);
            }
            AppContext.traceMarker = "getImageFromUrl 4";
            // A stop requested after the last byte still discards the downloaded data.
            if (originalThread != Thread.currentThread()||LoadingScreen.stopping) {
                throw new Exception("network interupt");
            }
            byte[] bytes = os.toByteArray();
            os.close();
            // Set before decoding, so a failed decode returns null but leaves status at 3.
            status = 3;
            res = BitmapImage.decode(bytes, 0, bytes.length);
        }catch (Exception e){
            return null;
        } finally {
            try{
                if (os != null) {
                    os.close();
                    os = null;
                }
            }catch (Exception e){
            }

        }
        if (res == null) return null;
        return res;
    }
}
