/*
 * Answers each NanoHTTPD request by method and path against a TransferStorage folder. It makes
 * sure the folders exist, then serves the HTML listing, streams a download, stores an upload or
 * deletes a file, and redirects form posts back to the listing. Every client-given file name goes
 * through TransferStorage.resolve, which limits access to plain names in the folder. Any exception
 * inside a route is logged with the path and becomes a 500 plain-text reply.
 */
package lib.shared.transfer.server;

import android.text.Html;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.FileOutputStream;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

import app.format.Logger;
import fi.iki.elonen.NanoHTTPD;
import lib.shared.transfer.storage.TransferStorage;

/**
 * Routes of the Wi-Fi transfer page:
 * GET / (the page: file list and upload form), GET /download?name=..., POST /upload (multipart
 * field "file"), POST /delete?name=... . Names are plain file names inside the transfer folder.
 */
public class RequestDispatcher {

    public NanoHTTPD.Response dispatch(NanoHTTPD.IHTTPSession session, TransferStorage storage, TransferServer server) {
        String uri = session.getUri();
        try {
            // Runs before every route, so the listing and the upload always find both the folder
            // and the cache folder.
            if (!storage.createCacheDir()) {
                return text(NanoHTTPD.Response.Status.INTERNAL_ERROR, "storage unavailable");
            }
            if (NanoHTTPD.Method.GET.equals(session.getMethod()) && ("/".equals(uri) || "/index.html".equals(uri))) {
                // Both / and /index.html return the same page, built fresh from the folder on
                // every request.
                return NanoHTTPD.newFixedLengthResponse(NanoHTTPD.Response.Status.OK, "text/html; charset=utf-8", page(storage, server));
            }
            if (NanoHTTPD.Method.GET.equals(session.getMethod()) && "/download".equals(uri)) {
                return download(storage, param(session, "name"));
            }
            if (NanoHTTPD.Method.POST.equals(session.getMethod()) && "/upload".equals(uri)) {
                return upload(session, storage);
            }
            if (NanoHTTPD.Method.POST.equals(session.getMethod()) && "/delete".equals(uri)) {
                // A missing or bad name (resolve returns null) gives 404, and so does a directory.
                File file = storage.resolve(param(session, "name"));
                if (file == null || !file.isFile()) {
                    return text(NanoHTTPD.Response.Status.NOT_FOUND, "no such file");
                }
                if (!file.delete()) {
                    return text(NanoHTTPD.Response.Status.INTERNAL_ERROR, "could not delete");
                }
                // 303 See Other makes the browser fetch / with GET, so reloading the page does not
                // repeat the post.
                return redirectHome();
            }
            return text(NanoHTTPD.Response.Status.NOT_FOUND, "not found");
        } catch (Exception e) {
            Logger.error("RequestDispatcher", uri, e);
            return text(NanoHTTPD.Response.Status.INTERNAL_ERROR, "error");
        }
    }

    private static String param(NanoHTTPD.IHTTPSession session, String name) {
        java.util.List<String> values = session.getParameters().get(name);
        // Only the first value counts: name=a&name=b gives a. A missing or empty list gives null,
        // which resolve also turns into null.
        return values == null || values.isEmpty() ? null : values.get(0);
    }

    private NanoHTTPD.Response download(TransferStorage storage, String name) throws IOException {
        File file = storage.resolve(name);
        if (file == null || !file.isFile()) {
            return text(NanoHTTPD.Response.Status.NOT_FOUND, "no such file");
        }
        // The file stream is handed to the response, which sends file.length() bytes from it so
        // the browser knows the size in advance.
        NanoHTTPD.Response response = NanoHTTPD.newFixedLengthResponse(NanoHTTPD.Response.Status.OK,
                NanoHTTPD.getMimeTypeForFile(file.getName()), new FileInputStream(file), file.length());
        // Double quotes are removed so the name cannot close the quoted value early: a name like
        // x"y.txt is sent as xy.txt.
        response.addHeader("Content-Disposition", "attachment; filename=\"" + file.getName().replace("\"", "") + "\"");
        return response;
    }

