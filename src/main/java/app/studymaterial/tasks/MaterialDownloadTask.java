/*
 * Downloads one study material's full content from the server in the background and stores it
 * locally, section by section. doInBackground walks a fixed list of sections and calls fetchPage
 * repeatedly for each. fetchPage builds the request URL from the material id, wallet id, current
 * section, page and user id, then hands the response to parseResponse. parseResponse sends each
 * section to a parser that turns the JSON into model objects, saves them through the local store,
 * publishes progress and sets the shared page field, which decides whether the loop fetches again.
 * MATERIAL runs first because it clears the stored content and records the completed exam ids that
 * the FILES parser needs. Progress and the final result are shown on the detail activity, whose
 * window ignores touches while the download runs.
 */
package app.studymaterial.tasks;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.view.View;
import android.view.WindowManager;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.renrebex.renrebex.R;
import com.renrebex.renrebex.activities.MyApplication;
import com.renrebex.renrebex.activities.study_material.MaterialDetail;
import com.renrebex.renrebex.helpers.study_material.StudyImageHelper;
import com.renrebex.renrebex.helpers.study_material.StudyMaterialHelper;
import com.renrebex.renrebex.helpers.study_material.StudyMaterialJsonParser;
import com.renrebex.renrebex.helpers.study_material.PreferencesManager;
import com.renrebex.renrebex.models.User;
import com.renrebex.renrebex.models.material.StudyMaterialSlide;
import com.renrebex.renrebex.models.material.Study_material;
import com.renrebex.renrebex.models.material.Study_material_article_block;
import com.renrebex.renrebex.models.material.Study_material_file;
import com.renrebex.renrebex.models.material.question.Study_material_question;
import com.renrebex.renrebex.models.material.question.Study_material_question_header;
import com.renrebex.renrebex.models.material.question.Study_material_question_sub;

