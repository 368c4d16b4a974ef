/*
 * Fetches an Instagram post page with Volley and extracts what the app saves about it. makeRequest
 * records the shared link, derives the post id from the text after "/p/" and queues a tagged GET.
 * On response, parserLink reads the og:image and og:video meta tags and finds the script holding
 * window._sharedData. parserProfile then pulls the owner's username and profile picture URL from
 * its PostPage entries, and the collected fields are broadcast as BROADCAST_SEND_ITEM_SAVE for the
 * service to store. The fields persist between calls, so values absent from a later page keep the
 * earlier post's values.
 */
package com.dorvanex.rapidsave.quick_utils;

import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.dorvanex.rapidsave.quick_common.quick_Common;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.select.Elements;

public class quick_ParserUtils {
    private static final String TAG = "ParserLink";
    private RequestQueue requestQueue;
    private Context context;
    /**
     * Starting as empty strings means the broadcast extras for these fields are never null.
     */
    private String id = "", profilePicUrl = "", username = "", linkPhoto = "", linkVideo = "", linkShare = "",
            jsonSharedData;

    public quick_ParserUtils(Context context){
        this.context = context;
        initVolley();
    }

    private void initVolley() {
        requestQueue = Volley.newRequestQueue(context);
    }

    public void cancelRequest() {
        if (requestQueue != null) {
            // Cancels every queued or running request carrying this tag, so no response is parsed
            // after the owning service stops.
            requestQueue.cancelAll(TAG);
        }
    }

    public void makeRequest(String urlString) {
        linkShare = urlString;
        id = urlString.substring(urlString.indexOf("/p/") + 3).split("[/?]")[0];
        StringRequest stringRequest = new StringRequest(Request.Method.GET, urlString,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // Volley delivers responses on the main thread, so parserLink can show
                        // toasts and send broadcasts directly.
                        parserLink(response);
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Toast.makeText(context, "Error get data because: " + error.getMessage(), Toast.LENGTH_SHORT).show();
            }
        });
        // The tag is what cancelRequest matches on.
        stringRequest.setTag(TAG);
        requestQueue.add(stringRequest);
    }

    private void parserLink(final String response){
        Document document = Jsoup.parse(response);

        Elements elements = document.select("meta");

        Elements ePhoto = elements.select("meta[property=og:image]");
        if (ePhoto != null) {
            // Jsoup's attr gives an empty string when no tag matched, so a post without an image
            // yields an empty linkPhoto.
            linkPhoto = ePhoto.attr("content");
        }
        Elements eVideo = elements.select("meta[property=og:video]");
        if (eVideo != null) {
            // Likewise, a photo-only post ends with an empty linkVideo.
            linkVideo = eVideo.attr("content");
        }
        Elements elementsScript = document.select("script").select("script[type=text/javascript]");
        jsonSharedData = null;
        // Every script is checked, so if several mention window._sharedData the last one wins.
        for (int i = 0; i < elementsScript.size(); i++) {
            String value = elementsScript.get(i).data();
            if (value.contains("window._sharedData")) {
                jsonSharedData = value;
            }
        }

        // When no script matched or it has no PostPage key, a toast is shown and no broadcast is
        // sent, so nothing is saved.
        if (jsonSharedData == null || !jsonSharedData.contains("\"PostPage\"")) {
            Toast.makeText(context, "Error get data because: the page holds no post data", Toast.LENGTH_SHORT).show();
            return;
        }
        // Cuts from the first '{' to the last '}' inclusive, dropping the assignment text around
        // the object so the remainder parses as JSON.
        jsonSharedData = jsonSharedData.substring(jsonSharedData.indexOf("{"),
                    jsonSharedData.lastIndexOf("}") + 1);
        parserProfile(jsonSharedData);

        Intent broadCast = new Intent(quick_Common.BROADCAST_SEND_ITEM_SAVE);
        broadCast.putExtra(quick_Common.ID, id);
        broadCast.putExtra(quick_Common.PROFILE_PIC_URL, profilePicUrl);
        broadCast.putExtra(quick_Common.USER_NAME, username);
        broadCast.putExtra(quick_Common.LINK_SHARE, linkShare);
        broadCast.putExtra(quick_Common.LINK_IMAGE, linkPhoto);
        broadCast.putExtra(quick_Common.LINK_VIDEO, linkVideo);
        context.sendBroadcast(broadCast);
    }

    private void parserProfile(String json) {
        JsonParser parser = new JsonParser();
        JsonObject object = (JsonObject) parser.parse(json);

        JsonObject entry = object.getAsJsonObject("entry_data");
        JsonArray pagePost = entry.getAsJsonArray("PostPage");
        // Every PostPage entry is visited, so the last entry with owner data decides the values. A
        // missing key leaves the previous value in place.
        for (int j = 0; j < pagePost.size(); j++) {
            JsonObject media = pagePost.get(j).getAsJsonObject();
            if (media.has("graphql")) {
                JsonObject graphql = media.getAsJsonObject("graphql");
                if (graphql.has("shortcode_media")) {
                    JsonObject shortCode = graphql.getAsJsonObject("shortcode_media");
                    if (shortCode.has("owner")) {
                        JsonObject owner = shortCode.getAsJsonObject("owner");
                        if (owner.has("profile_pic_url")) {
                            profilePicUrl = owner.get("profile_pic_url").getAsString();
                        }
                        if (owner.has("username")) {
                            username = owner.get("username").getAsString();
                        }
                    }
                }
            }
        }
    }
}
