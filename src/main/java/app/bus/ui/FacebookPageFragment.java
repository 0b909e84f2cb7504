/*
 * Shows a Facebook page timeline for one tab inside a WebView. The TAB_INDEX argument picks an
 * entry from the rssFeeds string array. That entry is URL-encoded and set as the href of a
 * Facebook page plugin iframe. The iframe width is the screen width in density-independent pixels,
 * and the finished HTML goes straight into the WebView through loadData.
 */
package app.bus.ui;

import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;

import androidx.fragment.app.Fragment;

import it.velbenor.lab.citybusnapoli.R;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

public class FacebookPageFragment extends Fragment {
    @Override // androidx.fragment.app.Fragment
    public final View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        View view = layoutInflater.inflate(R.layout.fragment_facebook_page, viewGroup, false);
        WebView webView = view.findViewById(R.id.facebookPage);
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        // A desktop browser user agent replaces the WebView's own, so the plugin is requested as
        // if from a desktop browser.
        settings.setUserAgentString("Mozilla/5.0 (Windows NT 10.0; Win64; x64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/96.0.4664.110 Safari/537.36");
        // The index must lie within the rssFeeds array, or get throws IndexOutOfBoundsException.
        int tabIndex = getArguments().getInt("TAB_INDEX");
        String feed = Arrays.asList(getResources().getStringArray(R.array.rssFeeds)).get(tabIndex);
        String page = Arrays.asList(getResources().getStringArray(R.array.facebookPages)).get(tabIndex);
        try {
            // Encoding escapes characters such as & and ?, so the feed stays one href value
            // instead of breaking the plugin's query string. For example, a&b becomes a%26b.
            feed = URLEncoder.encode(feed, StandardCharsets.UTF_8.name());
        } catch (UnsupportedEncodingException e) {
            // The Java platform always supports UTF-8, so this branch only turns the checked
            // exception into an unchecked one.
            throw new RuntimeException(e);
        }
        StringBuilder builder = new StringBuilder("<iframe  src=\"https://www.facebook.com/plugins/page.php?href=").append(feed).append("&tabs=timeline&width=");
        // Example: 1080 pixels at density 2.625 gives 411.43, which the int cast truncates to 411.
        DisplayMetrics displayMetrics = getContext().getResources().getDisplayMetrics();
        // The page plugin width is given in dp, so the pixel width is divided by the density
        webView.loadData(builder.append((int) (displayMetrics.widthPixels / displayMetrics.density)).append("&height=800&small_header=true&adapt_container_width=true&hide_cover=true&show_facepile=false&appId=YOUR_FACEBOOK_APP_ID\" style=\"width: 100vw; height: 100vh;position:absolute; left: 0; right: 0; bottom: 0; top: 0px;border:none;overflow:hidden\" scrolling=\"no\" frameborder=\"0\" allowTransparency=\"true\" allow=\"encrypted-media\"/>\n").toString(), "text/html", "UTF-8");
        return view;
    }
}
