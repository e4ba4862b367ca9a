/*
 * Keeps OkHttp cookies only in this instance's memory list. Both methods are synchronized on the
 * instance, so concurrent requests and responses never touch the list at the same time. Lookups
 * return a new list holding each stored cookie that matches the URL.
 */
package app.net;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import okhttp3.Cookie;
import okhttp3.CookieJar;
import okhttp3.HttpUrl;

public final class MemoryCookieJar implements CookieJar {
    private final List<Cookie> cookies = new ArrayList<>();

    /**返回与请求地址匹配的 Cookie*/
    @Override
    public synchronized List<Cookie> loadForRequest(HttpUrl url) {
        List<Cookie> list = new ArrayList<>();
        for (Cookie cookie : cookies) {
            if (cookie.matches(url)) {
                list.add(cookie);
            }
        }
        return list;
    }

    /**保存响应中的 Cookie*/
    @Override
    public synchronized void saveFromResponse(HttpUrl url, List<Cookie> list) {
        // Each incoming cookie first removes any stored cookie with the same name, domain and
        // path. It is then added only if it has not yet expired, so an expired cookie acts as a
        // deletion.
        for (Cookie cookie : list) {
            Iterator<Cookie> it = this.cookies.iterator();
            while (it.hasNext()) {
                Cookie old = it.next();
                if (old.name().equals(cookie.name()) && old.domain().equals(cookie.domain())
                        && old.path().equals(cookie.path())) {
                    it.remove();
                }
            }
            if (cookie.expiresAt() > System.currentTimeMillis()) {
                this.cookies.add(cookie);
            }
        }
    }
}
