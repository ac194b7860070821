package net.fenvofen.sms;

import java.io.ByteArrayInputStream;

import fi.iki.elonen.NanoHTTPD;

/**
 * 手机上的网页服务：把电脑浏览器的每个请求交给 Ajax
 */
public class WebServer extends NanoHTTPD {

    // 端口
    public static int PORT = 8080;

    public WebServer() {
        // PORT is read only here; 0 lets the system pick a free port, which getListeningPort then
        // reports.
        super(PORT);
    }

    @Override
    public Response serve(IHTTPSession session) {
        String query = session.getQueryParameterString();
        String url = session.getUri() + "?" + query;
        // Only these two prefixes get binary bodies; every other query is a text answer from
        // Ajax.GetAjax.
        if (query != null && (query.startsWith("smallImage=") || query.startsWith("filepath="))) {
            byte[] data = Ajax.GetAjaxFile(url);
            // Every file Ajax gives null for is answered as 404 with an empty body.
            if (data == null) return newFixedLengthResponse(Response.Status.NOT_FOUND, MIME_PLAINTEXT, "");
            String type = query.startsWith("smallImage=") ? "image/jpeg" : DBHelper.helper.getMIMEType(url);
            return newFixedLengthResponse(Response.Status.OK, type, new ByteArrayInputStream(data), data.length);
        }
        return newFixedLengthResponse(Response.Status.OK, "text/plain; charset=utf-8", Ajax.GetAjax(url));
    }
}
