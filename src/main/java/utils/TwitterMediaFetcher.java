/*
 * Looks up one Twitter post by its status id and gathers its text, photo URLs and MP4 video URLs
 * into a TweetContent. extractStatusId turns a post URL into the id, and fetchTweetContents signs
 * in with application-only auth, reads the status and fills the instance's lists. Those lists and
 * the result list are fields, so repeated calls on one instance append to them, and every returned
 * TweetContent shares the same photo and video lists.
 */
package utils;

import android.os.StrictMode;

import java.util.ArrayList;

import twitter4j.MediaEntity;
import twitter4j.Status;
import twitter4j.Twitter;
import twitter4j.TwitterException;
import twitter4j.TwitterFactory;
import twitter4j.auth.OAuth2Token;
import twitter4j.conf.ConfigurationBuilder;

public class TwitterMediaFetcher {

    private String tweetText;
    private OAuth2Token oauthToken;
    private Twitter twitter;
    private ArrayList<String> videoUrls = new ArrayList<String>();
    private ArrayList<String> photoUrls = new ArrayList<String>();
    private ArrayList<TweetContent> contents = new ArrayList<TweetContent>();

    public static String extractStatusId(String tweetUrl) {
        String statusId = "";
        // Only URLs containing twitter.com are parsed, and any other URL gives an empty string;
        // the pattern takes the text after status/ as the id and leaves out an optional trailing
        // query string.
        if (tweetUrl.contains("twitter.com")) {
            statusId = MediaUtils.extractFirstMatch(tweetUrl, "status\\/((.+?))(\\?.+?)?$");
        }
        return statusId;
    }

    public ArrayList<TweetContent> fetchTweetContents(String statusId) {
        // Relaxing the thread policy lets the blocking network calls below run on the calling
        // thread without a StrictMode violation.
        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder()
                .permitAll()
                .build();
        StrictMode.setThreadPolicy(policy);
        ConfigurationBuilder builder = new ConfigurationBuilder();
        builder.setOAuthConsumerKey("YOUR_CONSUMER_KEY").setOAuthConsumerSecret("YOUR_CONSUMER_SECRET").setApplicationOnlyAuthEnabled(true);
        try {
            this.oauthToken = new TwitterFactory(builder.build()).getInstance().getOAuth2Token();
        } catch (twitter4j.TwitterException e) {
            e.printStackTrace();
        }

        // With a token, the client is built around it; without one, a plain application-only
        // client is built and asked for a token itself, and any failure is only printed.
        if (this.oauthToken != null) {
            builder = new ConfigurationBuilder();
            builder.setOAuthConsumerKey("YOUR_CONSUMER_KEY").setOAuthConsumerSecret("YOUR_CONSUMER_SECRET").setOAuth2AccessToken(this.oauthToken.getAccessToken()).setOAuth2TokenType(this.oauthToken.getTokenType()).setApplicationOnlyAuthEnabled(true);
            this.twitter = new TwitterFactory(builder.build()).getInstance();
        } else {
            builder = new ConfigurationBuilder();
            builder.setOAuthConsumerKey("YOUR_CONSUMER_KEY").setOAuthConsumerSecret("YOUR_CONSUMER_SECRET").setApplicationOnlyAuthEnabled(true);
            this.twitter = new TwitterFactory(builder.build()).getInstance();
            try {
                try {
                    this.twitter.getOAuth2Token();
                } catch (twitter4j.TwitterException e) {
                    e.printStackTrace();
                }
            } catch (Exception e2) {

            }
        }


        try {
            // A status id that is not a number, such as the empty string from extractStatusId,
            // makes Long.parseLong throw NumberFormatException, which is not caught here.
            Status status = this.twitter.showStatus(Long.parseLong(statusId));
            if (status != null) {
                if (status.getText() != null) {
                    this.tweetText = status.getText();

                }

                MediaEntity[] medias = status.getMediaEntities();

                for (MediaEntity media : medias) {

                    if (media.getMediaURLHttps() != null) {
                        this.photoUrls.add(media.getMediaURLHttps());
                    }

                    MediaEntity.Variant[] variants = media.getVideoVariants();
                    for (MediaEntity.Variant variant : variants) {

                        if (variant.getUrl().toLowerCase().contains(".mp4")) {

                            videoUrls.add(variant.getUrl());

                        }
                    }
                }
            }
        } catch (TwitterException e2) {

        }
        // A failed lookup still reaches this point and yields a TweetContent with whatever was
        // gathered, and its text may be null.
        TweetContent content = new TweetContent(photoUrls, videoUrls, tweetText);
        contents.add(content);
        return contents;
    }
}
