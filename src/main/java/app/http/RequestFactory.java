/*
 * Builds OkHttp Request objects for GET and form-POST calls from RequestParams maps. The GET
 * builders append each entry as key=value, with the value URL-encoded, joined by '&' onto the base
 * address. The POST builders put entries into a form body and, in buildPost, also into headers.
 * buildGetRequest and buildPostRequest only forward to buildGet and buildFormPost.
 */
package app.http;

import android.net.Uri;

import java.util.Map;

import okhttp3.FormBody;
import okhttp3.Headers;
import okhttp3.Request;

/**
 * 创建一个请求的工厂
 */
public class RequestFactory {

    /**
     * 构建一个通用的get请求
     */
    public static Request buildGetUrl(String uri, RequestParams params) {
        // Unlike buildGet, a null uri throws here, because the StringBuilder constructor rejects
        // null.
        StringBuilder uriBuilder = new StringBuilder(uri);
        uriBuilder.append("?");
        if (params != null) {
            // Parameters appear in the map's iteration order. Only values are encoded; keys are
            // appended as given.
            for (Map.Entry<String, String> headEntry : params.params.entrySet()) {
                uriBuilder.append(headEntry.getKey());
                uriBuilder.append("=");
                uriBuilder.append(Uri.encode(headEntry.getValue()));
                uriBuilder.append("&");
            }
        }
        // Dropping the last character removes the trailing '&', or the lone '?' when there are no
        // params. For example, base plus {a=1} becomes base?a=1, and no params leaves base
        // unchanged.
        Request request = new Request.Builder()
                .url(uriBuilder.substring(0, uriBuilder.length() - 1))
                .get()
                .build();
        return request;

    }
    /**
     * Passes null params, so the URL is the base address with no query string.
     */
    public static Request buildSimpleGet(String uri) {
        return buildGet(uri, null);
    }



    public static Request buildGet(String uri, RequestParams params) {
        // A null or blank uri is replaced by the fixed address shown, so the URL builder never
        // receives an empty base.
        StringBuilder uriBuilder = new StringBuilder(uri == null || uri.trim().equals("") ? "https://test" : uri);
        uriBuilder.append("?");
        if (params != null) {
            for (Map.Entry<String, String> headEntry : params.params.entrySet()) {
                uriBuilder.append(headEntry.getKey());
                uriBuilder.append("=");
                uriBuilder.append(Uri.encode(headEntry.getValue()));
                uriBuilder.append("&");
            }
        }
        Request request = new Request.Builder()
                .url(uriBuilder.substring(0, uriBuilder.length() - 1))
                .get()
                .build();
        return request;
    }



    /**
     * 创建一个post请求
     *
     * @param bodyParams 请求体参数
     * @param headParams 请求头信息
     */
    public static Request buildPost(String url, RequestParams bodyParams, RequestParams headParams) {
        // Body entries become form fields and head entries become headers. OkHttp's
        // Headers.Builder rejects null names or values, so every head entry must be non-null.
        FormBody.Builder bodyBuilder = new FormBody.Builder();
        if (bodyParams!=null){
            for (Map.Entry<String, String> bodyEntry:bodyParams.params.entrySet()){
                bodyBuilder.add(bodyEntry.getKey(),bodyEntry.getValue());
            }
        }

        Headers.Builder headersBuilder = new Headers.Builder();

        if (headParams != null) {
            for (Map.Entry<String, String> headEntry : headParams.params.entrySet()) {
                headersBuilder.add(headEntry.getKey(), headEntry.getValue());
            }
        }

        FormBody formBody = bodyBuilder.build();
        Headers headers = headersBuilder.build();

        Request.Builder builder = new Request.Builder();
        return builder
                .url(url)
                .post(formBody)
                .headers(headers)
                .build();
    }

    /**
     * 根据url和请求参数进行post请求
     *
     * @param url    请求地址
     * @param params 请求参数
     */
    public static Request buildFormPost(String url, RequestParams params) {
        //创建请求体
        FormBody.Builder bodyBuilder = new FormBody.Builder();
        // With null params the body is an empty form, but the request is still sent as a POST.
        if (params!=null){
            for (Map.Entry<String, String> entry:params.params.entrySet()){
                bodyBuilder.add(entry.getKey(),entry.getValue());
            }
        }
        //创建请求体
        FormBody body = bodyBuilder.build();
        //创建post请求
        Request.Builder builder = new Request.Builder();
        return builder
                .url(url)
                .post(body)
                .build();
    }

    /**
     * Name the insurance calls use for {@link #buildGet}.
     */
    public static Request buildGetRequest(String uri, RequestParams params) {
        return buildGet(uri, params);
    }

    /**
     * Name the insurance calls use for {@link #buildFormPost}.
     */
    public static Request buildPostRequest(String url, RequestParams params) {
        return buildFormPost(url, params);
    }
}
