/*
 * Builds a form-encoded body from RegisterAppOpenStatistics.statistics plus the message and
 * rating, and posts it to FEEDBACK_URLSTRING on a background thread. On the main thread, a toast
 * then says whether the server accepted it. The constructor is private, so only send creates the
 * task, and each call starts one request.
 */
package com.peltetor.quoteoftheday.services;

import android.os.AsyncTask;
import android.widget.Toast;

import com.peltetor.quoteoftheday.R;
import com.velneza.common.MSBaseConfig;
import com.velneza.common.Utils;
import com.velneza.common.feedback.RegisterAppOpenStatistics;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * Posts the user's feedback, with the app and device details that the app open registration
 * sends, to the feedback server in the background, then says in a toast whether it was saved.
 */
public class SendFeedback extends AsyncTask<Void, Void, Boolean> {
    public static final String FEEDBACK_URLSTRING = "https://www.quotes-backend.example/android/apps/quote_of_the_day/send_feedback.php";

    private final String postString;

    private SendFeedback(final String _postString) {
        postString = _postString;
    }

    /**
     * The rating is "" for plain feedback, or the stars as text.
     */
    public static void send(final String message, final String rating) {
        // The message and rating are put after the statistics, so they overwrite any statistics
        // fields with the same keys.
        HashMap<String, String> fields = RegisterAppOpenStatistics.statistics(MSBaseConfig.getContext());
        fields.put("message", message);
        fields.put("rating", rating);
        // The body starts with a=1, so each field can be appended with a leading &. Keys go in as
        // they are and only values are URL-encoded, so a message of Hi there becomes
        // &message=Hi+there; field order follows the HashMap and is not fixed.
        StringBuilder post = new StringBuilder("a=1");
        try {
            for (Map.Entry<String, String> field : fields.entrySet()) {
                post.append('&').append(field.getKey()).append('=').append(URLEncoder.encode(field.getValue(), "UTF-8"));
            }
        } catch (java.io.UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        new SendFeedback(post.toString()).execute();
    }

    @Override
    protected Boolean doInBackground(Void... params) {
        try {
            HttpURLConnection conn = (HttpURLConnection) new URL(FEEDBACK_URLSTRING).openConnection();
            conn.setReadTimeout(10000);
            conn.setConnectTimeout(15000);
            conn.setRequestMethod("POST");
            conn.setDoOutput(true);
            conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            OutputStream out = conn.getOutputStream();
            out.write(postString.getBytes("UTF-8"));
            out.close();
            // Any status but 200 counts as not saved, and the body is not read.
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                Utils.DLog.e("SendFeedback", "Server Error Response received: " + conn.getResponseCode());
                return false;
            }
            BufferedReader in = new BufferedReader(new InputStreamReader(conn.getInputStream(), "UTF-8"));
            StringBuilder response = new StringBuilder();
            String line;
            while ((line = in.readLine()) != null) {
                response.append(line);
            }
            in.close();
            // The feedback counts as saved only when the body is a JSON object whose status is
            // success; a body that is not JSON throws and lands in the catch as a failure.
            return "success".equals(new JSONObject(response.toString()).optString("status"));
        } catch (Throwable t) {
            Utils.DLog.e("SendFeedback", "Exception while sending feedback");
            t.printStackTrace();
            return false;
        }
    }

    @Override
    protected void onPostExecute(Boolean saved) {
        // The toast uses the application context from MSBaseConfig, so it does not depend on an
        // activity still being open.
        Toast.makeText(MSBaseConfig.getContext(), saved ? R.string.Saved_ : R.string.The_service_encountered_an_error__Please_try_again_later_,
                Toast.LENGTH_SHORT).show();
    }
}
