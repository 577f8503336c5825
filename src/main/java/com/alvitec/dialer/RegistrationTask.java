/*
 * Sends a demo registration request to the server in the background and reports the outcome on the
 * demo form. onPreExecute shows a blocking progress dialog. doInBackground posts the string
 * arguments as a JSON form field and returns the response body, or null on failure. onPostExecute
 * dismisses the dialog, parses status and message, and either marks a form field or shows an
 * alert. Results are written into the activity's responseStatus and responseMessage fields.
 */
package com.alvitec.dialer;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

public final class RegistrationTask extends AsyncTask {

    final String baseUrl;
    final String registrationUrl;
    final DemoActivity activity;

    public RegistrationTask(final DemoActivity demoActivity) {
        this.activity = demoActivity;
        this.baseUrl = "https://user.service.example";
        // A query-style path appended to the base address; the request itself is a POST.
        this.registrationUrl = this.baseUrl + "/portal/user_registration?";
    }

    /**
     * Any failure, in network or encoding, is logged and yields null.
     */
    private String postRegistration(final String... params) {
        String response = null;

        try {


            final List<NameValuePair> nameValuePair = new ArrayList<NameValuePair>();
            // DemoActivity turns the arguments into JSON, which is sent as the single form field
            // "data".
            nameValuePair.add(new BasicNameValuePair("data", DemoActivity.buildRequestJson(params).toString()));

            final DefaultHttpClient defaultHttpClient = new DefaultHttpClient();
            final HttpPost httpPost = new HttpPost(registrationUrl);
            httpPost.setEntity(new UrlEncodedFormEntity(nameValuePair));

            final HttpResponse httpResponse = defaultHttpClient.execute(httpPost);
            final HttpEntity httpEntity = httpResponse.getEntity();
            response = EntityUtils.toString(httpEntity);

        } catch (Exception e) {
            Log.e("Error", "Server Error");
        }

        return response;
    }

    @Override
    protected final Object doInBackground(final Object[] params) {
        return postRegistration((String[]) params);
    }

    @Override
    protected final void onPostExecute(final Object o) {


        final String response = (String) o;

        // Runs on the UI thread, so the dialog created in onPreExecute can be dismissed here.
        if (activity.progressDialog.isShowing()) {
            activity.progressDialog.dismiss();
            activity.progressDialog = null;
        }
        try {
            // Reset first, so a failed parse leaves status 0 and an empty message.
            activity.responseStatus = 0;
            activity.responseMessage = "";

            // A null response makes this throw, which ends in the Error alert.
            final JSONObject jsonObject = new JSONObject(response);
            final String statusAsString = jsonObject.get("status").toString();
            activity.responseStatus = Integer.parseInt(statusAsString);
            activity.responseMessage = jsonObject.get("message").toString();

            // Statuses 8 to 13 are treated as form errors: any open alert is dismissed and the
            // form reset; 8 and 11 mark the email field, 9 and 12 the switch IP field, and 10 and
            // 13 mark nothing.
            if (activity.responseStatus == 8 || activity.responseStatus == 9 || activity.responseStatus == 10 || activity.responseStatus == 11 || activity.responseStatus == 12 || activity.responseStatus == 13) {
                if (activity.alertDialog != null) {
                    activity.alertDialog.dismiss();
                    DemoActivity.resetFormState(activity);
                }

                switch (activity.responseStatus) {
                    case 8:
                        activity.showFieldError(activity.emailInput, activity.responseMessage);
                        break;
                    case 9:
                        activity.showFieldError(activity.switchIpInput, activity.responseMessage);
                        break;
                    case 11:
                        activity.showFieldError(activity.emailInput, activity.responseMessage);
                        break;
                    case 12:
                        activity.showFieldError(activity.switchIpInput, activity.responseMessage);
                        break;
                    default:
                        break;
                }
            } else activity.showAlert(activity.responseStatus == 0 ? "Success" : "Failed", activity.responseMessage);

        } catch (Exception e) {
            activity.showAlert((String) "Error", "Server Error");
        }
    }

    @Override
    protected final void onPreExecute() {
        // Shown before the request starts and not cancelable, so it blocks the form until
        // onPostExecute.
        activity.progressDialog = new ProgressDialog(activity);
        activity.progressDialog.setMessage("Requesting Demo...");
        activity.progressDialog.setCancelable(false);
        activity.progressDialog.show();
    }
}
