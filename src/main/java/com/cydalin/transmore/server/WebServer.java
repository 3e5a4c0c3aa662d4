/*
 * Runs an Android service that hosts an embedded NanoHTTPD server. Through it a peer downloads
 * offered files, singly or as an uncompressed zip, pushes multipart uploads, and polls or reports
 * transfer state. HttpServerImpl.serve routes each request by URI and by the keycode parameter.
 * Downloads are streamed by StreamingResponse subclasses and uploads are written to disk by
 * UploadParser; both report through ProgressListener callbacks that post TransferFileStatus events
 * on EventBus. Static maps keyed by the transfer key are shared between request threads:
 * taskStatuses is polled for cancel states before and during every stream, downloadProgress holds
 * the latest position or a negative sentinel, and resumeOffsets adds up finished file sizes. The
 * server is built in onStartCommand and stopped in onDestroy, so getAddress needs a prior start.
 */
package com.cydalin.transmore.server;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiManager;
import android.os.Binder;
import android.os.IBinder;
import android.text.TextUtils;

import com.cydalin.transmore.MyApplication;
import com.cydalin.transmore.config.ServerConfig;
import com.cydalin.transmore.data.TransferFileStatus;
import com.cydalin.transmore.data.TransferFilesStatus;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.io.BufferedWriter;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.channels.FileChannel;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.TimeZone;
import java.util.Date;
import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.format.OssHelper;
import app.format.PathUtils;
import app.apps.SendFileFragment;
import app.util.AppUtils;
import app.format.Logger;
import fi.iki.elonen.NanoHTTPD;
import org.greenrobot.eventbus.EventBus;
import com.google.gson.Gson;

/**
 * Bound components reach this instance through LocalBinder. The HTTP server lives in server, which
 * stays null until the first onStartCommand.
 */
public class WebServer extends Service {
    HttpServerImpl server;
    String tag = "WebServer";
    LocalBinder binder = new LocalBinder();
    /**
     * Per transfer key: absent before any request, 1 after a first request whose query contains
     * "from", and 2 once a later request for that key has gone through the tracked path in
     * downloadFile.
     */
    HashMap<String, Integer> downloadStates = new HashMap<>();

    /**
     * False both before onStartCommand has created the server and after it has been stopped, since
     * isAlive checks the listening thread.
     */
    public boolean isServerRunning(){
        if(server == null) return false;
        return server.isAlive();
    }
    /**
     * Returned from onBind, so a component bound in the same process can call getService and use
     * the running instance directly.
     */
    public class LocalBinder extends Binder {
        public WebServer getService() {
            return WebServer.this;
        }
    }


    /**
     * Parses a multipart/form-data body that carries one file part and streams that part to disk.
     * All part headers must arrive within the first read of bufferSize bytes, because only that
     * buffer is scanned for them.
     */
    class UploadParser {
        NanoHTTPD.IHTTPSession session;
        String key;
        ProgressListener listener;

        private final Pattern charsetPattern = Pattern.compile("[ |\t]*(charset)[ |\t]*=[ |\t]*['|\"]?([^\"^'^;]*)['|\"]?", Pattern.CASE_INSENSITIVE);
        private final Pattern boundaryPattern = Pattern.compile("[ |\t]*(boundary)[ |\t]*=[ |\t]*['|\"]?([^\"^'^;]*)['|\"]?", Pattern.CASE_INSENSITIVE);
        /**
         * Matches a part header line, whose group 2 holds everything after the colon, e.g. `
         * form-data; name="file"; filename="a.jpg"`.
         */
        private final Pattern dispositionPattern = Pattern.compile("([ |\t]*Content-Disposition[ |\t]*:)(.*)", Pattern.CASE_INSENSITIVE);
        private final Pattern contentTypePattern = Pattern.compile("([ |\t]*content-type[ |\t]*:)(.*)", Pattern.CASE_INSENSITIVE);
        /**
         * Finds quoted key=value pairs. For the text above it yields (name, file) and then
         * (filename, a.jpg); unquoted values are not matched.
         */
        private final Pattern paramPattern = Pattern.compile("[ |\t]*([a-zA-Z]*)[ |\t]*=[ |\t]*['|\"]([^\"^']*)['|\"]");
        /**
         * Size of the first read. The boundary line, the part headers and the blank line after
         * them must all fit in it.
         */
        final int bufferSize = 1024;

        /**
         * key is the transfer key that parseUpload looks up in taskStatuses to notice a cancel
         * while it copies.
         */
        public UploadParser(NanoHTTPD.IHTTPSession session, String key) {
            this.session = session;
            this.key = key;
        }

        /**
         * The listener may be null; every callback below checks for that.
         */
        public NanoHTTPD.Response parse(ProgressListener listener) {
            this.listener = listener;

            return this.parseUpload(this.session);
        }

