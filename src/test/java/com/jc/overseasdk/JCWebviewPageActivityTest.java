/*
 * Opens JCWebviewPageActivity with a title and a url and reads the last url its WebView loaded; an
 * empty url makes the page fetch the agreement address, which fails with a message dialog when
 * offline.
 */
package com.jc.overseasdk;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;

import com.fenlaria.airfight.R;
import com.jc.overseasdk.activity.JCWebviewPageActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

/** The web page shows its url, or fetches the agreement url when given none. */
public class JCWebviewPageActivityTest extends JcTestBase {

    private static JCWebviewPageActivity open(String url) {
        // The title and url extras are the only inputs the page reads in these tests.
        Intent intent = new Intent(JCWebviewPageActivity.class.getName()).putExtra("title", "Page").putExtra("url", url);
        return Robolectric.buildActivity(JCWebviewPageActivity.class, intent).setup().get();
    }

    private static String loaded(JCWebviewPageActivity page) {
        return shadowOf((WebView) page.findViewById(R.id.kkk_webview)).getLastLoadedUrl();
    }

    @Test
    public void showsTheUrlOrTheAgreement() throws Exception {
        JCWebviewPageActivity page = open("support.example/help");
        assertEquals("Page", text(page, R.id.kkk_header_title));
        assertEquals("http://support.example/help", loaded(page));

        JCWebviewPageActivity agreement = open("");
        // The agreement address comes back from a request, so it is polled for.
        waitFor(() -> "http://apisdk.service-a.example/agreement.html?location=1".equals(loaded(agreement)));
    }

    @Test
    public void agreementThatCannotBeFetchedShowsTheFailure() throws Exception {
        // Offline, the agreement fetch fails and a message dialog reports it.
        setOnline(false);
        open("");
        waitFor(() -> dialog() != null && dialog().findViewById(R.id.kkk_message_content) != null);
        assertEquals(string(R.string.kkk_register_protocol_failure), text(dialog(), R.id.kkk_message_content));
    }
}
