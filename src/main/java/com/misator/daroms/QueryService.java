/*
 * Performs one JSON POST per intent on the IntentService worker thread and reports through the
 * ResultReceiver passed in the "receiver" extra. The "command" extra chooses the endpoint, the
 * parameters and the result code: getCategoryInfo gives 1, search gives 2 and get-link gives 3.
 * Code 0 with an empty bundle goes out before the request. Afterwards the response body is sent
 * under "results", or, on any exception, the exception text under "error" with code 99.
 */
package com.misator.daroms;

import android.app.IntentService;
import android.content.Intent;
import android.os.Bundle;
import android.os.ResultReceiver;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

public class QueryService extends IntentService {

    public QueryService() {
        // The name given to the superclass labels its worker thread.
        super("QueryService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        //setup receiver
        ResultReceiver receiver = intent.getParcelableExtra("receiver");
        String command = intent.getStringExtra("command");
        // Serves both as the error code and as the default code for an unrecognized command.
        final int COMMAND_RETURN = 99;
        String mPostURL = "http://romcatalog.example/api/";
        String mString;
        HttpClient mClient;
        HttpPost mPost;
        StringEntity mSE;
        HttpEntity mEntity;
        HttpResponse mResponse;
        JSONObject paramObject = new JSONObject();
        JSONObject mRequestObject;
        Bundle bundle = new Bundle();
        int commandCompleteCode = COMMAND_RETURN;

        //send empty bundle back
        receiver.send(0, Bundle.EMPTY);

        try{
            // An unrecognized command still posts empty params to the base path and returns the
            // body with code 99. A null command throws here, which the catch reports as an error.
            if(command.equals("getCategoryInfo")){
                commandCompleteCode = 1;
                mPostURL += "download/getcategoryinfo";
                paramObject.put("category", intent.getStringExtra("category"));
                paramObject.put("platform", "android");
            }

            else if(command.equals("search")){
                commandCompleteCode = 2;
                mPostURL += "search";
                paramObject.put("term", intent.getStringExtra("term"));
                paramObject.put("category", intent.getStringExtra("category"));
                paramObject.put("platform", "android");
            }

            else if(command.equals("get-link")){
                commandCompleteCode = 3;
                // Replaces the whole URL with a string resource instead of appending to the base
                // path.
                mPostURL = getString(R.string.gateway_url);
                paramObject.put("id", intent.getStringExtra("id"));
                paramObject.put("key", intent.getStringExtra("key"));
                paramObject.put("platform", "android");
            }

            mRequestObject = new JSONObject();

            // The request body has the form {"params": {...}} with the fields chosen above.
            mRequestObject.put("params", paramObject);

            // Create a new HttpClient and Post Header
            mClient = new DefaultHttpClient();
            mPost = new HttpPost(mPostURL);

            mPost.setHeader("Content-type", "application/json");

            mSE = new StringEntity(mRequestObject.toString());

            mPost.setEntity(mSE);

            mResponse = mClient.execute(mPost);
            mEntity = mResponse.getEntity();
            // Reads the whole response body into one string, whatever the HTTP status.
            mString = EntityUtils.toString(mEntity);

            bundle.putString("results", mString);
            receiver.send(commandCompleteCode, bundle);

        } catch (Exception e) {
            bundle.putString("error", e.toString());
            // Any failure, whether in JSON building, the network or reading, is reported under the
            // same code 99.
            receiver.send(COMMAND_RETURN, bundle);
        }

    }
}