import app.database.StudyMaterialStore;
import app.db.UserRepository;
import app.session.UserSession;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MaterialDownloadTask extends AsyncTask<String, Integer, String> {

  /**
   * Each parser and fetchPage reset this to 1, and it rises by one per entry, so the percentage is
   * progress divided by totalCount.
   */
  int progress = 1;
  /**
   * The length of the current page's JSON array, used as the divisor for the progress percentage.
   */
  int totalCount;
  Study_material material;
  /**
   * The section name is sent in the URL, selects the parser in parseResponse and appears in the
   * progress text.
   */
  String currentSection;
  WeakReference<MaterialDetail> detailRef;
  ObjectMapper mapper;
  PreferencesManager settings;
  StudyMaterialStore localStore;
  StudyMaterialJsonParser fileParser = new StudyMaterialJsonParser();
  String requestId;
  /**
   * The page number within the current section; 0 means the section is finished and the loop in
   * doInBackground moves on.
   */
  int page = 1;
  /**
   * Empty until the MATERIAL response fills it; it is then passed to every file the FILES parser
   * builds.
   */
  int[] completedExamIds = new int[0];

 /**
  * Takes the material, preferences helper and local store from the detail activity, so the
  * activity must still be referenced when the task is created. The shared mapper ignores unknown
  * JSON properties, so extra fields from the server do not fail parsing.
  */
 public MaterialDownloadTask(WeakReference<MaterialDetail> activityRef){

  this.currentSection = "";

  this.detailRef = activityRef;

  if(detailRef.get() != null) {
   this.material = detailRef.get().getMaterial();
  }

  this.settings = detailRef.get().themeHelper;

  this.localStore = detailRef.get().materialStore;

  this.mapper = new ObjectMapper();
  this.mapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);

 }

 /**
  * Returns "error" if any step throws. The list sections return their parser's result directly,
  * and MATERIAL falls through to "done" after its break.
  */
 public String parseResponse(String response, String section){
  try {

   switch (section){
    case "MATERIAL": {
     JSONObject materialObj = new JSONObject(response);
     ObjectMapper mapper = new ObjectMapper();
     mapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
     Study_material mat = mapper.readValue(materialObj.toString(), Study_material.class);
     // The nested admin object is read separately and attached to the material, and the same user
     // is also saved through the local user repository.
     User user = mapper.readValue(materialObj.getJSONObject("admin").toString(), User.class);
     mat.setAdmin(user);
     new UserRepository(detailRef.get()).saveUser(user);

     // Kept in a field because the FILES section, fetched next, checks each file against these
     // ids.
     completedExamIds = StudyMaterialHelper.toIntArray(materialObj.getJSONArray("completedExamFilesArray"));

     if(!mat.isPurchased()){
      mat.setIsPurchased(detailRef.get());
     }

     // The material's stored content is deleted before the material is saved, so the sections that
     // follow write into an empty store instead of adding to old rows.
     localStore.deleteMaterialContent(String.valueOf(mat.getId()));
     localStore.saveMaterial(mat);

     // A missing image arrives as the text "null". Only a real name starts the download, which
     // runs synchronously on this background thread.
     if(!mat.getImage().equals("null")){
      downloadImage(mat);
     }

     // The material record comes in one response, so page 0 ends this section after a single
     // request.
     this.page = 0;
     break;
    }
    case "FILES": return parseFiles(new JSONArray(response));
    case "QUESTIONS": return parseQuestions(new JSONArray(response));
    case "HEADERS": return parseHeaders(new JSONArray(response));
    case "SUBS": return parseSubs(new JSONArray(response));
    case "SLIDES": return parseSlides(new JSONArray(response));
    case "ARTICLES": return parseArticles(new JSONArray(response));
   }

   return "done";

  } catch (Exception e){
   e.printStackTrace();
   return "error";
  }
 }

 /**
  * Paging rule shared by every section parser: a page of 10000 or more entries counts as full, so
  * the next page is requested; a shorter page sets page to 0 and ends the section. For example,
  * 10000 entries moves page 1 to 2, while 9999 ends it. A failure inside the try is logged and
  * returns "error", which stops the whole download.
  */
 public String parseFiles(JSONArray files){

  // With 4 files, progress goes 2, 3, 4, 5, so the published values are 50, 75, 100 and 125.
  // onProgressUpdate caps the overshoot.
  totalCount = files.length();
  progress = 1;

  try{

   ArrayList<Study_material_file> mFiles = new ArrayList<>();

   for(int i=0; i<files.length(); i++){
    mFiles.add(fileParser.parseStudyMaterialFile(mapper, files.getJSONObject(i), completedExamIds));
    progress++;
    publishProgress((int) (((double) progress / (double) totalCount) * 100));
   }

   // The whole page is saved in one call after the loop, so a failure on any entry saves none of
   // that page's files.
   localStore.saveFiles(mFiles);


  } catch (Exception e){
   e.printStackTrace();
   return "error";
  }

  if(totalCount >= 10000){
   page++;
  } else {
   this.page = 0;
  }

  return "done";
 }

 /**
  * Each block is read field by field. getInt and getString throw JSONException on a missing key,
  * which ends the page with "error". Other exceptions reach the catch in parseResponse, which also
  * returns "error".
  */
 public String parseArticles(JSONArray blocks){

  totalCount = blocks.length();
  progress = 1;

  try{

   ArrayList<Study_material_article_block> mBlocks = new ArrayList<>();

   for(int i=0; i<blocks.length(); i++){

    Study_material_article_block block = new Study_material_article_block();
    JSONObject blockObj = blocks.getJSONObject(i);

    block.set_id(blockObj.getInt("id"));
    block.setStudy_material_id(blockObj.getInt("study_material_id"));
    block.set_order(blockObj.getInt("order"));
    block.setStudy_material_file_id(blockObj.getInt("study_material_file_id"));
    block.setStudy_material_question_id(blockObj.getInt("study_material_question_id"));
    block.setStudy_material_slide_id(blockObj.getInt("study_material_slide_id"));
    block.setFormat(blockObj.getString("format"));
    block.setText_format(blockObj.getString("text_format"));
    block.setImage_name(blockObj.getString("image_name"));
    block.setText_body(blockObj.getString("text_body"));

    mBlocks.add(block);
    // Blocks are saved whenever the list passes 10000 entries, so the list holds at most 10001
    // before a save. Blocks saved earlier in the page stay saved if a later entry fails.
    if(mBlocks.size() > 10000){
     localStore.saveArticleBlocks(mBlocks);
     mBlocks = new ArrayList<>();
    }

    progress++;
    publishProgress((int) (((double) progress / (double) totalCount) * 100));
   }



   // Saves the last partial batch. This list is empty when the page was empty or when its last
   // entry triggered a save.
   localStore.saveArticleBlocks(mBlocks);


  } catch (JSONException e){
   e.printStackTrace();
   return "error";
  }

  if(totalCount >= 10000){
   page++;
  } else {
   this.page = 0;
  }

  return "done";
 }

 /**
  * Each header needs id, study_material_id, study_material_file_id and header, or the page returns
  * "error" and nothing from it is saved.
  */
 public String parseHeaders(JSONArray headers){

  totalCount = headers.length();
  progress = 1;

  try{

   ArrayList<Study_material_question_header> mHeaders = new ArrayList<>();

   for(int i=0; i<headers.length(); i++){

    Study_material_question_header header = new Study_material_question_header();
    JSONObject headerObj = headers.getJSONObject(i);

    header.set_id(headerObj.getInt("id"));
    header.setStudy_material_id(headerObj.getInt("study_material_id"));
    header.setStudy_material_file_id(headerObj.getInt("study_material_file_id"));
    header.setHeader(headerObj.getString("header"));

    mHeaders.add(header);
    progress++;
    publishProgress((int) (((double) progress / (double) totalCount) * 100));
   }



   localStore.saveQuestionHeaders(mHeaders);


  } catch (JSONException e){
   e.printStackTrace();
   return "error";
  }

  if(totalCount >= 10000){
   page++;
  } else {
   this.page = 0;
  }

  return "done";
 }

 public String parseQuestions(JSONArray questions){

  totalCount = questions.length();
  progress = 1;

  try{

   ArrayList<Study_material_question> mQuestions = new ArrayList<>();

   for(int i=0; i<questions.length(); i++){

    Study_material_question question = new Study_material_question();
    JSONObject qObj = questions.getJSONObject(i);

    question.set_id(qObj.getInt("id"));
    question.setStudy_material_id(qObj.getInt("study_material_id"));
    question.setStudy_material_file_id(qObj.getInt("study_material_file_id"));
    question.setStudy_material_slide_id(qObj.getInt("study_material_slide_id"));
    question.set_order(qObj.getInt("order"));
    question.setAnswer_index(qObj.getInt("answer_index"));
    question.setQuestion(qObj.getString("question"));

    question.setText_format(qObj.getString("text_format"));
    // Options are read with getString and stored as one string value on the question.
    question.setOptions(qObj.getString("options"));
    question.setImage(qObj.getString("image"));

    mQuestions.add(question);
    progress++;
    publishProgress((int) (((double) progress / (double) totalCount) * 100));
   }



   localStore.saveQuestions(mQuestions);


  } catch (JSONException e){
   e.printStackTrace();
   return "error";
  }

  if(totalCount >= 10000){
   page++;
  } else {
   this.page = 0;
  }

  return "done";
 }

 /**
  * Slides are mapped whole by the task's Jackson mapper rather than field by field. Because
  * Exception is caught, mapping failures also return "error".
  */
 public String parseSlides(JSONArray slides){

  totalCount = slides.length();
  progress = 1;

  try{

   ArrayList<StudyMaterialSlide> mSlides = new ArrayList<>();

   for(int i=0; i<slides.length(); i++){

    StudyMaterialSlide slide = mapper.readValue(slides.getJSONObject(i).toString(), StudyMaterialSlide.class);
    mSlides.add(slide);
    progress++;
    publishProgress((int) (((double) progress / (double) totalCount) * 100));
   }

   localStore.saveSlides(mSlides);


  } catch (Exception e){
   e.printStackTrace();
   return "error";
  }

  if(totalCount >= 10000){
   page++;
  } else {
   this.page = 0;
  }

  return "done";
 }

 /**
  * Each sub is linked to its question through study_material_question_id. All subs of a page are
  * saved in one call after the loop.
  */
 public String parseSubs(JSONArray subs){

  totalCount = subs.length();
  progress = 1;

  try{

   ArrayList<Study_material_question_sub> mSubs = new ArrayList<>();

   for(int i=0; i<subs.length(); i++){

    Study_material_question_sub sub = new Study_material_question_sub();
    JSONObject subObj = subs.getJSONObject(i);

    sub.set_id(subObj.getInt("id"));
    sub.setStudy_material_id(subObj.getInt("study_material_id"));
    sub.set_order(subObj.getInt("order"));
    sub.setStudy_material_question_id(subObj.getInt("study_material_question_id"));
    sub.setText(subObj.getString("text"));
    sub.setImage(subObj.getString("image"));


    mSubs.add(sub);
    progress++;
    publishProgress((int) (((double) progress / (double) totalCount) * 100));

   }

   localStore.saveQuestionSubs(mSubs);


  } catch (JSONException e){
   e.printStackTrace();
   return "error";
  }

  if(totalCount >= 10000){
   page++;
  } else {
   this.page = 0;
  }

  return "done";
 }

 /**
  * Fetches and parses one page of the current section. It returns "error" on a connection, read or
  * parse failure and "done" otherwise. The parser, not this method, advances or clears page.
  */
 public String fetchPage(){

  this.progress = 1;

  // Shows 1% right away so the bar restarts each time a new page begins.
  publishProgress(1);

  // A user id of 0 is sent when no one is logged in.
  int userId = 0;
  if(UserSession.isLoggedIn()){
   userId = UserSession.currentUser.getId();
  }

  // The path segments are material id, wallet id, section, page and user id. For example, material
  // 12 with wallet 3 and user 7 on FILES page 2 ends in /get_materials/12/3/FILES/2/7.
  String url = MyApplication.getAppContext().getResources().getString(R.string.base_url) + "/api/v2/study_material/get_materials/" + material.getId() + "/" + settings.getWalletId() + "/" + currentSection + "/" + page + "/" + userId;

  try {
   URL requestUrl = new URL(url);
   HttpURLConnection urlConnection = (HttpURLConnection)requestUrl.openConnection();
   urlConnection.setRequestMethod("GET");
   urlConnection.setConnectTimeout(5000);
   urlConnection.connect();

   BufferedReader streamReader = new BufferedReader(new InputStreamReader(urlConnection.getInputStream()));
   StringBuilder responseStrBuilder = new StringBuilder();

   String inputStr;
   // Lines are joined without newlines before parsing, which JSON does not need.
   while ((inputStr = streamReader.readLine()) != null)
   responseStrBuilder.append(inputStr);

   if(parseResponse(responseStrBuilder.toString().trim(), currentSection).equals("error")){
    return "error";
   }

  } catch (Exception e) {
   e.printStackTrace();
   return "error";
  }

  return "done";

 }

 /**
  * params[0] is stored as requestId. Sections run in the order listed, each from page 1. The first
  * "error" from any page ends the whole task, and sections already saved stay in the store.
  */
 @Override
 protected String doInBackground(String... params) {

  this.requestId = params[0];

  String[] sections = {"MATERIAL", "FILES", "QUESTIONS", "HEADERS", "SUBS", "ARTICLES", "SLIDES"};

  for(String section: sections){

   this.currentSection = section;
   // Reset for each section because the previous section left page at 0.
   this.page = 1;

   // Each section is fetched page by page until parsing resets the page to 0
   while (page != 0){
    if(fetchPage().equals("error")){
     return "error";
    }
   }
  }

  return "done";

 }

 /**
  * Runs on the UI thread and does nothing when the activity is gone or finishing. The text shows
  * the section in lower case and the current page as the batch number.
  */
 @Override
 protected void onProgressUpdate(Integer... values) {
  super.onProgressUpdate(values);

  if(detailRef.get() == null || detailRef.get().isFinishing()){
   return;
  }

  ProgressBar progressBar = detailRef.get().progressLayout.findViewById(R.id.progress_bar);
  TextView progressText = detailRef.get().progressLayout.findViewById(R.id.progress_bar_text);

  if(values[0] > 100){
   values[0] = 100; // The counter starts at 1, so progress can go over 100
  }

  progressBar.setProgress(values[0]);
  progressText.setText("Don't minimize ... " + "Download will be over in less than a minute " + "\n\n " + "Downloading " + currentSection.toLowerCase() + " (batch " + page + ")..." + values[0] + "%");
 }

 /**
  * Shows the bar at 0%, dims the blur layout and blocks touches on the window until onPostExecute
  * clears the flag. This needs the activity to still be referenced.
  */
 @Override
 protected void onPreExecute() {
  super.onPreExecute();

  ProgressBar progressBar = detailRef.get().progressLayout.findViewById(R.id.progress_bar);
  TextView progressText = detailRef.get().progressLayout.findViewById(R.id.progress_bar_text);

  detailRef.get().progressLayout.setVisibility(View.VISIBLE);
  progressBar.setVisibility(View.VISIBLE);
  progressBar.setProgress(0);
  progressText.setVisibility(View.VISIBLE);
  progressText.setText("Connecting...");

  detailRef.get().blurLayout.setAlpha(0.4f);
  detailRef.get().getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE, WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);

 }

 /**
  * Restores the window first, then shows a toast on "error". Any other result marks the material
  * purchased and downloaded, starts downloading file images found in the store and rebinds the
  * views.
  */
 @Override
 protected void onPostExecute(String result) {
  super.onPostExecute(result);

  MaterialDetail detail = detailRef.get();

  if (detail == null || detail.isFinishing()) {
   return;
  }

  detail.progressLayout.setVisibility(View.GONE);
  detail.blurLayout.setAlpha(1f);
  detail.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);

  if(result.equals("error")){
   Toast.makeText(detail, "No internet connection", Toast.LENGTH_SHORT).show();
  } else {

   detail.material.setIsPurchased(detail);
   detail.material.setDownloaded(true);

   // Start image downloads for this content
   ArrayList<String> images = localStore.getFileImages(String.valueOf(detail.material.getId()));
   // The image download starts only when the stored files name at least one image.
   if(!images.isEmpty()) {
    StudyImageHelper imageDownloader = new StudyImageHelper(detail, "file");
    imageDownloader.downloadImagesAsync(detail.progressLayout, detail.blurLayout, images);
   }

   detail.bindViews();
  }
 }

 /**
  * Fetches the material's cover image from the server's storage path, decodes it and saves it
  * under its image name. Failures are printed and ignored, so a failed image does not fail the
  * MATERIAL section.
  */
 public void downloadImage(Study_material material){
  try {
   URL imageUrl = new URL(MyApplication.getAppContext().getResources().getString(R.string.base_url) + "/storage/study_material/" + material.getImage());
   URLConnection connection = imageUrl.openConnection();
   connection.setConnectTimeout(5000);
   Bitmap fullSize = BitmapFactory.decodeStream(connection.getInputStream());
   StudyImageHelper bitmapStorer = new StudyImageHelper(detailRef.get());
   bitmapStorer.saveBitmap(fullSize, material.getImage());
  } catch (Exception e) {
   e.printStackTrace();
  }
 }
}
