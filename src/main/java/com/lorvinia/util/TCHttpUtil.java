/*
 * Wraps server calls. One HttpClient per instance serves the GET and POST helpers, while the two
 * download methods open their own HttpURLConnection and write to local storage. The string helpers
 * return an empty string, and the stream and entity helpers return null, when the status is not
 * 200 or an IO error occurs. Before writing, each download checks with isInsideFolder that the
 * target file resolves under its intended folder. Progress goes out in broadcasts that carry an
 * index, so receivers can tell which item moved.
 */
package com.lorvinia.util;

import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.util.Log;

import com.TCApplication;
import com.risen.tclibrary.R;
import com.lorvinia.mainfun.msg.activity.GroupFileActivity;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.ProxySelector;
import java.net.URL;
import java.net.URLEncoder;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.ProxySelectorRoutePlanner;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.util.EntityUtils;

public class TCHttpUtil {
    /**
     * Created during field initialization, so each TCHttpUtil instance has its own client and
     * connection pool.
     */
    HttpClient httpClient = createHttpClient();

    /***
     * 用于get 请求调后台接口 返回接口的数据
     */
    public String httpGet(String url) {
        Log.i("TCHttpUtil", url);
        String request = "";
        if (url == null) {
            return request;
        }
        HttpGet httpGet = new HttpGet(url);
        try {
            HttpResponse httpResponse = httpClient.execute(httpGet);
            // Only status 200 reads the body. For other statuses the entity is consumed so the
            // pooled connection can be reused, and the caller gets the empty string.
            if (httpResponse.getStatusLine().getStatusCode() == 200) {
                request = EntityUtils.toString(httpResponse.getEntity());
                Log.i("TCHttpUtil", "request:" + request);
            } else if (httpResponse.getEntity() != null) {
                httpResponse.getEntity().consumeContent();
            }
        } catch (IOException e) {

        }
        return request;
    }

    /**
     * On 200, returns the live response stream, which the caller must read and close; any other
     * status or an IO error gives null.
     */
    public InputStream httpGetInputStream(String url) {
        InputStream request = null;
        if (url == null) {
            return request;
        }
        HttpGet httpGet = new HttpGet(url);
        try {
            HttpResponse httpResponse = httpClient.execute(httpGet);
            if (httpResponse.getStatusLine().getStatusCode() == 200) {
                request = httpResponse.getEntity().getContent();
            }
        } catch (IOException e) {

        }
        return request;
    }

    /**
     * Returns the response entity on 200 for the caller to consume, and null otherwise; the status
     * code is logged.
     */
    public HttpEntity httpGetHttpEntity(String url) {
        Log.i("TEST", "httpGetHttpEntity(String url)__________" + url);
        HttpEntity request = null;
        HttpGet httpGet = new HttpGet(url);
        try {
            HttpResponse httpResponse = httpClient.execute(httpGet);
            Log.i("TEST", "httpResponse.getStatusLine().getStatusCode():" + httpResponse.getStatusLine().getStatusCode());
            if (httpResponse.getStatusLine().getStatusCode() == 200) {
                request = httpResponse.getEntity();
                Log.i("TEST", "request:" + request);
            }
        } catch (IOException e) {

        }
        return request;
    }

    /**
     * 请求服务端http协议数据
     */
    public String httpPost(String url) {
        // Sends a POST with no body; the result follows the same rules as httpGet.
        Log.i("TCHttpUtil", url);
        HttpPost httpPost = new HttpPost(url);
        String request = "";

        try {
            HttpResponse httpResponse = httpClient.execute(httpPost);
            if (httpResponse.getStatusLine().getStatusCode() == 200) {
                request = EntityUtils.toString(httpResponse.getEntity());
            } else if (httpResponse.getEntity() != null) {
                httpResponse.getEntity().consumeContent();
            }
        } catch (IOException e) {
            System.out.println("aaaaaaaaaaaaaaaaaaaa" + request);
        }
        return request;
    }

    /**
     * 请求服务端http协议数据
     */
    public String httpPost(String url, List<NameValuePair> parem) {

        HttpPost httpPost = new HttpPost(url);
        String request = "";

        try {
            // Parameters are form-encoded as UTF-8; an IO error, including one raised while
            // encoding, leaves the empty result.
            httpPost.setEntity(new UrlEncodedFormEntity(parem, "UTF-8"));
            HttpResponse httpResponse = httpClient.execute(httpPost);
            if (httpResponse.getStatusLine().getStatusCode() == 200) {
                request = EntityUtils.toString(httpResponse.getEntity());
            } else if (httpResponse.getEntity() != null) {
                httpResponse.getEntity().consumeContent();
            }
        } catch (IOException e) {

        }
        return request;
    }

