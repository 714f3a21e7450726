/*
 * Fetches a CDN token synchronously by pairing the caller with a worker thread. fetchCDNToken
 * starts a TokenConnectionThread and waits on that thread's monitor until tokenReady becomes true,
 * then returns cdnToken. The worker sends a request and reads the token from the JSON path
 * Response.Body.CDNToken. In its finally block it sets the flag and notifies under the same lock,
 * so the caller is released on failure as well. Results pass through static fields; if the request
 * fails before parsing, cdnToken keeps whatever value it already held.
 */
package com.lanvezo.vr.utils;

import android.util.Log;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

import org.json.JSONException;
import org.json.JSONObject;

public class TokenUtil
{
    private static final String TAG = "Token";
    private static boolean tokenReady = false;
    private static String cdnToken = "";
    static TokenConnectionThread mTokenThread;

    /**
     * Blocks the calling thread until the worker signals completion, whether or not a token was
     * obtained.
     */
    public static String fetchCDNToken()
    {
        Log.e(TAG, "fetchCDNToken");
        // Reset before starting so that a flag left true by an earlier call cannot end the wait at
        // once.
        tokenReady = false;
        mTokenThread = new TokenConnectionThread("https://appservice.example/APPService/?controller=live&action=QueryCDNToken&UserID=1&UserGroup=test");
        mTokenThread.start();
        // Locks the same object the worker notifies. The loop re-checks the flag, so a notify sent
        // before the wait begins is not lost.
        synchronized (mTokenThread)
        {
            while (!tokenReady)
            {
                try
                {
                    Log.d(TAG, "mTokenThread wait locked");
                    mTokenThread.wait();
                    Log.d(TAG, "mTokenThread wait release lock");
                }
                catch (InterruptedException e)
                {
                    // An interrupt is only logged, and the loop keeps waiting.
                    e.printStackTrace();
                }
            }
        }
        return cdnToken;
    }

    public static class TokenConnectionThread extends Thread
    {
        private String mUrl = null;

        public TokenConnectionThread(String token_url)
        {
            mUrl = token_url;
        }

        @Override
        public void run()
        {
            connect();
        }

        private void connect()
        {
            URL url = null;
            HttpURLConnection httpURLConnection = null;
            try
            {
                // Get httpURLConnection from server
                url = new URL(mUrl);
                httpURLConnection = (HttpURLConnection)url.openConnection();
                httpURLConnection.connect();
                // A non-2xx status surfaces here as an IOException, which skips parsing and leaves
                // cdnToken unchanged.
                InputStream in = new BufferedInputStream(httpURLConnection.getInputStream());
                // Now parse exact token data
                cdnToken = parseToken(in);
                // Close connection
                in.close();	
            }
            catch (MalformedURLException muex)
            {
                muex.printStackTrace();
            }
            catch (IOException ioex)
            {
                ioex.printStackTrace();
            }
            finally
            {
                if (httpURLConnection != null)
                {
                    httpURLConnection.disconnect();
                    httpURLConnection = null;
                }
                // Runs in finally so the waiting caller is always woken. The flag is set under the
                // lock before notify, which pairs with the caller's loop.
                synchronized (mTokenThread)
                {
                    tokenReady = true;
                    Log.d(TAG, "notify connection");
                    mTokenThread.notify();
                }
            }
        }

        /**
         * Parses the CDN token from the response body.
         */
        private String parseToken(InputStream in)
        {
            // Stays empty when reading fails or a JSON key is missing, and that empty result is
            // then stored in cdnToken.
            String token = "";
            BufferedReader bufReader = new BufferedReader(new InputStreamReader(in));
            StringBuilder builder = new StringBuilder();
            String line = null, token_json = null;
            try
            {
                // Lines are joined without separators, which is enough for JSON parsing.
                while ((line = bufReader.readLine()) != null)
                {
                    builder.append(line);
                }

                // Build data in JSON format
                token_json = builder.toString();
                Log.i(TAG, "CDNToken JSON received");
                try
                {
                    JSONObject json, body;
                    json = new JSONObject(token_json);
                    json = json.getJSONObject("Response");
                    body = json.getJSONObject("Body");
                    token = body.getString("CDNToken");
                    Log.i(TAG, "CDNToken parsed");
                }
                catch (JSONException ex)
                {
                    ex.printStackTrace();
                }
            }
            catch (IOException e)
            {
                e.printStackTrace();
            }
            return token;
        }
    }
}
