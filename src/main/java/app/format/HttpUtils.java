/*
 * Network helpers over the JDK URL classes: a pass-through to the app's API poster, a streamed
 * file download that reports bytes written, and plain GET and POST calls that return the response
 * body as one string. Each method catches its own exceptions and reports failure through its
 * return value: false for the download, and for GET and POST the text read so far, "" if none.
 * Callers of GET and POST therefore cannot tell an empty reply from an error.
 */
package app.format;

import android.text.TextUtils;

import app.login.net.AccountApi;

import com.cydalin.transmore.config.ServerConfig;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 网络请求Util类
 */
public class HttpUtils {
    /**
     * 调用接口
     * 
     * @param controller
     *            请求api名
     * @param params
     *            请求参数
     */
    public static String callTransferApi(String controller,
            HashMap<String, String> params) {
        // Delegates to AccountApi.postWithRetry with the configured API URL as base; controller
        // names the endpoint and params goes through as given.
        return new AccountApi().postWithRetry(params, controller, ServerConfig.getApiUrl());
    }

    /**
     * Called on the downloading thread after each chunk; downloadFile passes the running byte
     * total as progress and always 0 as size.
     */
    public interface ProgressCallback {
        void onProgress(long progress, long size);

    }

    /**
     * 从网络Url中下载文件
     * 
     * @param urlStr
     * @param localPath
     * @param callback
     */
    public static boolean downloadFile(String urlStr, String localPath, ProgressCallback callback) {
        try {
            URL url = new URL(urlStr);
            HttpURLConnection conn = (HttpURLConnection) url.openConnection();
            conn.setRequestProperty("Charset", "UTF-8");
            conn.connect();

            // 返回的连接未被使用
            url.openConnection();
            InputStream inputStream = conn.getInputStream();
            BufferedInputStream inStream = new BufferedInputStream(inputStream);

            // Parent directories are created first, so a path into a new folder works; localPath
            // must have a parent component or getParentFile returns null and the catch below turns
            // that into false.
            File localFile = new File(localPath);
            if(!localFile.getParentFile().exists()) {
                localFile.getParentFile().mkdirs();
            }

            OutputStream os = new FileOutputStream(localFile);

            // 每次写入byte大小,根据情况自己设置
            byte buf[] = new byte[4096];
            int count = 0;
            while (true) {
                int numRead = inStream.read(buf);
                if (numRead == -1) {
                    break;
                }
                // count is cumulative, e.g. chunks of 4096 and 1000 bytes report 4096 then 5096.
                count += numRead;
                os.write(buf, 0, numRead);
                if (callback != null) {
                    callback.onProgress(count, 0);
                }
            }
            inStream.close();
            os.close();
            return true;

        } catch (Exception e) {
            // Any failure, including an HTTP error status raised from getInputStream, ends in
            // false after the stack trace is printed.
            e.printStackTrace();
        }

        return false;
    }

    /**
     * 向指定URL发送GET方法的请求
     * 
     * @param url
     *            发送请求的URL
     * @param param
     *            请求参数，请求参数应该是 name1=value1&name2=value2 的形式。
     * @return URL 所代表远程资源的响应结果
     */
    public static String httpGet(String url, String param) {
        String result = "";
        BufferedReader reader = null;
        try {

            String urlNameString = url;
            // Without a param the URL is used unchanged; otherwise param must already be encoded,
            // as it is appended verbatim after "?".
            if (!TextUtils.isEmpty(param)) {
                urlNameString = url + "?" + param;
            }

            URL realUrl = new URL(urlNameString);
            // 打开和URL之间的连接
            URLConnection connection = realUrl.openConnection();
            // 设置通用的请求属性
            connection.setRequestProperty("accept", "*/*");
            connection.setRequestProperty("connection", "Keep-Alive");
            connection.setRequestProperty("user-agent", "Mozilla/4.0 (compatible; MSIE 6.0; Windows NT 5.1;SV1)");
            // 建立实际的连接
            connection.connect();
            // 获取所有响应头字段
            Map<String, List<String>> map = connection.getHeaderFields();
            // 遍历所有的响应头字段
            for (String key : map.keySet()) {
                // Headers are printed to standard output on every request; in HttpURLConnection's
                // header map the null key holds the status line.
                System.out.println(key + "--->" + map.get(key));
            }
            // 定义 BufferedReader输入流来读取URL的响应
            reader = new BufferedReader(new InputStreamReader(connection.getInputStream()));
            String line;
            while ((line = reader.readLine()) != null) {
                // readLine drops line terminators, so a multi-line body comes back joined without
                // newlines.
                result += line;
            }
        } catch (Exception e) {
            // The exception is swallowed; the caller gets the text read before it, "" when none.
            System.out.println("发送GET请求出现异常！" + e);
            e.printStackTrace();
        }
        // 使用finally块来关闭输入流
        finally {
            try {
                if (reader != null) {
                    reader.close();
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        return result;
    }

    /**
     * 向指定 URL 发送POST方法的请求
     * 
     * @param url
     *            发送请求的 URL
     * @param param
     *            请求参数，请求参数应该是 name1=value1&name2=value2 的形式。
     * @return 所代表远程资源的响应结果
     */
    public static String httpPost(String url, String param) {
        PrintWriter out = null;
        BufferedReader in = null;
        String result = "";
        try {
            // Same request headers as httpGet, but with 30 second connect and read timeouts, which
            // httpGet does not set.
            URL realUrl = new URL(url);
            // 打开和URL之间的连接
            URLConnection conn = realUrl.openConnection();
            // 设置通用的请求属性
            conn.setRequestProperty("accept", "*/*");
            conn.setRequestProperty("connection", "Keep-Alive");
            conn.setRequestProperty("user-agent", "Mozilla/4.0 (compatible; MSIE 6.0; Windows NT 5.1;SV1)");
            // 发送POST请求必须设置如下两行
            conn.setDoOutput(true);
            conn.setDoInput(true);
            // 设置超时时间
            conn.setUseCaches(false);
            conn.setConnectTimeout(30 * 1000);
            conn.setReadTimeout(30 * 1000);

            // param is written as the raw body in the PrintWriter's default charset, with no
            // content type set by this code.
            out = new PrintWriter(conn.getOutputStream());
            // 发送请求参数
            out.print(param);
            // flush输出流的缓冲
            out.flush();
            // The writer is closed before reading so the whole body is sent; the second close in
            // finally does nothing on an already closed PrintWriter.
            out.close();
            // 定义BufferedReader输入流来读取URL的响应
            in = new BufferedReader(new InputStreamReader(conn.getInputStream()));
            String line;
            while ((line = in.readLine()) != null) {
                result += line;
            }
        } catch (Exception e) {
            // Failures are swallowed as in httpGet, returning whatever lines were read.
            e.printStackTrace();
        }
        // 使用finally块来关闭输出流、输入流
        finally {
            try {
                if (out != null) {
                    out.close();
                }
                if (in != null) {
                    in.close();
                }
            } catch (IOException ex) {
                ex.printStackTrace();
            }
        }
        return result;
    }
}