    /**
     * Downloads into TCApplication.photoPath/name and broadcasts progress under mapIndex. An IO
     * error returns false.
     */
    public boolean downloadFileOrImg(String urlStr, String sAction, String name, final Context context, String mapIndex) {
        String dir = null;
        boolean iscg = false;
        try {
            // Only the last path segment is URL-encoded, so its spaces or non-ASCII characters are
            // escaped while the slashes before it stay; for example, "files/a b.png" becomes
            // "files/a+b.png".
            int index = urlStr.lastIndexOf("/");
            String fileName = urlStr.substring(index + 1, urlStr.length());
            String s = urlStr.substring(0, index + 1) + URLEncoder.encode(fileName, "UTF-8");
            URL url = new URL(s);

            HttpURLConnection conn = (HttpURLConnection) url
                    .openConnection();
            dir = TCApplication.photoPath;
            File filePath = new File(dir);

            if (!filePath.exists()) {
                filePath.mkdir();
            }
            File file = new File(dir + "/" + name);
            // name could contain path steps. The canonical-path check refuses a target outside
            // photoPath and returns false before the response is requested.
            if (!isInsideFolder(filePath, file)) {
                return iscg;
            }
            if (!file.exists()) {
                file.createNewFile();
            }

            InputStream input = null;
            int status = conn.getResponseCode();
            // For status 400 and up, nothing is written and false is returned.
            if (status >= HttpURLConnection.HTTP_BAD_REQUEST) {
                return iscg;
            } else {
                input = conn.getInputStream();
            }
            OutputStream output = new FileOutputStream(file);

            float total = 0;

            // This is -1 when the server sends no length; total then exceeds it on the first
            // chunk, so every broadcast reports 100.
            float fileSize = conn.getContentLength();
            byte buffer[] = new byte[1024];
            int len;
            while ((len = input.read(buffer)) != -1) {
                output.write(buffer, 0, len);
                total += len;

                Log.i("debugdownload", (total / fileSize) + "");
                float p = total / fileSize;
                Intent broadcastIntent = new Intent("ServiceSend");
                broadcastIntent.putExtra("type", "ServiceProgressBar");
                //广播发送当前进度 根据当前进度和总进度来计算进度条的百分比 下载
                broadcastIntent.putExtra("mapUploadIndexl", mapIndex);
                // For example, 512 of 2048 bytes gives p = 0.25 and progress 25; the cap at 100
                // covers a body longer than the advertised length.
                int progresss = total > fileSize ? 100 : (int) (p * 100);
                broadcastIntent.putExtra("progress", progresss);
                context.sendBroadcast(broadcastIntent);
            }
            // Success is set only after the whole stream has been read.
            iscg = true;
            output.flush();

        } catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
            iscg = false;
        }
        return iscg;
    }

    /**
     * Builds the target folder under external storage one path segment at a time. If the file
     * already exists it broadcasts the already-downloaded text for btn at once; otherwise it
     * downloads on a background thread. Progress and completion go out as "Adapter" broadcasts
     * keyed by btn. On completion the file is opened through context, which is cast to
     * GroupFileActivity.
     */
    public void httpDownload(final String urlStr, final String fileName, String path, final String fileSize, final String btn, final Context context) {
        String SDCard = null;
        try {
            URL url = new URL(urlStr);
            HttpURLConnection conn = (HttpURLConnection) url
                    .openConnection();

            SDCard = Environment.getExternalStorageDirectory() + "";//获取根目录
            // Each segment of path is created if absent and becomes the new base, so "a/b" yields
            // root/a and then root/a/b.
            for (int i = 0; i < path.split("/").length; i++) {
                File f = new File(SDCard + "/" + path.split("/")[i]);
                if (!f.exists()) {
                    f.mkdir();
                }
                SDCard = f.getPath();
            }
            String pathName = SDCard + "/" + fileName;
            final File file = new File(pathName);
            // The file must resolve inside both the built folder and the external storage root, so
            // a fileName or path with parent steps makes the method return without any broadcast.
            if (!isInsideFolder(new File(SDCard), file)
                    || !isInsideFolder(Environment.getExternalStorageDirectory(), file)) {
                return;
            }
            // Opening the stream here makes connection errors surface first: an IOException skips
            // the exists check and the thread, which later opens its own connection.
            conn.getInputStream();

            if (file.exists()) {
                System.out.println("exits");
                Intent intent = new Intent();
                intent.putExtra("ft", "已下载");
                intent.putExtra("index", btn);
                intent.setAction("Adapter");
                context.sendBroadcast(intent);
            } else {
                final FileOutputStream[] fileOutputStream = {null};
                final InputStream[] is = {null};

                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            URL uri = new URL(urlStr);
                            HttpURLConnection conn = (HttpURLConnection) uri
                                    .openConnection();

                            is[0] = conn.getInputStream();
                            long length = conn.getContentLength();
                            // With no content length, the fileSize text is turned into bytes:
                            // "2kb" gives 2048 and "3mb" gives 3145728. An empty, "null" or
                            // "0.0kb" value leaves length at -1.
                            if (length == -1) {
                                if (!fileSize.equals("") & (!fileSize.equals("null")) & (!fileSize.toLowerCase().equals("0.0kb"))) {
                                    String newFileSize = fileSize.toLowerCase();
                                    if (newFileSize.toLowerCase().contains("kb")) {
                                        newFileSize = newFileSize.replace("kb", "") + "";
                                        Long lengths = Long.valueOf(newFileSize);
                                        newFileSize = "" + lengths * 1024;
                                    } else if (newFileSize.toLowerCase().contains("mb")) {
                                        newFileSize = newFileSize.replace("mb", "") + "";
                                        Long lengths = Long.valueOf(newFileSize);
                                        newFileSize = "" + lengths * 1024 * 1024;
                                    } else if (newFileSize.toLowerCase().contains("gb")) {
                                        newFileSize = newFileSize.replace("gb", "") + "";
                                        Long lengths = Long.valueOf(newFileSize);
                                        newFileSize = "" + lengths * 1024 * 1024 * 1024;
                                    } else if (newFileSize.toLowerCase().contains("b")) {
                                        newFileSize = newFileSize.replace("b", "") + "";
                                        Long lengths = Long.valueOf(newFileSize);
                                        newFileSize = "" + lengths;
                                    }
                                    if (!newFileSize.equals("") & (!newFileSize.equals("0"))) {
                                        length = Long.valueOf(newFileSize);
                                    }
                                }
                            }
                            double count = 0.00;
                            if (is[0] != null) {
                                fileOutputStream[0] = new FileOutputStream(file);
                                byte[] buf = new byte[10 * 1024];
                                int ch = -1;
                                Intent i = new Intent();
                                while ((ch = is[0].read(buf)) != -1) {
                                    count += ch;
                                    fileOutputStream[0].write(buf, 0, ch);
                                    // The percentage has two decimals: 5120 of 20480 bytes gives
                                    // round(2500) / 100 = 25.0, sent as "25.0%".
                                    double ch2 = Math.round(count / length * 10000) / 100.00;
                                    i.putExtra("ft", ch2 + "%");
                                    i.putExtra("index", btn);
                                    i.setAction("Adapter");
                                    context.sendBroadcast(i);
                                }
                                // After the last chunk the same intent carries the finished text.
                                // The file is then opened by its extension, the text after the
                                // last dot, and the broadcast goes out.
                                i.putExtra("ft", context.getResources().getString(R.string.tsxdk));
                                i.putExtra("index", btn);
                                i.setAction("Adapter");
                                context.startActivity(((GroupFileActivity) context).openFile(file.getPath(), file.getName().substring(file.getName().lastIndexOf(".") + 1, file.getName().length())));
                                context.sendBroadcast(i);
                            }
                            fileOutputStream[0].flush();
                            if (fileOutputStream[0] != null) {
                                fileOutputStream[0].close();
                            }
                            if (is[0] != null) {
                                is[0].close();
                            }
                        } catch (MalformedURLException e) {
                        } catch (FileNotFoundException f) {
                        } catch (IOException e) {
                            // A download that broke off leaves no part file, so the next call fetches it again.
                            file.delete();
                        }
                    }
                }).start();

            }

        } catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Compares canonical paths, which resolve "..", "." and symbolic links. The prefix is the
     * folder path plus a separator, so a sibling such as "/data/photos2" does not match
     * "/data/photos".
     */
    private static boolean isInsideFolder(File folder, File target) throws IOException {
        String folderPath = folder.getCanonicalPath();
        String targetPath = target.getCanonicalPath();
        String prefix = folderPath.endsWith(File.separator) ? folderPath : folderPath + File.separator;
        return targetPath.startsWith(prefix);
    }

    /**
     * Sets up HTTP/1.1 with a UTF-8 content charset, expect-continue, 30-second connect and read
     * timeouts, plain http on port 80 and TLS on port 443; the thread-safe manager lets several
     * threads share the one client.
     */
    public HttpClient createHttpClient() {
        HttpParams params = new BasicHttpParams();
        // 设置一些基本参数

        HttpProtocolParams.setVersion(params, HttpVersion.HTTP_1_1);
        HttpProtocolParams.setContentCharset(params, "UTF-8");

        HttpProtocolParams.setUseExpectContinue(params, true);

        HttpConnectionParams.setConnectionTimeout(params, 30000);
        HttpConnectionParams.setSoTimeout(params, 30000);

        SchemeRegistry schReg = new SchemeRegistry();

        schReg.register(new Scheme("http", PlainSocketFactory
                .getSocketFactory(), 80));
        schReg.register(new Scheme("https", SSLSocketFactory
                .getSocketFactory(), 443));
        ThreadSafeClientConnManager connMgr = new ThreadSafeClientConnManager(
                params, schReg);
        DefaultHttpClient client = new DefaultHttpClient(connMgr, params);
        // 按系统代理设置（http.proxyHost/http.proxyPort）选路
        client.setRoutePlanner(new ProxySelectorRoutePlanner(schReg, ProxySelector.getDefault()));
        return client;
    }
}
