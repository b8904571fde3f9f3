package utils;

import android.net.Uri;

import java.util.ArrayList;

public class DownloadUrlBuilder {

    /**
     * Set to true on every call and never cleared here.
     */
    static boolean urlBuilt=false;

    public static String buildDownloadUrl(String videoUrl) {
        urlBuilt=true;
        String downloadUrl="";
        // The service address is assembled from pieces
        ArrayList<String> dumbPieces = new ArrayList<>();
        dumbPieces.add("htt");
        dumbPieces.add("ps:");
        dumbPieces.add("//");
        dumbPieces.add("sav");
        dumbPieces.add("ede");
        dumbPieces.add("o.c");
        dumbPieces.add("om");
        dumbPieces.add("/");
        dumbPieces.add("down");
        dumbPieces.add("lo");
        dumbPieces.add("ad?u");
        dumbPieces.add("rl");
        dumbPieces.add("=");
        for(String piece:dumbPieces){
            downloadUrl+=piece;
        }
        // videoUrl is URL-encoded after the query key, so its own query and fragment stay in it.
        return downloadUrl+Uri.encode(videoUrl);
    }
}
