/*
 * Game-server stand-in, upload part: the multipart posts of FileUploadTask. /upload/image (the
 * services page) answers {"ret":1,"msg":url}; /user/upload (forum images) and /user/avatar answer
 * {"status":1,"data":url}. The url is made from the uploaded file: a digest of its bytes and its
 * name. A post without a file part is refused (0).
 */
package com.bralaro.server;

import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

public class UploadEndpoints {

    static void register(GameServer server) {
        server.on("/upload/image", call -> reply(server, call, "ret", "msg"));
        server.on("/user/upload", call -> reply(server, call, "status", "data"));
        server.on("/user/avatar", call -> reply(server, call, "status", "data"));
    }

    private static Object reply(GameServer server, GameServer.Call call, String statusKey, String dataKey) throws Exception {
        String url = fileUrl(server.getBaseUrl(), String.valueOf(call.headers.get("content-type")), call.body);
        if (url == null) {
            return new JSONObject().put(statusKey, 0).put(dataKey, "no file");
        }
        return new JSONObject().put(statusKey, 1).put(dataKey, url);
    }

    /** The url of the first part that carries a file name, or null. */
    private static String fileUrl(String base, String contentType, byte[] body) throws Exception {
        int at = contentType.indexOf("boundary=");
        if (at < 0) return null;
        String boundary = "--" + contentType.substring(at + 9).replace("\"", "").trim();
        // ISO-8859-1 keeps one char per byte, so the file's bytes come back unchanged.
        String text = new String(body, StandardCharsets.ISO_8859_1);
        for (String part : text.split(java.util.regex.Pattern.quote(boundary))) {
            int headEnd = part.indexOf("\r\n\r\n");
            int nameAt = part.indexOf("filename=\"");
            if (headEnd < 0 || nameAt < 0 || nameAt > headEnd) continue;
            String fileName = part.substring(nameAt + 10, part.indexOf('"', nameAt + 10));
            String content = part.substring(headEnd + 4, part.length() - 2);
            byte[] digest = MessageDigest.getInstance("MD5").digest(content.getBytes(StandardCharsets.ISO_8859_1));
            StringBuilder hex = new StringBuilder();
            for (byte b : digest) hex.append(String.format("%02x", b));
            return base + "/files/" + hex + "/" + fileName;
        }
        return null;
    }
}
