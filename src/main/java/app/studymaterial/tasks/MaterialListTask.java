/*
 * Loads the materials for one category from the server in the background and passes them to the
 * list activity. doInBackground builds the explore URL from the user id and the encoded category,
 * reads the response and calls parseMaterials. parseMaterials sets the activity's materials only
 * when the JSON success flag is true. onPostExecute receives the raw response, or "error" on any
 * failure, then hides the progress bar and shows either the materials or the offline state.
 */
package app.studymaterial.tasks;

import android.net.Uri;
import android.os.AsyncTask;
import android.view.View;

import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.renrebex.renrebex.R;
import com.renrebex.renrebex.activities.space.MaterialListActivity;
import com.renrebex.renrebex.models.User;
import com.renrebex.renrebex.models.material.Study_material;

import app.session.UserSession;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MaterialListTask extends AsyncTask<Void, Void, String> {

 WeakReference<MaterialListActivity> activityRef;
 String category;

 public MaterialListTask(WeakReference<MaterialListActivity> activityRef, String category){
  this.activityRef = activityRef;
  this.category = category;
 }

 /**
  * Each entry is mapped by Jackson with unknown properties ignored, and its nested admin object is
  * mapped to a User and attached. A parse error or a false success flag leaves the activity's
  * materials unchanged.
  */
 private void parseMaterials(String response){

  ArrayList<Study_material> materials = new ArrayList<>();

  try{
   JSONObject responseData = new JSONObject(response);
   if(responseData.getBoolean("success")){

    JSONObject body = responseData.getJSONObject("data");
    JSONArray materialArray = body.getJSONArray("materials");
    for(int i=0; i<materialArray.length(); i++){
     JSONObject materialObj = materialArray.getJSONObject(i);
     ObjectMapper mapper = new ObjectMapper();
     mapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
     Study_material material = mapper.readValue(materialObj.toString(), Study_material.class);
     User admin = mapper.readValue(materialObj.getJSONObject("admin").toString(), User.class);
     material.setAdmin(admin);

     materials.add(material);
    }

    // This still runs on the background thread, and the activity may already be gone, so it is
    // null-checked before setMaterials.
    MaterialListActivity activity = activityRef.get();
    if(activity != null){
     activity.setMaterials(materials);
    }
   }
  } catch (JSONException | IOException e){
   e.printStackTrace();
  }

 }

 @Override
 protected String doInBackground(Void... params) {

  // Uses user id 0 when no user is available. The category is encoded so it stays one path segment.
  String url = activityRef.get().getResources().getString(R.string.base_url) + "/api/materials/explore/" + UserSession.getUserIdOrDefault(0) + "/" + Uri.encode(category);

  HttpURLConnection urlConnection = null;
  try {
   URL requestUrl = new URL(url);
   urlConnection = (HttpURLConnection)requestUrl.openConnection();
   urlConnection.setRequestMethod("GET");
   urlConnection.setConnectTimeout(5000);
   urlConnection.connect();

   BufferedReader streamReader = new BufferedReader(new InputStreamReader(urlConnection.getInputStream()));
   StringBuilder responseStrBuilder = new StringBuilder();

   String inputStr;
   while ((inputStr = streamReader.readLine()) != null)
   responseStrBuilder.append(inputStr);
   streamReader.close();
   parseMaterials(responseStrBuilder.toString().trim());
   // Returns the trimmed body rather than a status, so any response that was read counts as
   // success in onPostExecute, even when its success flag was false.
   return responseStrBuilder.toString().trim();
  } catch (Exception e) {
   e.printStackTrace();
   return "error";
  } finally {
   // The connection is released on both the success path and the error path.
   if (urlConnection != null) urlConnection.disconnect();
  }

 }

 @Override
 protected void onPostExecute(String result) {
  super.onPostExecute(result);

  MaterialListActivity activity = activityRef.get();

  // Only a missing activity stops the update; unlike the detail tasks, this does not check whether
  // the activity is finishing.
  if (activity == null) {
   return;
  }

  activity.progressBar.setVisibility(View.GONE);
  if(result.equals("error")){
   activity.showOfflineState();
  } else {
   activity.showMaterials();
  }

 }
}