    private NanoHTTPD.Response upload(NanoHTTPD.IHTTPSession session, TransferStorage storage) throws Exception {
        Map<String, String> files = new HashMap<>();
        // parseBody saves each uploaded part to a temporary file and fills the map with field name
        // to temporary path.
        session.parseBody(files);
        String tempPath = files.get("file");
        // The stored name comes from the request's file parameter and is cut down to a plain name
        // by resolve.
        File target = storage.resolve(param(session, "file"));
        if (tempPath == null || target == null) {
            return text(NanoHTTPD.Response.Status.BAD_REQUEST, "no file");
        }
        // The temporary file goes away with the request: copy it into the folder.
        File temp = new File(tempPath);
        // Copying into .cache first keeps the listing from ever showing a half-copied file:
        // report.pdf is copied to .cache/report.pdf.part and then renamed to report.pdf.
        File partial = new File(storage.getCacheDir(), target.getName() + ".part");
        try (InputStream in = new FileInputStream(temp); OutputStream out = new FileOutputStream(partial)) {
            byte[] buffer = new byte[64 * 1024];
            int read;
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
        }
        // An existing file of the same name is deleted first, because renameTo may not overwrite
        // it.
        if (target.exists() && !target.delete()) {
            partial.delete();
            return text(NanoHTTPD.Response.Status.INTERNAL_ERROR, "could not replace");
        }
        if (!partial.renameTo(target)) {
            partial.delete();
            return text(NanoHTTPD.Response.Status.INTERNAL_ERROR, "could not store");
        }
        return redirectHome();
    }

    private String page(TransferStorage storage, TransferServer server) throws IOException {
        StringBuilder html = new StringBuilder();
        html.append("<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>Wi-Fi Transfer</title></head><body>");
        // The host is escaped because it is inserted into the HTML as text.
        html.append("<h1>Wi-Fi Transfer</h1><p>").append(Html.escapeHtml(server.getHost())).append("</p>");
        html.append("<form method=\"post\" action=\"/upload\" enctype=\"multipart/form-data\">")
                .append("<input type=\"file\" name=\"file\"> <input type=\"submit\" value=\"Upload\"></form><ul>");
        // listFiles returns null when the folder cannot be read; the sort orders files by path
        // name.
        File[] list = storage.getRootDir().listFiles();
        if (list != null) {
            java.util.Arrays.sort(list);
            for (File file : list) {
                // Directories, including .cache, are left out of the list.
                if (!file.isFile()) {
                    continue;
                }
                String name = file.getName();
                // The name is URL-encoded for the query and HTML-escaped for the link text: a
                // b&c.txt becomes a+b%26c.txt in the link.
                String query = URLEncoder.encode(name, "UTF-8");
                html.append("<li><a href=\"/download?name=").append(query).append("\">")
                        .append(Html.escapeHtml(name)).append("</a> (").append(file.length()).append(" bytes) ")
                        .append("<form style=\"display:inline\" method=\"post\" action=\"/delete?name=").append(query)
                        .append("\"><input type=\"submit\" value=\"Delete\"></form></li>");
            }
        }
        html.append("</ul></body></html>");
        return html.toString();
    }

    private static NanoHTTPD.Response redirectHome() {
        NanoHTTPD.Response response = NanoHTTPD.newFixedLengthResponse(NanoHTTPD.Response.Status.REDIRECT_SEE_OTHER, NanoHTTPD.MIME_HTML, "");
        response.addHeader("Location", "/");
        return response;
    }

    private static NanoHTTPD.Response text(NanoHTTPD.Response.Status status, String message) {
        return NanoHTTPD.newFixedLengthResponse(status, NanoHTTPD.MIME_PLAINTEXT, message);
    }
}
