/*
 * Runs NetworkUtils.fetch with a URL, payload and header on a background thread and hands the
 * result to a Handler as a message with the given what code.
 */
package utils;

import android.os.AsyncTask;
import android.os.Handler;

public class ResultPoster {

    Handler handler;
    int what;

    public ResultPoster(Handler handler, int what) {
        this.handler = handler;
        this.what = what;
    }

    public void fetch(String url, String payload, String header) {
        // A new task is made per call because an AsyncTask instance can run only once; the
        // arguments go in the order the background step reads them.
        new BackgroundTask().execute(url, payload, header);
    }



    class BackgroundTask extends AsyncTask<String, String, String> {

        @Override
        protected String doInBackground(String... strings) {
            return NetworkUtils.fetch(strings[0], strings[1], strings[2]);
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            handler.obtainMessage(what, s).sendToTarget();
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

    }
}