        /**
         * Returns 200 with a JSON message when the file is stored. Any exception, including a
         * missing content-length or a bad first line, ends in a JSON 400 reply and onFinished with
         * Failed.
         */
        public NanoHTTPD.Response parseUpload(NanoHTTPD.IHTTPSession session) {
            String path = null;
            String fileName = null;

            try {

                // Long.parseLong throws on a missing header, which lands in the catch below as a
                // 400 reply.
                long contentSize = Long.parseLong(session.getHeaders().get("content-length"));
                long contentSize_tmp = 0;
                long prog = 0;

                session.getHeaders();
                ContentTypeParser contentTypeHeader = new ContentTypeParser(session.getHeaders().get("content-type"));


                // The closing delimiter "CRLF--boundary--CRLF" is the boundary length plus 8
                // bytes, so this counts the bytes that come before it. Example: content-length
                // 10000 with a 30-byte boundary gives 9962. A null boundary, from a missing or
                // non-multipart content-type, throws here.
                contentSize_tmp = contentSize - (contentTypeHeader.getBoundary().getBytes().length + 8);
                InputStream inputStream = session.getInputStream();
                byte[] buf = new byte[bufferSize];


                // A body shorter than one buffer is read only up to the delimiter, so the first
                // read does not run into the bytes of a following request.
                int bufsize = bufferSize;
                if(contentSize_tmp < bufferSize){
                    bufsize = (int) contentSize_tmp;
                }
                // prog is the number of bytes actually read, which may be less than bufsize. It
                // marks the end of the file data written from buf.
                prog = inputStream.read(buf, 0, bufsize);

                // The reader decodes the header text with the charset from the content-type, or
                // UTF-8 when none is given.
                ByteArrayInputStream inputBuf = new ByteArrayInputStream(buf, 0, bufsize);
                BufferedReader in = new BufferedReader(new InputStreamReader(inputBuf, Charset.forName(contentTypeHeader.getCharset())), bufsize);
                // The first line must contain the boundary; otherwise the else branch rejects the
                // request.
                String mpline = in.readLine();


                if (mpline != null && mpline.contains(contentTypeHeader.getBoundary())) {
                    String partName = null;
                    int fileCount = 0;
                    // boundary line and the blank line ending the part headers
                    int headerLines = 2;
                    // Reads header lines until the first empty line. Every line read adds one to
                    // headerLines, so the later byte skip lines up with the text read here.
                    for (String mline = in.readLine(); mline != null && mline.trim().length() > 0; mline = in.readLine()) {
                        Matcher matcher = this.dispositionPattern.matcher(mline);
                        if (matcher.matches()) {
                            String attributeString = matcher.group(2);
                            matcher = this.paramPattern.matcher(attributeString);

                            while (matcher.find()) {
                                String key = matcher.group(1);
                                if ("name".equalsIgnoreCase(key)) {
                                    partName = matcher.group(2);
                                } else if ("filename".equalsIgnoreCase(key)) {
                                    // With several filename attributes the last one wins. That
                                    // name later builds the output path.
                                    fileName = matcher.group(2);
                                    // add these two line to support multiple
                                    // files uploaded using the same field Id
                                    if (!fileName.isEmpty()) {
                                        if (fileCount > 0 ) {
                                            partName = partName + String.valueOf(fileCount++);
                                        } else {
                                            ++fileCount;
                                        }
                                    }
                                }
                            }
                        }
                        matcher = contentTypePattern.matcher(mline);
                        if (matcher.matches()) {
                            String contentType = matcher.group(2).trim();
                        }
                        // Example: boundary line, Content-Disposition, Content-Type and the blank
                        // line give headerLines = 4.
                        headerLines++;
                    }

                    int first_0d0a = 0;

                    // skip the boundary and header lines to reach the file data
                    while (headerLines > 0) {
                        // Each call moves just past the next LF in buf. With headerLines = 4,
                        // first_0d0a ends at the first byte of file data.
                        first_0d0a = skipLine(buf, first_0d0a);
                        headerLines--;
                    }

                    // The target path comes from the sent filename and the filetype query
                    // parameter.
                    path = AppUtils.buildOutputPath(fileName, session.getParms().get("filetype"));
                    File outfile = new File(path);
                    OutputStream out = new FileOutputStream(outfile);
                    // Writes the file bytes that came in with the headers: from the first data
                    // byte up to the end of the first read.
                    out.write(buf, first_0d0a, (int) prog - first_0d0a);

                    if(listener != null){
                        listener.onProgress(contentSize - contentSize_tmp, contentSize);
                    }


                    if (prog < contentSize_tmp) {//如果没读完
                        int buf2Size = 2048;
                        byte[] buf2 = new byte[buf2Size];
                        // From here contentSize_tmp is the number of file bytes still to be read
                        // before the closing delimiter.
                        contentSize_tmp -= prog;

                        // Keeps reading 2048-byte chunks until the stream ends or no file bytes
                        // remain.
                        while (prog >= 0 && contentSize_tmp > 0) {
                            // A Cancel or OtherCancel status for this key stops the copy and
                            // answers 403. Whatever was already written stays in the file.
                            if (taskStatuses.containsKey(this.key)) {
                                final TransferFileStatus taskStatus = taskStatuses.get(this.key);
                                if (taskStatus.taskstatus.equalsIgnoreCase(TransferFilesStatus.Cancel.toString()) || taskStatus.taskstatus.equalsIgnoreCase(TransferFilesStatus.OtherCancel.toString())) {
                                    return NanoHTTPD.newFixedLengthResponse(jsonResponse(NanoHTTPD.Response.Status.FORBIDDEN.getRequestStatus(), taskStatus.taskstatus));
                                }
                            }

                            if (listener != null) {
                                listener.onProgress(contentSize - contentSize_tmp, contentSize);
                            }

                            prog = inputStream.read(buf2);
                            // End of stream before all file bytes have come in is treated as a
                            // failed upload.
                            if(prog == -1){
                                if(contentSize_tmp > 0) {
                                    throw new Exception("Network Error!");
                                }
                                break;
                            }


                            if (prog > 0) {
                                // When a read runs into the closing delimiter, only the bytes
                                // still owed to the file are written. Example: 100 bytes left and
                                // 130 read writes 100.
                                if(prog > contentSize_tmp){
                                    out.write(buf2, 0, (int) contentSize_tmp);
                                }else{
                                    out.write(buf2, 0, (int) prog);
                                }

                                // It may go negative. In the example above it becomes -30, so with
                                // a 38-byte delimiter the drain that follows reads the 8 bytes
                                // still unread.
                                contentSize_tmp -= prog;

                            }

                        }
                        // read the rest of the closing boundary, so that the next request on this connection starts clean
                        for (long left = contentTypeHeader.getBoundary().getBytes().length + 8 + contentSize_tmp; left > 0 && inputStream.read() >= 0; left--) ;
                    } else {
                        // The first read already covered the whole part, so whatever is left of
                        // the body is read and dropped. Errors while draining are ignored.
                        try {
                            byte[] buf2 = new byte[2048];
                            while(inputStream.read(buf2) > 0);
                        }catch(Exception ex){
                        }

                    }
                    out.close();


                } else {
                    // Thrown inside the try, so it ends in the catch below with a 400 reply and a
                    // Failed callback.
                    throw new NanoHTTPD.ResponseException(NanoHTTPD.Response.Status.BAD_REQUEST, "BAD REQUEST: Content type is multipart/form-data but chunk does not start with boundary.");
                }

                // Reported only after the file stream has been closed, so listeners see the
                // finished file.
                if (this.listener != null) {
                    this.listener.onFinished(path, TransferFilesStatus.Successful);
                }

                return NanoHTTPD.newFixedLengthResponse(jsonResponse(200, "upload OK!"));

            } catch (Exception ex) {
                ex.printStackTrace();
                Logger.debug(tag, "ParseUploadFile: " + ex.toString());

                // Falls back to the bare file name when the output path was never built.
                if (this.listener != null) {
                    this.listener.onFinished(path != null ? path : fileName, TransferFilesStatus.Failed);
                }

                return NanoHTTPD.newFixedLengthResponse(jsonResponse(NanoHTTPD.Response.Status.BAD_REQUEST.getRequestStatus(), ex.toString()));


            }

        }

        /**
         * Returns the index just after the next LF at or after first_0d0a. For "ab\ncd" from 0 it
         * returns 3. Without an LF it returns buf.length + 1.
         */
        private int skipLine(byte[] buf, int first_0d0a) {
            while (buf.length > first_0d0a && buf[first_0d0a] != 0x0a) {
                first_0d0a++;
            }
            return first_0d0a + 1;
        }

        /**
         * Pulls the media type, charset and boundary out of one Content-Type header value.
         */
        public class ContentTypeParser {
            private final String contentTypeHeader;
            private final Pattern typePattern = Pattern.compile("[ |\t]*([^/^ ^;^,]+/[^ ^;^,]+)", Pattern.CASE_INSENSITIVE);
            private final Pattern charsetPattern = Pattern.compile("[ |\t]*(charset)[ |\t]*=[ |\t]*['|\"]?([^\"^'^;^,]*)['|\"]?", Pattern.CASE_INSENSITIVE);
            private final Pattern boundaryPattern = Pattern.compile("[ |\t]*(boundary)[ |\t]*=[ |\t]*['|\"]?([^\"^'^;^,]*)['|\"]?", Pattern.CASE_INSENSITIVE);
            private final String contentType;
            private final String contentTypeCharset;
            private final String contentTypeBoundary;

            /**
             * A null header gives an empty type and a UTF-8 charset, and so never a boundary.
             */
            public ContentTypeParser(String contentTypeHeader) {
                this.contentTypeHeader = contentTypeHeader;
                if (contentTypeHeader != null) {
                    this.contentType = this.getDetailOfContentType(contentTypeHeader, this.typePattern, "", 1);
                    this.contentTypeCharset = this.getDetailOfContentType(contentTypeHeader, this.charsetPattern, null, 2);
                } else {
                    this.contentType = "";
                    this.contentTypeCharset = "UTF-8";
                }

                // A boundary is looked up only for multipart/form-data. For any other type
                // getBoundary returns null.
                if ("multipart/form-data".equalsIgnoreCase(this.contentType)) {
                    this.contentTypeBoundary = this.getDetailOfContentType(contentTypeHeader, this.boundaryPattern, null, 2);
                } else {
                    this.contentTypeBoundary = null;
                }

            }

            /**
             * Returns the given group of the first match anywhere in the header, or defaultValue.
             * Example: "multipart/form-data; boundary=xyz" gives type "multipart/form-data",
             * boundary "xyz", and charset null.
             */
            private String getDetailOfContentType(String contentTypeHeader, Pattern pattern, String defaultValue, int group) {
                String result = defaultValue;
                Matcher matcher = pattern.matcher(contentTypeHeader);
                if (matcher.find()) {
                    result = matcher.group(group);
                }
                return result;
            }

            public String getBoundary() {
                return this.contentTypeBoundary;
            }

            /**
             * Falls back to UTF-8 when no charset parameter was present.
             */
            public String getCharset() {
                return this.contentTypeCharset == null ? "UTF-8" : this.contentTypeCharset;
            }
        }

    }

    /**
     * An OutputStream that keeps no data and only counts the bytes written to it, used to size a
     * zip without storing it.
     */
    public class SizeCountingStream extends OutputStream {
        double byteCount;

        public SizeCountingStream() {
            this.byteCount = 0.0D;
        }

        public void write(int b) throws IOException {
            this.byteCount += 1;
        }

        public void write(byte[] b, int off, int len) throws IOException {
            this.byteCount += len;
        }

        public double getByteCount() {
            return this.byteCount;
        }
    }


    /**
     * Builds in memory the same kind of archive ZipDownloadResponse streams, with the same
     * deduplicated entry names and the same level, but it feeds zero bytes of each file's length
     * into a counting sink. The count is then used as the download's content-length.
     */
    private double measureZipSize(List<String> fileList) {
        double totalBytes = -1;


        SizeCountingStream counter = new SizeCountingStream();
        ZipOutputStream zos = new ZipOutputStream(counter);

        // Must match the level ZipDownloadResponse uses, or the measured length would not match
        // the bytes sent.
        zos.setLevel(java.util.zip.Deflater.NO_COMPRESSION);

        try {
            byte[] buffer = new byte[1024];

            HashSet<String> filenames = new HashSet<String>();
            for (String filePath : fileList) {
                // Opened only to read the file size. A missing file throws and the method returns
                // -1.
                FileInputStream fileInputStream = new FileInputStream(filePath);
                long totalBytesOfFile = fileInputStream.getChannel().size();


                String _name = new File(filePath).getName();

                int count = 0;
                // Repeated base names get a counter added through PathUtils until the name is
                // unused, in the same way as in ZipDownloadResponse, so entry headers have the
                // same lengths.
                while (filenames.contains(_name)) {
                    _name = PathUtils.getBaseName(_name) + String.valueOf(++count) + "." + PathUtils.getExtension(_name);
                }

                filenames.add(_name);

                ZipEntry zipEntry = new ZipEntry(_name);
                zos.putNextEntry(zipEntry);


                // Example: a 2500-byte file is written as 1024, 1024 and 452 zero bytes.
                while (totalBytesOfFile > 0) {
                    long toReadBytes = Math.min(1024, totalBytesOfFile);
                    totalBytesOfFile -= toReadBytes;
                    zos.write(buffer, 0, (int) toReadBytes);
                }

                fileInputStream.close();
                zos.closeEntry();


            }


            // Closing writes the central directory, so the count is only complete after this call.
            zos.close();

            totalBytes = counter.getByteCount();


            counter.close();

        } catch (Exception ex) {
            ex.printStackTrace();
        }

        // Stays -1 when anything failed. The caller then sends "-1" as content-length, and
        // StreamingResponse treats that as an unknown length.
        return totalBytes;
    }

    /**
     * Latest reported position per transfer key. Negative values are the sentinels that
     * /getdownloadprocess turns into error codes.
     */
    public static Map<String, Long> downloadProgress = new HashMap<>();
    /**
     * Per key, the sum of sizes of files whose tracked download has finished. It is added to later
     * progress so that positions run on across several files.
     */
    public static Map<String, Long> resumeOffsets = new HashMap<>();

    /**
     * Read throughout this class to detect Cancel or OtherCancel for a key; this class never adds
     * entries to it.
     */
    public static Map<String, TransferFileStatus> taskStatuses = new HashMap<>();

    /**
     * Stops the listener so the port is released when the service goes away.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (server != null && server.isAlive()) {
            server.stop();
        }
        Logger.debug(tag, "onDestroy");
    }

    /**
     * A second start while the server is alive changes nothing and keeps the current port.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (server != null && server.isAlive()) {
            return START_STICKY;
        }

        if (intent == null) {
            // Port 0 lets the system pick a free port; getListeningPort reports the real one.
            server = new HttpServerImpl(0);
        } else {
            // The extra is read under the key "prot"; without it the port is 0.
            int port = intent.getIntExtra("prot", 0);
            server = new HttpServerImpl(port);
        }

        try {
            // A failed start is only logged. isServerRunning then returns false and the service
            // keeps running.
            server.start();
        } catch (Exception ex) {
            Logger.error(tag, ex.toString());
        }

        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * Every bind gets the same binder, which hands out this instance.
     */
    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    /**
     * WifiManager gives the IPv4 address with its first octet in the lowest byte. Example:
     * 0x0101A8C0 gives 192.168.1.1.
     */
    public static String formatIp(int ipAddress) {

        return (ipAddress & 0xFF) + "." +
                ((ipAddress >> 8) & 0xFF) + "." +
                ((ipAddress >> 16) & 0xFF) + "." +
                (ipAddress >> 24 & 0xFF);

    }

    /**
     * Returns null if the Wi-Fi service or the connection info call throws.
     */
    public static String getLocalIp() {
        String ip = null;
        try {
            WifiManager wifiMgr = (WifiManager) MyApplication.context.getSystemService(Context.WIFI_SERVICE);
            ip = formatIp(wifiMgr.getConnectionInfo().getIpAddress());
        } catch (Exception ex) {
            Logger.info("yao", "SocketException");
            ex.printStackTrace();

        }
        return ip;
    }

    public String getAddress() {

        return String.format("%s:%d", WebServer.getLocalIp(), server.getListeningPort());
    }

    static HashMap<String, Long> positionCache = new HashMap<>();

    /**
     * The HTTP server. NanoHTTPD calls serve on its own request threads, so everything it touches
     * in the static maps is reached from several threads.
     */
    class HttpServerImpl extends NanoHTTPD {
        /**
         * Header that serve adds with ServerConfig.getBaseUrl when a handler did not set it.
         */
        final String allowOriginHeader = "Access-Control-Allow-Origin";

        public HttpServerImpl(int port) {
            super(port);
        }

        /**
         * Answers /get-file. Without iszipfile it sends one offered file. With iszipfile=true it
         * sends a zip of the paths given as JSON; any other value gets a 400 reply. Errors come
         * back as JSON bodies with a code field, not as HTTP error statuses.
         */
        private NanoHTTPD.Response downloadFile(NanoHTTPD.IHTTPSession session, String key, String id) {
            // Resets progress for the key so /getdownloadprocess reports 0 until streaming starts.
            downloadProgress.put(key, 0L);

            Logger.debug(tag, "DownloadFile: " + session.getQueryParameterString());

            String iszip = session.getParms().get("iszipfile");

            if (iszip == null) {
                try {
                    // filepath arrives hex-encoded and is turned into bytes, then into a string
                    // with the platform charset.
                    byte[] fileBytes = AppUtils.hexToBytes(session.getParms().get("filepath"));
                    String path = new String(fileBytes);

                    if (TextUtils.isEmpty(path)) {
                        return newFixedLengthResponse(jsonResponse(400, "input file path like http:192.168.1.1:8080/download?filepath=/sdcard/sdcardscan.log&key=123456&id=aaaaaaaaaaaaaaaaaaaaaa"));
                    }

                    // Only the files chosen for this send are served.
                    if (!SendFileFragment.taskInfo.files.containsKey(path)) {
                        return newFixedLengthResponse(NanoHTTPD.Response.Status.FORBIDDEN, NanoHTTPD.MIME_PLAINTEXT, jsonResponse(403, "file not offered"));
                    }

                    // A requested .vcf file is rebuilt through careteVCF before it is opened, so
                    // the file on disk is created just before it is sent.
                    if (path.endsWith(".vcf")) {
                        SendFileFragment.taskInfo.careteVCF(getApplicationContext());
                    }

                    File file = new File(path);

                    // The reply keeps HTTP status 200; only the JSON code field says 400.
                    if (!file.exists()) {
                        JSONObject jsonObject = new JSONObject();
                        try {
                            jsonObject.put("code", 400);
                            jsonObject.put("message", "file not exists:" + path);

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        return newFixedLengthResponse(jsonObject.toString());
                    } else {
                        // The downloadStates steps for a key: the first request with "from" in its
                        // query gets an untracked stream and sets 1. The next request sets 2 and
                        // falls through to the tracked stream. From then on, requests get
                        // untracked streams again.
                        if (WebServer.this.downloadStates.containsKey(key)) {
                            if (WebServer.this.downloadStates.get(key) == 1) {
                                WebServer.this.downloadStates.put(key, 2);
                            } else {
                                FileInputStream fileInputStream = new FileInputStream(file);

                                long fileSize = fileInputStream.getChannel().size();



                                NanoHTTPD.Response r = new FileDownloadResponse(key, id, fileSize, fileInputStream, null);
                                r.addHeader("Content-Disposition", "attachment; filename=" + URLEncoder.encode(file.getName(), "UTF-8"));
                                // The header overrides the -1 length given to the constructor, so
                                // StreamingResponse sends exactly the file size and keeps the
                                // connection open.
                                r.addHeader("content-length", String.valueOf(fileInputStream.getChannel().size()));

                                return r;
                            }
                        }
                        HashMap<String, String> params = new HashMap<String, String>();
                        try {
                            // Any failure in parseBody or in decoding the query is swallowed, and
                            // the request goes on to the tracked download below.
                            session.parseBody(params);
                            String  queryParamStr = URLDecoder.decode(session.getQueryParameterString(), "UTF-8");
                            Logger.debug(tag, "DownloadFile: queryParamStr"+  queryParamStr);

                            if ( !WebServer.this.downloadStates.containsKey(key) && (!TextUtils.isEmpty(queryParamStr) && queryParamStr.contains("from"))){
                                WebServer.this.downloadStates.put(key, 1);

                                FileInputStream fileInputStream = new FileInputStream(file);
                                long fileSize = fileInputStream.getChannel().size();
                                NanoHTTPD.Response r = new FileDownloadResponse(key, id, fileSize, fileInputStream, null);
                                r.addHeader("Content-Disposition", "attachment; filename=" + URLEncoder.encode(file.getName(), "UTF-8"));
                                r.addHeader("content-length", String.valueOf(fileInputStream.getChannel().size()));

                                return r;

                            }
                        }catch (Exception e){

                        }
                    }


                    // Tracked path: progress and the final status of this file are posted on
                    // EventBus and recorded in downloadProgress.
                    final TransferFileStatus fileStatus = new TransferFileStatus();
                    fileStatus.id = id;
                    fileStatus.key = key;
                    fileStatus.name = path;
                    fileStatus.taskstatus = TransferFilesStatus.Processing.toString();

                    FileInputStream fileInputStream = new FileInputStream(file);
                    long fileSize = fileInputStream.getChannel().size();
                    long toReadSize = fileInputStream.getChannel().size();

                    // Receives the channel position and size from FileDownloadResponse.sendBody,
                    // and the -1, -2 or -3 sentinels at the end.
                    ProgressListener listener = new ProgressListener() {
                        @Override
                        public void onProgress(long process, long total) {
                            long prog = 0;


                            // Adds the sizes of files already finished under this key. Example:
                            // after a 1000-byte file, position 200 of the next file is reported as
                            // 1200.
                            if (resumeOffsets.containsKey(key)) {
                                prog = resumeOffsets.get(key);
                            }

                            prog += process;
                            downloadProgress.put(key, prog);

                            fileStatus.pos = prog;
                            fileStatus.total = total;

                            // a copy: the main thread may handle it after the next change of fileStatus
                            EventBus.getDefault().post(new Gson().fromJson(fileStatus.toString(), TransferFileStatus.class));

                        }

                        @Override
                        public void onFinished(String file, TransferFilesStatus status) {
                            try {
                                // Adds this file's full size whatever the final status is, so the
                                // next file under the key starts counting from there.
                                if (resumeOffsets.containsKey(key)) {
                                    resumeOffsets.put(key, resumeOffsets.get(key) + fileSize);
                                } else {
                                    resumeOffsets.put(key, fileSize);
                                }

                            } catch (Exception ex) {
                            }

                            fileStatus.taskstatus = status.toString();

                            // Posts the live object and not a copy, so its final taskstatus is
                            // what subscribers see.
                            EventBus.getDefault().post(fileStatus);

                        }
                    };
                    NanoHTTPD.Response r = new FileDownloadResponse(key, id, toReadSize, fileInputStream, listener);
                    r.addHeader("Content-Disposition", "attachment; filename=" + URLEncoder.encode(file.getName(), "UTF-8"));
                    r.addHeader("content-length", String.valueOf(fileInputStream.getChannel().size()));

                    return r;
                } catch (Exception ex) {
                    JSONObject jsonObject = new JSONObject();
                    try {
                        jsonObject.put("code", 400);
                        jsonObject.put("message", "download exception:" + ex.toString());

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    return newFixedLengthResponse(jsonObject.toString());
                }

            } else if (iszip.equalsIgnoreCase("true")) {
                try {
                    String fileskey = "";
                    if (TextUtils.isEmpty(fileskey)) {
                        JSONObject jsonObject = new JSONObject();
                        try {
                            jsonObject.put("code", 400);
                            jsonObject.put("message", "can't find key");

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        return newFixedLengthResponse(jsonObject.toString());
                    } else {
                        List<String> files = new ArrayList<>();
                        // fileskey is parsed as a JSON array of objects, and each object's "name"
                        // field becomes one file path.
                        JSONArray jsonArray = new JSONArray(fileskey);

                        for (int i = 0; i < jsonArray.length(); i++) {
                            files.add(jsonArray.getJSONObject(i).getString("name"));
                        }
                        HashMap<String, String> params = new HashMap<String, String>();
                        try {
                            session.parseBody(params);
                            String  queryParamStr = URLDecoder.decode(session.getQueryParameterString(), "UTF-8");
                            Logger.debug(tag, "DownloadFile: queryParamStr"+  queryParamStr);

                            // Same steps as the single-file branch, but with the zip stream. Here
                            // state 2 and any other value except 1 get an untracked stream.
                            if (WebServer.this.downloadStates.containsKey(key)){
                                if (WebServer.this.downloadStates.get(key) != 1){
                                    NanoHTTPD.Response r = new ZipDownloadResponse(key, id, files, null);
                                    r.setStatus(NanoHTTPD.Response.Status.OK);
                                    r.addHeader("Content-Disposition", "attachment; filename="+"drfone.zip");
                                    r.addHeader("content-length", "-1");

                                    return r;
                                }else{
                                    WebServer.this.downloadStates.put(key, 2);
                                }
                            }else if ( !WebServer.this.downloadStates.containsKey(key) && (!TextUtils.isEmpty(queryParamStr) && queryParamStr.contains("from"))){
                                WebServer.this.downloadStates.put(key, 1);
                                NanoHTTPD.Response r = new ZipDownloadResponse(key, id, files, null);
                                r.setStatus(NanoHTTPD.Response.Status.OK);
                                r.addHeader("Content-Disposition", "attachment; filename="+"drfone.zip");
                                r.addHeader("content-length", "-1");

                                return r;
                            }
                        }catch (Exception e){

                        }


                        final TransferFileStatus fileStatus = new TransferFileStatus();
                        fileStatus.id = id;
                        fileStatus.key = key;
                        fileStatus.name = "";
                        fileStatus.taskstatus = TransferFilesStatus.Processing.toString();


                        // Stores the raw stream values, so the sentinels -1 at completion, -2 on
                        // cancel and -3 on failure reach downloadProgress unchanged.
                        ProgressListener listener = new ProgressListener() {

                            @Override
                            public void onProgress(long process, long total) {
                                downloadProgress.put(key, process);
                                fileStatus.pos = process;

                                EventBus.getDefault().post(fileStatus);

                            }

                            @Override
                            public void onFinished(String file, TransferFilesStatus status) {
                                // Marks the event as the status of the whole task rather than of
                                // one file.
                                fileStatus.isTaskStatus = true;
                                fileStatus.taskstatus = status.toString();

                                EventBus.getDefault().post(fileStatus);

                            }
                        };

                        NanoHTTPD.Response r = new ZipDownloadResponse(key, id, files, listener);
                        r.setStatus(NanoHTTPD.Response.Status.OK);
                        r.addHeader("Content-Disposition", "attachment; filename=drfone.zip");

                        // The measured archive size becomes the content-length. A failed
                        // measurement gives -1, which drops the length and closes the connection
                        // after the body.
                        r.addHeader("content-length", String.valueOf(Math.round(measureZipSize(files))));

                        return r;
                    }


                } catch (Exception ex) {
                    JSONObject jsonObject = new JSONObject();
                    try {
                        jsonObject.put("code", 400);
                        jsonObject.put("message", ex.toString());

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    return newFixedLengthResponse(jsonObject.toString());
                }

            }
            // Reached only when iszipfile is present with a value other than "true".
            return newFixedLengthResponse(jsonResponse(400, "error!"));


        }

        /**
         * The default reply for an empty URI, an unknown URI, and routes that build no response.
         */
        private NanoHTTPD.Response serverRunningResponse() {
            return newFixedLengthResponse(new JSONObject() {
                public JSONObject JSONObjectInit() {
                    try {
                        this.put("code", 200);
                        this.put("msg", "sever is runing");

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    return this;
                }
            }.JSONObjectInit().toString());

        }

        /**
         * Checks first whether the transfer named by keycode has been cancelled, then routes by
         * exact URI. Every response leaves with an Access-Control-Allow-Origin header.
         */
        @Override
        public NanoHTTPD.Response serve(NanoHTTPD.IHTTPSession session) {
            String uri = session.getUri();

            // keycode may be absent; a null key simply finds no entries in the maps.
            String key = session.getParms().get("keycode");


            try {
                // A cancelled transfer gets a fixed 400 body for every route. Errors from this
                // check and from the upload cancel are ignored.
                if (taskStatuses.containsKey(key)) {
                    TransferFileStatus taskStatus = taskStatuses.get(key);
                    if (taskStatus.taskstatus.equalsIgnoreCase(TransferFilesStatus.Cancel.toString()) || taskStatus.taskstatus.equalsIgnoreCase(TransferFilesStatus.OtherCancel.toString())) {
                        return newFixedLengthResponse(NanoHTTPD.Response.Status.BAD_REQUEST, NanoHTTPD.MIME_HTML, "{ 'code': 400}");

                    }
                }

                // Uploads are stored under their object names: stop those of this transfer.
                if (OssHelper.transferPrefixes.containsKey(key)) {
                    OssHelper.cancelTasks(OssHelper.transferPrefixes.get(key));
                }
            } catch (Exception ignored) {
            }
            String id = session.getParms().get("id");


            NanoHTTPD.Response response = null;

            if (TextUtils.isEmpty(uri)) {
                response = serverRunningResponse();
            } else {
                switch (uri) {
                    // Posts an empty status event and replies with the default running message.
                    case "/check": {
                        try {
                            TransferFileStatus fileStatus = new TransferFileStatus();

                            EventBus.getDefault().post(fileStatus);
                        } catch (Exception ex) {

                        }
                        break;
                    }
                    // Sends the task cover as PNG bytes with status 202 ACCEPTED. The stream has
                    // no key and no listener, so no cancel or progress logic applies.
                    case "/thum": {
                        try {
                            byte[] coverBytes = AppUtils.bitmapToPng(SendFileFragment.taskInfo.getCover());

                            ByteArrayInputStream inputStream = new ByteArrayInputStream(coverBytes);
                            response = new FileDownloadResponse(NanoHTTPD.Response.Status.ACCEPTED, "application/octet-stream", inputStream, coverBytes.length);

                            response.addHeader("content-length", String.valueOf(coverBytes.length));
                            response.addHeader("Content-Disposition", "attachment; filename=" + URLEncoder.encode("thum.png", "UTF-8"));


                        } catch (UnsupportedEncodingException e) {
                            e.printStackTrace();
                        }
                        break;
                    }
                    case "/get-file": {

                        response = downloadFile(session, key, id);
                        break;

                    }

                    // An OPTIONS preflight gets the CORS headers. Any other method is parsed as an
                    // upload.
                    case "/upload": {
                        if (session.getMethod() == NanoHTTPD.Method.OPTIONS) {
                            response = newFixedLengthResponse(NanoHTTPD.Response.Status.OK, "application/octet-stream", "OK");
                            response.addHeader("Access-Control-Allow-Credentials", "true");
                            response.addHeader("Access-Control-Allow-Headers", "X-Custom-Header");
                            response.addHeader("Access-Control-Allow-Methods", "*");
                            response.addHeader("Access-Control-Allow-Origin", ServerConfig.getBaseUrl());
                            response.addHeader("Allow", "GET, HEAD, POST, PUT, DELETE, TRACE, OPTIONS, PATCH");
                            response.addHeader("Vary", " Origin");
                        } else {
                            final UploadParser parser = new UploadParser(session, key);
                            final TransferFileStatus transferFileStatus = new TransferFileStatus();
                            transferFileStatus.id = id;
                            transferFileStatus.key = key;
                            transferFileStatus.name = "upload";
                            transferFileStatus.filekey = session.getParms().get("filekey");
                            transferFileStatus.taskstatus = TransferFilesStatus.Processing.toString();


                            // parse runs the whole upload on this request thread before the
                            // response is returned.
                            response = parser.parse(new ProgressListener() {

                                @Override
                                public void onProgress(long process, long total) {
                                    transferFileStatus.pos = process;
                                    transferFileStatus.total = total;
                                    EventBus.getDefault().post(transferFileStatus);
                                }

                                @Override
                                public void onFinished(String file, TransferFilesStatus status) {
                                    transferFileStatus.name = file;
                                    transferFileStatus.isForOuter = false;

                                    // A successful upload is recorded as taskstatus "3" and any
                                    // other outcome as "4".
                                    if (status == TransferFilesStatus.Successful) {
                                        transferFileStatus.taskstatus = String.valueOf(3);
                                    } else {
                                        transferFileStatus.taskstatus = String.valueOf(4);
                                    }
                                    EventBus.getDefault().post(transferFileStatus);
                                }
                            });
                            // Keeps the connection open for the next request; this works only if
                            // parseUpload consumed the whole body.
                            response.setKeepAlive(true);
                        }
                        break;

                    }
                    case "/getdownloadprocess": {
                        if (downloadProgress.containsKey(key)) {
                            JSONObject jsonObject = new JSONObject();
                            try {
                                Long prog = downloadProgress.get(key);
                                int code = 200;
                                // Turns the negative values stored by the listeners into codes: -1
                                // gives 401, -2 gives 402, -3 gives 403, anything else 200.
                                if (prog == -1) {
                                    code = 401;
                                } else if (prog == -2) {
                                    code = 402;
                                } else if (prog == -3) {
                                    code = 403;
                                }

                                jsonObject.put("code", code);
                                jsonObject.put("key", key);
                                jsonObject.put("id", id);
                                jsonObject.put("pos", prog);

                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            response = newFixedLengthResponse(jsonObject.toString());
                        } else {
                            JSONObject jsonObject = new JSONObject();
                            try {
                                jsonObject.put("code", 400);
                                jsonObject.put("message", "can't find key");

                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            response = newFixedLengthResponse(jsonObject.toString());
                        }
                        break;


                    }
                    // The peer reports state here. The reply is always the default running
                    // message.
                    case "/update-status": {
                        Map<String, String> params = session.getParms();
                        if (params == null) {
                            break;
                        }

                        // Progress reports without receive_client_name are dropped.
                        if (params.containsKey("progress")) {
                            if (!params.containsKey("receive_client_name")) {
                                break;
                            }
                        }

                        TransferFileStatus status = new TransferFileStatus();
                        // The client name is decoded with AppUtils.hexToString and also stored on
                        // the shared task info.
                        if (params.containsKey("receive_client_name")) {
                            status.receive_client_name = AppUtils.hexToString(params.get("receive_client_name"));
                            SendFileFragment.taskInfo.name = status.receive_client_name;
                        }
                        // With filekey present the event is about one file, and filepath is
                        // decoded the same way; without it the event is the task status.
                        if (params.containsKey("filekey")) {
                            status.filekey = params.get("filekey");
                            status.name = AppUtils.hexToString(params.get("filepath"));
                        } else {
                            status.isTaskStatus = true;

                        }
                        status.taskstatus = params.get("status");

                        try {
                            EventBus.getDefault().post(status);
                        } catch (Exception ex) {

                        }
                        break;

                    }
                    // Returns the stored status's string form, or a JSON 400 for an unknown key.
                    case "/getstatus": {

                        if (taskStatuses.containsKey(key)) {
                            response = newFixedLengthResponse(taskStatuses.get(key).toString());
                        } else {
                            JSONObject jsonObject = new JSONObject();
                            try {
                                jsonObject.put("code", 400);
                                jsonObject.put("message", "task not exists!");

                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            response = newFixedLengthResponse(jsonObject.toString());
                        }


                        break;
                    }

                }
            }
            // Routes that set nothing fall back to the running message.
            if (response == null) {
                response = serverRunningResponse();
            }

            if (TextUtils.isEmpty(response.getHeader(allowOriginHeader))) {
                response.addHeader(allowOriginHeader, ServerConfig.getBaseUrl());
            }


            return response;
        }

    }

    /**
     * A Response that streams its own body: NanoHTTPD 2.3.1 keeps Response.sendBody and data
     * private, so this writes the status line and headers in the protected send(OutputStream) and
     * hands the body to sendBody(out, pending), which subclasses override to report progress and
     * stop on cancel. pending is the content-length header's value, or -1 when unknown (the
     * connection then closes after the body).
     */
    static public abstract class StreamingResponse extends NanoHTTPD.Response {
        /**
         * The body source that sendBody reads from; send closes it once the response has been
         * written.
         */
        protected InputStream data;
        private final long totalBytes;
        /**
         * Kept in insertion order so headers are written in the order added. super.addHeader is
         * still called so getHeader can see them.
         */
        private final Map<String, String> headers = new LinkedHashMap<>();
        /**
         * Mirrors the value passed to setKeepAlive, which send uses to write the Connection
         * header.
         */
        private boolean keepAlive = true;

        protected StreamingResponse(NanoHTTPD.Response.IStatus status, String mimeType, InputStream data, long totalBytes) {
            super(status, mimeType, data, totalBytes);
            this.data = data;
            this.totalBytes = totalBytes;
        }

        @Override
        public void addHeader(String name, String value) {
            super.addHeader(name, value);
            headers.put(name, value);
        }

        @Override
        public void setKeepAlive(boolean useKeepAlive) {
            super.setKeepAlive(useKeepAlive);
            keepAlive = useKeepAlive;
        }

        /**
         * Must write the body to outputStream; pending is the number of bytes promised, or -1.
         */
        protected abstract void sendBody(OutputStream outputStream, long pending) throws IOException;

        /**
         * Writes the status line and headers, then the body, unless the request was HEAD.
         */
        @Override
        protected void send(OutputStream outputStream) {
            SimpleDateFormat gmtFormat = new SimpleDateFormat("E, d MMM yyyy HH:mm:ss 'GMT'", Locale.US);
            gmtFormat.setTimeZone(TimeZone.getTimeZone("GMT"));
            try {
                // A parseable content-length header overrides the constructor's length. An
                // unparseable one leaves totalBytes in place.
                long pending = totalBytes;
                String length = getHeader("content-length");
                if (length != null) {
                    try {
                        pending = Long.parseLong(length.trim());
                    } catch (NumberFormatException ignored) {
                    }
                }
                if (pending < 0) {
                    closeConnection(true);
                }
                PrintWriter pw = new PrintWriter(new BufferedWriter(new OutputStreamWriter(outputStream, "UTF-8")), false);
                // getDescription gives the code with its reason phrase, e.g. "200 OK".
                pw.append("HTTP/1.1 ").append(getStatus().getDescription()).append(" \r\n");
                if (getMimeType() != null) {
                    printHeader(pw, "Content-Type", getMimeType());
                }
                if (getHeader("date") == null) {
                    printHeader(pw, "Date", gmtFormat.format(new Date()));
                }
                for (Map.Entry<String, String> entry : headers.entrySet()) {
                    // A content-length of unknown size, such as the zip's "-1", is left out, so
                    // the client reads until the connection closes.
                    if (entry.getKey().equalsIgnoreCase("content-length") && pending < 0) {
                        continue;
                    }
                    printHeader(pw, entry.getKey(), entry.getValue());
                }
                if (getHeader("connection") == null) {
                    printHeader(pw, "Connection", (keepAlive && pending >= 0) ? "keep-alive" : "close");
                }
                // Content-Length is added here only when no header supplied one; a supplied one
                // was already written in the loop above.
                if (length == null && pending >= 0) {
                    printHeader(pw, "Content-Length", String.valueOf(pending));
                }
                pw.append("\r\n");
                pw.flush();
                if (getRequestMethod() != NanoHTTPD.Method.HEAD) {
                    sendBody(outputStream, pending);
                }
                outputStream.flush();
            } catch (IOException ioe) {
                Logger.debug("WebServer", "send: " + ioe.toString());
            } finally {
                // data is closed even after a write error, so file handles don't outlive the
                // response.
                if (data != null) {
                    try {
                        data.close();
                    } catch (IOException ignored) {
                    }
                }
            }
        }
    }

    /**
     * Streams files as an uncompressed zip built on the fly from fileList. A cancel is checked
     * before each file and after each chunk.
     */
    static public class ZipDownloadResponse extends StreamingResponse {

        private List<String> fileList = new ArrayList<>();
        String key;
        String id;
        ProgressListener listener;

        public ZipDownloadResponse(NanoHTTPD.Response.IStatus status, String mimeType, InputStream data, long totalBytes) {
            super(status, mimeType, data, totalBytes);
        }

        /**
         * The -1 length leaves the size to a content-length header added by the caller, if any.
         */
        public ZipDownloadResponse(String key, String id, List<String> fileList, ProgressListener listener) {
            this(NanoHTTPD.Response.Status.OK, "application/octet-stream", null, -1);
            this.key = key;
            this.id = id;
            this.fileList = fileList;
            this.listener = listener;
        }

        @Override
        protected void sendBody(OutputStream outputStream, long pending) throws IOException {
            long BUFFER_SIZE = 4096L;
            long totalBytesTransferred = 0;

            ZipOutputStream zos = new ZipOutputStream(outputStream);

            zos.setLevel(java.util.zip.Deflater.NO_COMPRESSION);

            try {
                HashSet<String> filenames = new HashSet<String>();
                for (String filePath : fileList) {
                    // A cancel seen before a file sends -2 and leaves the file loop; closing in
                    // finally still finishes the archive.
                    if (taskStatuses.containsKey(key)) {
                        TransferFileStatus taskStatus = taskStatuses.get(key);
                        if (taskStatus.taskstatus.equalsIgnoreCase(TransferFilesStatus.Cancel.toString()) || taskStatus.taskstatus.equalsIgnoreCase(TransferFilesStatus.OtherCancel.toString())) {
                            if (listener != null) {
                                listener.onProgress(-2, -2);
                            }
                            break;
                        }
                    }
                    File file = new File(filePath);

                    String _name = file.getName();
                    int count = 0;
                    // Same naming rule as measureZipSize, so the measured length matches the
                    // entries sent.
                    while (filenames.contains(_name)) {
                        _name = PathUtils.getBaseName(_name) + String.valueOf(++count) + "." + PathUtils.getExtension(_name);
                    }

                    filenames.add(_name);
                    ZipEntry zipEntry = new ZipEntry(_name);
                    zos.putNextEntry(zipEntry);

                    byte[] buf = new byte[(int) BUFFER_SIZE];
                    int n;
                    FileInputStream fileInputStream = new FileInputStream(file);
                    // Progress counts uncompressed file bytes sent so far, with -1 as total
                    // because the archive size is not tracked here.
                    while ((n = fileInputStream.read(buf)) > 0) {
                        totalBytesTransferred += n;
                        zos.write(buf, 0, n);

                        if (listener != null) {
                            listener.onProgress(totalBytesTransferred, -1);
                        }

                        // Pushes each chunk on at once, so the receiver sees data and progress
                        // keep pace.
                        zos.flush();


                        // A cancel during a file only leaves this inner loop. The entry is then
                        // closed and the outer check ends the archive.
                        if (taskStatuses.containsKey(key)) {
                            TransferFileStatus taskStatus = taskStatuses.get(key);
                            if (taskStatus.taskstatus.equalsIgnoreCase(TransferFilesStatus.Cancel.toString()) || taskStatus.taskstatus.equalsIgnoreCase(TransferFilesStatus.OtherCancel.toString())) {
                                if (listener != null) {
                                    listener.onProgress(-2, -2);
                                }
                                break;
                            }
                        }

                    }


                    // Entries are closed even after a cancel, so the archive stays well formed up
                    // to that point.
                    zos.closeEntry();
                    fileInputStream.close();


                }

                // The final report depends on the task status: Processing becomes -1 then
                // Successful, and any other status is passed on as it stands.
                if (listener != null) {


                    if (taskStatuses.containsKey(key)) {
                        TransferFileStatus taskStatus = taskStatuses.get(key);
                        if (taskStatus.taskstatus.equalsIgnoreCase(TransferFilesStatus.Cancel.toString()) || taskStatus.taskstatus.equalsIgnoreCase(TransferFilesStatus.OtherCancel.toString())) {
                            if (listener != null) {
                                listener.onProgress(-2, -2);
                            }

                        }

                        if (taskStatus.taskstatus.equalsIgnoreCase(TransferFilesStatus.Processing.toString())) {
                            this.listener.onProgress(-1, -1);
                            this.listener.onFinished("", TransferFilesStatus.Successful);
                        } else {
                            // valueOf throws for a status string that is not an enum constant
                            // name, which ends in the catch below as a failure.
                            this.listener.onFinished("", TransferFilesStatus.valueOf(taskStatus.taskstatus));
                        }

                    } else {
                        this.listener.onProgress(-1, -1);
                        this.listener.onFinished("", TransferFilesStatus.Successful);
                    }


                }
            } catch (Exception ex) {
                ex.printStackTrace();

                // Any error, such as a closed socket or a missing file, reports -3 and then
                // Failed.
                if (listener != null) {
                    if (listener != null) {
                        listener.onProgress(-3, -3);
                    }
                    this.listener.onFinished("", TransferFilesStatus.Failed);

                }
            } finally {
                // Closing the zip stream writes the central directory and also closes the socket
                // stream under it.
                try {
                    zos.close();
                } catch (Exception ex) {

                }
            }

        }
    }

    /**
     * Streams one file or in-memory bytes in 16 KB chunks, reporting the channel position after
     * each chunk and stopping on cancel.
     */
    static public class FileDownloadResponse extends StreamingResponse {

        private String logTag = "WebServer_DownloadFileResponse";
        /**
         * Set only by the keyed constructor and used for position and size. The four-argument
         * constructor leaves it null, and there listener is null as well.
         */
        FileChannel fileChannel;
        ProgressListener listener;
        String key;
        String id;
        long fileSize;

        public FileDownloadResponse(NanoHTTPD.Response.IStatus status, String mimeType, InputStream data, long totalBytes) {
            super(status, mimeType, data, totalBytes);
        }

        public FileDownloadResponse(String key, String id, long fileSize, FileInputStream inputStream, ProgressListener listener) {
            // The caller's content-length header sets the real length; -1 here stands only when no
            // header is added.
            this(NanoHTTPD.Response.Status.OK, "application/octet-stream", inputStream, -1);

            this.key = key;
            this.id = id;
            this.fileChannel = inputStream.getChannel();
            this.listener = listener;
            this.fileSize = fileSize;
        }

        /**
         * Copies at most pending bytes, or until end of stream when pending is -1, then reports
         * the final status.
         */
        @Override
        protected void sendBody(OutputStream outputStream, long pending) throws IOException {
            long BUFFER_SIZE = 16384L;

            try {
                byte[] buffer = new byte[(int) BUFFER_SIZE];
                boolean sendEverything = pending == -1 ? true : false;
                while (pending > 0L || sendEverything) {

                    if (taskStatuses.containsKey(key)) {
                        TransferFileStatus taskStatus = taskStatuses.get(key);
                        if (taskStatus.taskstatus.equalsIgnoreCase(TransferFilesStatus.Cancel.toString()) || taskStatus.taskstatus.equalsIgnoreCase(TransferFilesStatus.OtherCancel.toString())) {
                            if (listener != null) {
                                listener.onProgress(-2, -2);
                            }
                            break;
                        }
                    }

                    // Example: pending 40000 reads 16384, 16384 and then 7232 bytes.
                    long bytesAvailable = sendEverything ? BUFFER_SIZE : Math.min(pending, BUFFER_SIZE);

                    int bytesRead = -1;
                    bytesRead = data.read(buffer, 0, (int) bytesAvailable);
                    if (bytesRead <= 0) {
                        break;
                    }
                    outputStream.write(buffer, 0, bytesRead);


                    if (listener != null) {

                        try {
                            // Reading the FileInputStream moves its channel position too, so the
                            // position equals the bytes read from the file so far.
                            long offset = this.fileChannel.position();
                            long total = this.fileChannel.size();
                            listener.onProgress(offset, total);

                        } catch (Exception ex) {
                            Logger.debug(logTag, "sendBody: process:" + ex.toString());

                        }
                    }
                    // With an unknown length nothing is counted down; the loop ends only at end of
                    // stream or on cancel.
                    if (!sendEverything) {
                        pending -= bytesRead;
                    }
                }
                // After a cancel the listener gets -2 and then still gets onFinished with the
                // stored status; a Processing status becomes -1 then Successful.
                if (listener != null) {
                    try {

                        if (taskStatuses.containsKey(key)) {
                            TransferFileStatus taskStatus = taskStatuses.get(key);
                            if (taskStatus.taskstatus.equalsIgnoreCase(TransferFilesStatus.Cancel.toString()) || taskStatus.taskstatus.equalsIgnoreCase(TransferFilesStatus.OtherCancel.toString())) {
                                if (listener != null) {
                                    listener.onProgress(-2, -2);
                                }

                            }
                            if (taskStatus.taskstatus.equalsIgnoreCase(TransferFilesStatus.Processing.toString())) {
                                this.listener.onProgress(-1, -1);
                                this.listener.onFinished(taskStatus.name, TransferFilesStatus.Successful);
                            } else {
                                this.listener.onFinished(taskStatus.name, TransferFilesStatus.valueOf(taskStatus.taskstatus));
                            }

                        } else {
                            this.listener.onProgress(-1, -1);
                            this.listener.onFinished("", TransferFilesStatus.Successful);

                        }


                    } catch (Exception ex) {
                        Logger.debug(logTag, "sendBody:" + "process " + ex.toString());
                    }

                }

            } catch (Exception ex) {
                Logger.debug(logTag, "sendBody: " + ex.toString());
                // A write or read failure, such as the client disconnecting, reports -3 and then
                // Failed.
                if (listener != null) {
                    listener.onProgress(-3, -3);
                    this.listener.onFinished("", TransferFilesStatus.Failed);
                }
            }
        }
    }

    /**
     * Callbacks run on the thread streaming the data. Besides positions, pos and total can be the
     * sentinels -1 (done), -2 (cancelled) and -3 (failed).
     */
    public interface ProgressListener {
        void onProgress(long pos, long total);

        void onFinished(String file, TransferFilesStatus status);
    }

    /**
     * Builds the {"code", "message"} body used by most replies and logs it; the HTTP status is set
     * by the caller.
     */
    private String jsonResponse(int code, String message) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("code", code);
            jsonObject.put("message", message);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Logger.debug(tag, "GetRespons: " + jsonObject.toString());
        return jsonObject.toString();
    }
}
