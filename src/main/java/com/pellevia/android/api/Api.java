/*
 * Builds HTTP requests with OkHttp for three backends and hands each parsed reply to an Android
 * Handler as a Message. Most request methods put together a URL from HOST, VOTE_HOST or
 * YUQING_HOST, a JSON, multipart or empty body, and headers. The "/api/..." calls also sign path
 * plus body through makeSign and send "app" and "sign" headers. Every request method ends in
 * startHttpGetRequest, which enqueues the call, parses the reply into the given class through
 * Response.parser, and posts a Message whose arg1 holds an API_ status and whose Bundle carries
 * the caller's callback string. Login state comes from LoginUtil.getToken or the stored
 * "login_token" and "login_uid" values.
 */
package com.pellevia.android.api;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.pellevia.android.MyApplication;
import com.pellevia.android.utils.DataUtils;
import com.pellevia.android.utils.LoginUtil;
import com.pellevia.android.utils.SharedPrefUtils;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Has no instance state: every member is static, so callers use the methods directly and all of
 * them share the same host and secret fields.
 */
public class Api {

	/**
	 * Status values written to Message.arg1 by startHttpGetRequest: API_OK when Response.parser
	 * returns an object, API_INTERFACE_ERROR on a network failure or a null parse, API_BEAN_ERROR
	 * when reading or parsing throws, and API_ERROR when enqueueing throws.
	 */
	public static final int API_OK = 1;
	public static final int API_ERROR = -1;
	public static final int API_INTERFACE_ERROR = -2;
	public static final int API_BEAN_ERROR = -3;
	public static final int API_TOKEN_ERROR = 2;

	/**
	 * Sent as the "app" header and appended last to the signed string. It is public and not final,
	 * so an assignment made before a request changes both the header and the signature of that
	 * request.
	 */
	public static String APP_SECRET = "YOUR_APP_SECRET";
	// System property pellevia.server (e.g. http://127.0.0.1:8080), when set, replaces every host.
	private static final String SERVER = System.getProperty("pellevia.server");
	/**
	 * Has no trailing slash; addCommonParam depends on that to add the separator for the older
	 * "page/..." and "user/..." paths.
	 */
	private static final String HOST = SERVER != null ? SERVER : "https://app-api.example";
	private static final String PARAMS = "?platform=android&version=%s&wifiname=%s&wificity=%s&wifimac=%s";
	/**
	 * Ends in a slash, so vote paths such as "page/vote/" are appended straight after it. When the
	 * server property is set, this string starts with HOST, but the character after HOST is '/',
	 * so addCommonParam leaves these URLs unchanged.
	 */
	private static final String VOTE_HOST = (SERVER != null ? SERVER : "https://poll-service.example") + "/hjb/interface/";
	/**
	 * Also ends in a slash. The calls that use it build the full URL here and never pass through
	 * addCommonParam.
	 */
	private static final String YUQING_HOST = (SERVER != null ? SERVER : "https://monitor-service.example") + "/yuqing/";

	/**
	 * Names no charset. For String bodies OkHttp then encodes UTF-8 and adds that charset to the
	 * Content-Type, while the byte[] bodies are sent as given.
	 */
	private static final MediaType MEDIA_TYPE_JSON = MediaType.parse("application/json");

	/**
	 * Produces the "sign" header: the MD5 from DataUtils.getMD5 of path, then body, then
	 * APP_SECRET, joined with no separators. Only the path is covered, not the host or query. For
	 * example, getColumns hashes "/api/channel/list" followed directly by the secret, because its
	 * body is "". StringBuffer appends a null body as the four letters "null".
	 */
	private static String makeSign(String path, String body) {
		StringBuffer sb = new StringBuffer();
		sb.append(path).append(body).append(APP_SECRET);
		return DataUtils.getMD5(sb.toString());
	}

	/**
	 * Sends a signed GET, which is OkHttp's default when no body is set, to "/api/channel/list"
	 * with no token. The reply is parsed as Column.
	 */
	public static void getColumns(final Handler mHandler, final String callback) {
		final StringBuilder sb = new StringBuilder();
		String path = "/api/channel/list";
		sb.append(HOST).append(path);
		// The path starts with '/', so addCommonParam inserts nothing here.
		addCommonParam(sb);

		// The signature still needs a body argument. The empty string makes it cover only the path
		// and the secret.
		String body = "";
		String appSign = makeSign(path, body);

		Request request = new Request.Builder()
				.url(sb.toString()).header("app", APP_SECRET).header("sign", appSign).build();

		startHttpGetRequest(request, Column.class, mHandler, callback);

	}

	/**
	 * Posts a signed JSON page request for one channel and parses it as GetNews. limit 10,
	 * showSummary 1 and version -1 are fixed, so only channel and page vary. For example, column 5
	 * and page 2 give a body with channelId 5 and page 2.
	 */
	public static void getArticles(int column, int page, final Handler mHandler, final String callback) {
        final StringBuilder sb = new StringBuilder();
		String path = "/api/news/list";
        sb.append(HOST).append(path);
        addCommonParam(sb);
        String body = null;
        byte[] bodybyte = null;
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("channelId", column);
            jsonObject.put("showSummary", 1);
            jsonObject.put("limit", 10);
            jsonObject.put("version", -1);
            jsonObject.put("page", page);
            body = jsonObject.toString();
            // The bytes sent come from the same string that is signed next. Changing the JSON
            // after this point without signing again would make the body and the "sign" header
            // disagree.
            bodybyte = body.getBytes(StandardCharsets.UTF_8);
        }catch (Exception e){

        }

		// Has to run after the body is built, because the body text is part of the hashed input.
		String appSign = makeSign(path, body);

        // The three headers are "app", "sign" and no token. This endpoint is called without login
        // state.
        Request request = new Request.Builder()
				.url(sb.toString()).post(RequestBody.create(MEDIA_TYPE_JSON, bodybyte)).header("app", APP_SECRET).header("sign", appSign).build();
        
        startHttpGetRequest(request, GetNews.class, mHandler, callback);
		
	}

	/**
	 * Same request shape as getArticles, but keyed by topicId and sent to
	 * "/api/news/listTopicNews". The reply is also parsed as GetNews.
	 */
	public static void getTopicArticles(int topicId, int page, final Handler mHandler, final String callback) {
        final StringBuilder sb = new StringBuilder();
		String path = "/api/news/listTopicNews";
        sb.append(HOST).append(path);
        addCommonParam(sb);

        String body = null;
        byte[] bodybyte = null;
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("topicId", topicId);
            jsonObject.put("showSummary", 1);
            jsonObject.put("limit", 10);
            jsonObject.put("version", -1);
            jsonObject.put("page", page);
            body = jsonObject.toString();
            bodybyte = body.getBytes(StandardCharsets.UTF_8);
        }catch (Exception e){

        }

		String appSign = makeSign(path, body);

        Request request = new Request.Builder()
				.url(sb.toString()).post(RequestBody.create(MEDIA_TYPE_JSON, bodybyte)).header("app", APP_SECRET).header("sign", appSign).build();
        
        startHttpGetRequest(request, GetNews.class, mHandler, callback);
		
	}

	/**
	 * Fetches one article by id. Unlike the list calls, it adds the LoginUtil token header, and
	 * the reply is parsed as Article.
	 */
	public static void getArticleDetails(int articleId, final Handler mHandler, final String callback) {
		
		final StringBuilder sb = new StringBuilder();
		String path = "/api/news/get";
        sb.append(HOST).append(path);
        addCommonParam(sb);

		String body = null;
		byte[] bodybyte = null;
		try {
			JSONObject jsonObject = new JSONObject();
			// The body is only {"id":articleId}. The signature hashes "/api/news/get" followed by
			// that JSON text and the secret.
			jsonObject.put("id",articleId);
			body = jsonObject.toString();
			bodybyte = body.getBytes(StandardCharsets.UTF_8);
		}catch (Exception e){

		}

		String appSign = makeSign(path, body);

		Request request = new Request.Builder()
				.url(sb.toString()).post(RequestBody.create(MEDIA_TYPE_JSON, bodybyte)).header("app", APP_SECRET).header("sign", appSign).header("token", LoginUtil.getToken()).build();
		
		startHttpGetRequest(request, Article.class, mHandler, callback);
		
	}

	/**
	 * Signs and posts third-party login details: openid, nickname, avator and type. No token
	 * header is sent, and the reply is parsed as Login.
	 */
	public static void loginByWeixin(int type, String openid, String nickname, String avator, final Handler mHandler, final String callback) {

		final StringBuilder sb = new StringBuilder();
		String path = "/api/user/login";
        sb.append(HOST).append(path);
        addCommonParam(sb);

		String body = null;
		byte[] bodybyte = null;
		try {
			JSONObject jsonObject = new JSONObject();
			jsonObject.put("openid", openid);
			jsonObject.put("nickname", nickname);
			jsonObject.put("avator", avator);
			jsonObject.put("type", type);
			body = jsonObject.toString();
			bodybyte = body.getBytes(StandardCharsets.UTF_8);
		}catch (Exception e){

		}

		String appSign = makeSign(path, body);

		Request request = new Request.Builder()
				.url(sb.toString()).post(RequestBody.create(MEDIA_TYPE_JSON, bodybyte)).header("app", APP_SECRET).header("sign", appSign).build();
		
		startHttpGetRequest(request, Login.class, mHandler, callback);
		
	}

	/**
	 * Exchanges a refresh token for a new login. It is parsed as Login like loginByWeixin, so the
	 * same bean serves both replies.
	 */
	public static void refreshToken(String refreshToken, final Handler mHandler, final String callback) {

		final StringBuilder sb = new StringBuilder();
		String path = "/api/user/refreshToken";
        sb.append(HOST).append(path);
        addCommonParam(sb);

		String body = null;
		byte[] bodybyte = null;
		try {
			JSONObject jsonObject = new JSONObject();
			jsonObject.put("refreshToken", refreshToken);
			body = jsonObject.toString();
			bodybyte = body.getBytes(StandardCharsets.UTF_8);
		}catch (Exception e){

		}

		String appSign = makeSign(path, body);

		Request request = new Request.Builder()
				.url(sb.toString()).post(RequestBody.create(MEDIA_TYPE_JSON, bodybyte)).header("app", APP_SECRET).header("sign", appSign).build();
		
		startHttpGetRequest(request, Login.class, mHandler, callback);
		
	}

	/**
	 * Signed keyword search with the same paging fields as getArticles (limit 10, version -1,
	 * showSummary 1). The reply is parsed as GetNews.
	 */
	public static void search(String q, int page, final Handler mHandler, final String callback) {

		final StringBuilder sb = new StringBuilder();
		String path = "/api/news/search";
		sb.append(HOST).append(path);
		addCommonParam(sb);

		String body = null;
		byte[] bodybyte = null;
		try {
			JSONObject jsonObject = new JSONObject();
			jsonObject.put("keyword", q);
			jsonObject.put("showSummary", 1);
			jsonObject.put("limit", 10);
			jsonObject.put("version", -1);
			jsonObject.put("page", page);
			body = jsonObject.toString();
			bodybyte = body.getBytes(StandardCharsets.UTF_8);
		}catch (Exception e){

		}

		String appSign = makeSign(path, body);

		Request request = new Request.Builder()
				.url(sb.toString()).post(RequestBody.create(MEDIA_TYPE_JSON, bodybyte)).header("app", APP_SECRET).header("sign", appSign).build();

		startHttpGetRequest(request, GetNews.class, mHandler, callback);

	}

	/**
	 * code 0 removes a favourite and any other value adds one. Path and body both follow that
	 * choice, and the signature hashes whichever path was picked.
	 */
	public static void favrite(int newsId, int code, final Handler mHandler, final String callback) {

		final StringBuilder sb = new StringBuilder();
		String path = "/api/userFavorite/create";
		// This branch overwrites the initial path value either way, so the starting value never
		// reaches the signature.
		if (code == 0){
			path = "/api/userFavorite/delete";
		}else{
			path = "/api/userFavorite/create";
		}
		sb.append(HOST).append(path);
		addCommonParam(sb);

		String body = null;
		byte[] bodybyte = null;
		try {
			JSONObject jsonObject = new JSONObject();
			// The id type differs by branch. For newsId 42, delete sends {"newsId":42} and create
			// sends {"newsId":"42"}.
			if (code == 0){
				jsonObject.put("newsId", newsId);
			}else{
				jsonObject.put("newsId", newsId + "");
			}

			body = jsonObject.toString();
			bodybyte = body.getBytes(StandardCharsets.UTF_8);
		}catch (Exception e){

		}

		String appSign = makeSign(path, body);

		Request request = new Request.Builder()
				.url(sb.toString()).post(RequestBody.create(MEDIA_TYPE_JSON, bodybyte)).header("app", APP_SECRET).header("sign", appSign).header("token", LoginUtil.getToken()).build();

		// The favourite reply is parsed as GetNews, the same bean as the article lists.
		startHttpGetRequest(request, GetNews.class, mHandler, callback);

	}

	/**
	 * Signed, token-bearing page request for the user's favourites, with limit 10 and version -1.
	 * It is parsed as GetNews.
	 */
	public static void getFavoriteList(int page, final Handler mHandler, final String callback) {

		final StringBuilder sb = new StringBuilder();
		String path = "/api/userFavorite/list";
		sb.append(HOST).append(path);
		addCommonParam(sb);

		String body = null;
		byte[] bodybyte = null;
		try {
			JSONObject jsonObject = new JSONObject();
			jsonObject.put("limit", 10);
			jsonObject.put("version", -1);
			jsonObject.put("page", page);
			body = jsonObject.toString();
			bodybyte = body.getBytes(StandardCharsets.UTF_8);
		}catch (Exception e){

		}

		String appSign = makeSign(path, body);

		Request request = new Request.Builder()
				.url(sb.toString()).post(RequestBody.create(MEDIA_TYPE_JSON, bodybyte)).header("app", APP_SECRET).header("sign", appSign).header("token", LoginUtil.getToken()).build();

		startHttpGetRequest(request, GetNews.class, mHandler, callback);

	}

	/**
	 * Signed, token-bearing survey list page, parsed as GetSurvey.
	 */
	public static void getSurveyList(int page, final Handler mHandler, final String callback) {

		final StringBuilder sb = new StringBuilder();
		String path = "/api/survey/list";
		sb.append(HOST).append(path);
		addCommonParam(sb);

		String body = null;
		byte[] bodybyte = null;
		try {
			JSONObject jsonObject = new JSONObject();
			jsonObject.put("limit", 10);
			jsonObject.put("version", -1);
			jsonObject.put("page", page);
			body = jsonObject.toString();
			bodybyte = body.getBytes(StandardCharsets.UTF_8);
		}catch (Exception e){

		}

		String appSign = makeSign(path, body);

		Request request = new Request.Builder()
				.url(sb.toString()).post(RequestBody.create(MEDIA_TYPE_JSON, bodybyte)).header("app", APP_SECRET).header("sign", appSign).header("token", LoginUtil.getToken()).build();

		startHttpGetRequest(request, GetSurvey.class, mHandler, callback);

	}

	/**
	 * Loads the questions of one survey by surveyId, parsed as Question.
	 */
	public static void getQuestionList(int surveyId, final Handler mHandler, final String callback) {

		final StringBuilder sb = new StringBuilder();
		String path = "/api/survey/question";
		sb.append(HOST).append(path);
		addCommonParam(sb);

		String body = null;
		byte[] bodybyte = null;
		try {
			JSONObject jsonObject = new JSONObject();
			jsonObject.put("surveyId", surveyId);
			body = jsonObject.toString();
			bodybyte = body.getBytes(StandardCharsets.UTF_8);
		}catch (Exception e){

		}

		String appSign = makeSign(path, body);

		Request request = new Request.Builder()
				.url(sb.toString()).post(RequestBody.create(MEDIA_TYPE_JSON, bodybyte)).header("app", APP_SECRET).header("sign", appSign).header("token", LoginUtil.getToken()).build();

		startHttpGetRequest(request, Question.class, mHandler, callback);

	}

	/**
	 * Sends the caller's JSONObject as the body without changes, so the caller decides every
	 * answer field. The signature covers that exact serialized text.
	 */
	public static void answer(JSONObject object, final Handler mHandler, final String callback) {

		final StringBuilder sb = new StringBuilder();
		String path = "/api/survey/answer";
		sb.append(HOST).append(path);
		addCommonParam(sb);

		String body = null;
		byte[] bodybyte = null;
		try {
			body = object.toString();
			bodybyte = body.getBytes(StandardCharsets.UTF_8);
		}catch (Exception e){

		}

		String appSign = makeSign(path, body);

		Request request = new Request.Builder()
				.url(sb.toString()).post(RequestBody.create(MEDIA_TYPE_JSON, bodybyte)).header("app", APP_SECRET).header("sign", appSign).header("token", LoginUtil.getToken()).build();

		startHttpGetRequest(request, Question.class, mHandler, callback);

	}

	/**
	 * Paged list of the user's own surveys. Unlike getSurveyList, it sends no version field, and
	 * the reply is parsed as the nested GetSurvey.Survey class.
	 */
	public static void getMySurveyList(int page, final Handler mHandler, final String callback) {

		final StringBuilder sb = new StringBuilder();
		String path = "/api/survey/mysurvey";
		sb.append(HOST).append(path);
		addCommonParam(sb);

		String body = null;
		byte[] bodybyte = null;
		try {
			JSONObject jsonObject = new JSONObject();
			jsonObject.put("limit", 10);
			jsonObject.put("page", page);
			body = jsonObject.toString();
			bodybyte = body.getBytes(StandardCharsets.UTF_8);
		}catch (Exception e){

		}

		String appSign = makeSign(path, body);

		Request request = new Request.Builder()
				.url(sb.toString()).post(RequestBody.create(MEDIA_TYPE_JSON, bodybyte)).header("app", APP_SECRET).header("sign", appSign).header("token", LoginUtil.getToken()).build();

		startHttpGetRequest(request, GetSurvey.Survey.class, mHandler, callback);

	}

	/**
	 * Fetches the user's answers for one survey, parsed as GetQuestion.
	 */
	public static void getMyAnswer(int surveyId, final Handler mHandler, final String callback) {

		final StringBuilder sb = new StringBuilder();
		String path = "/api/survey/myanswer";
		sb.append(HOST).append(path);
		addCommonParam(sb);

		String body = null;
		byte[] bodybyte = null;
		try {
			JSONObject jsonObject = new JSONObject();
			jsonObject.put("surveyId", surveyId);
			body = jsonObject.toString();
			bodybyte = body.getBytes(StandardCharsets.UTF_8);
		}catch (Exception e){

		}

		String appSign = makeSign(path, body);

		Request request = new Request.Builder()
				.url(sb.toString()).post(RequestBody.create(MEDIA_TYPE_JSON, bodybyte)).header("app", APP_SECRET).header("sign", appSign).header("token", LoginUtil.getToken()).build();

		startHttpGetRequest(request, GetQuestion.class, mHandler, callback);

	}

	/**
	 * Signed GET to "/api/user/reset" carrying the LoginUtil token. Like getColumns it signs an
	 * empty body and parses the reply as Column.
	 */
	public static void unRegister(final Handler mHandler, final String callback) {

		final StringBuilder sb = new StringBuilder();
		String path = "/api/user/reset";
		sb.append(HOST).append(path);
		addCommonParam(sb);

		String body = "";
		String appSign = makeSign(path, body);

		Request request = new Request.Builder()
				.url(sb.toString()).header("app", APP_SECRET).header("sign", appSign).header("token", LoginUtil.getToken()).build();

		startHttpGetRequest(request, Column.class, mHandler, callback);

	}

    public static void getChannel(int channelId, int page, Class cls, final Handler mHandler, final String callback) {

        final StringBuilder mURLBuilder = new StringBuilder();
		mURLBuilder.append(HOST).append("page/index/").append(channelId).append("/").append(page);
		// This call inserts the '/' between HOST and "page/". Leaving it out would make the host
		// "app-api.examplepage".
		addCommonParam(mURLBuilder);

        Request request = new Request.Builder()
                .url(mURLBuilder.toString())
                .build();
        
        startHttpGetRequest(request, cls, mHandler, callback);
		
	}

    /**
     * Like getChannel, but the category string is used as a path segment exactly as given.
     */
    public static void getChannelCategory(String cat, int page, Class cls, final Handler mHandler, final String callback) {

        final StringBuilder mURLBuilder = new StringBuilder();
		mURLBuilder.append(HOST).append("page/index2/").append(cat).append("/").append(page);
		addCommonParam(mURLBuilder);

        Request request = new Request.Builder()
                .url(mURLBuilder.toString())
                .build();
        
        startHttpGetRequest(request, cls, mHandler, callback);
		
	}

    /**
     * yuqing picks "page/yqnews/" or "page/news/". Both go to HOST and carry the stored login
     * token.
     */
    public static void getNewsDetails(boolean yuqing, String id, Class cls, final Handler mHandler, final String callback) {
		
		final StringBuilder mURLBuilder = new StringBuilder();
		mURLBuilder.append(HOST);
		if (yuqing) {
			mURLBuilder.append("page/yqnews/").append(id);
		} else {
			mURLBuilder.append("page/news/").append(id);
		}
		addCommonParam(mURLBuilder);
        
        // The fallback value is "", so the token header is still added when nothing is stored.
        String loginToken = SharedPrefUtils.getString("login_token", "");
		
		Request request = new Request.Builder()
        .url(mURLBuilder.toString())
        .header("token", loginToken)
        .build();
        
        startHttpGetRequest(request, cls, mHandler, callback);
		
	}

    /**
     * Fetches one topic page by tid with the stored login token.
     */
    public static void getSubjectInfo(String tid, Class cls, final Handler mHandler, final String callback) {
		
        final StringBuilder mURLBuilder = new StringBuilder();
		mURLBuilder.append(HOST).append("page/topic/").append(tid);
		addCommonParam(mURLBuilder);

        String loginToken = SharedPrefUtils.getString("login_token", "");
        
        Request request = new Request.Builder()
        .url(mURLBuilder.toString())
        .header("token", loginToken)
        .build();
        
        startHttpGetRequest(request, cls, mHandler, callback);
	}

    /**
     * Unsigned JSON POST asking for a verification code for phone and type. No token is sent.
     */
    public static void sendVerifySms(String type, String phone, Class cls, final Handler mHandler, final String callback) {
		
		final StringBuilder mURLBuilder = new StringBuilder();
		mURLBuilder.append(HOST).append("user/getcode");
		addCommonParam(mURLBuilder);
		
		String postCon = null;
		try {
			JSONObject jsonObject = new JSONObject();
			jsonObject.put("phone", phone);
			jsonObject.put("type", type);
			postCon = jsonObject.toString();
		}catch (Exception e){
			
		}
		
		Request request = new Request.Builder()
		 .url(mURLBuilder.toString()).post(RequestBody.create(MEDIA_TYPE_JSON, postCon)).build();

		startHttpGetRequest(request, cls, mHandler, callback);
	}

    /**
     * Unsigned registration POST. bglogin is always "1", and the other four fields come from the
     * arguments.
     */
    public static void register(String username, String phone, String password, String verifycode, Class cls, final Handler mHandler, final String callback) {
		
		final StringBuilder mURLBuilder = new StringBuilder();
		mURLBuilder.append(HOST).append("user/register");
		addCommonParam(mURLBuilder);
		
		String postCon = null;
		try {
			JSONObject jsonObject = new JSONObject();
			jsonObject.put("phone", phone);
			jsonObject.put("username", username);
			jsonObject.put("password", password);
			jsonObject.put("verifycode", verifycode);
			jsonObject.put("bglogin", "1");
			postCon = jsonObject.toString();
		}catch (Exception e){
			
		}
		
		Request request = new Request.Builder()
		 .url(mURLBuilder.toString()).post(RequestBody.create(MEDIA_TYPE_JSON, postCon)).build();

		startHttpGetRequest(request, cls, mHandler, callback);
	}

    /**
     * Unsigned password reset POST with phone, the new password and the verification code.
     */
    public static void forget(String phone, String password, String verifycode, Class cls, final Handler mHandler, final String callback) {
		
		final StringBuilder mURLBuilder = new StringBuilder();
		mURLBuilder.append(HOST).append("user/forgetpass");
		addCommonParam(mURLBuilder);
		
		String postCon = null;
		try {
			JSONObject jsonObject = new JSONObject();
			jsonObject.put("phone", phone);
			jsonObject.put("password", password);
			jsonObject.put("verifycode", verifycode);
			postCon = jsonObject.toString();
		}catch (Exception e){
			
		}
		
		Request request = new Request.Builder()
		 .url(mURLBuilder.toString()).post(RequestBody.create(MEDIA_TYPE_JSON, postCon)).build();

		startHttpGetRequest(request, cls, mHandler, callback);
	}

	/**
	 * Unsigned username and password login on the older "user/login" path. It is separate from the
	 * signed "/api/user/login" used by loginByWeixin.
	 */
	public static void login(String username, String password, Class cls, final Handler mHandler, final String callback) {
		
		final StringBuilder mURLBuilder = new StringBuilder();
		mURLBuilder.append(HOST).append("user/login");
		addCommonParam(mURLBuilder);
		
		String postCon = null;
		try {
			JSONObject jsonObject = new JSONObject();
			jsonObject.put("username", username);
			jsonObject.put("password", password);
			postCon = jsonObject.toString();
		}catch (Exception e){
			
		}
		
		Request request = new Request.Builder()
		 .url(mURLBuilder.toString()).post(RequestBody.create(MEDIA_TYPE_JSON, postCon)).build();

		startHttpGetRequest(request, cls, mHandler, callback);
	}

	/**
	 * Posts a comment on an article with the stored token. toid is added only when referid is not
	 * null, so a top-level comment leaves the key out entirely.
	 */
	public static void sendComment(String articleid, String referid, String comment, Class cls, final Handler mHandler, final String callback) {
		
		final StringBuilder mURLBuilder = new StringBuilder();
		mURLBuilder.append(HOST).append("user/sendcomment");
		addCommonParam(mURLBuilder);
		
		String tk = SharedPrefUtils.getString("login_token", "");

		String postCon = null;
		try {
			JSONObject jsonObject = new JSONObject();
			jsonObject.put("newsid", articleid);
			if (referid != null) {
				jsonObject.put("toid", referid);
			}
			jsonObject.put("comment", comment);
			postCon = jsonObject.toString();
		}catch (Exception e){

		}

		Request request = new Request.Builder()
				.url(mURLBuilder.toString()).header("token", tk).post(RequestBody.create(MEDIA_TYPE_JSON, postCon)).build();

		startHttpGetRequest(request, cls, mHandler, callback);
	}

    /**
     * Shares the "user/sendcomment" endpoint with sendComment. It marks a topic comment by sending
     * newsid 0 together with tid.
     */
    public static void sendSubjectComment(String tid, String referid, String comment, Class cls, final Handler mHandler, final String callback) {
		
		final StringBuilder mURLBuilder = new StringBuilder();
		mURLBuilder.append(HOST).append("user/sendcomment");
		addCommonParam(mURLBuilder);

        org.json.JSONObject jsonObject;
        
        String loginToken = SharedPrefUtils.getString("login_token", "");

		String postCon = null;
		try {
			jsonObject = new org.json.JSONObject();
			jsonObject.put("newsid", 0);
			jsonObject.put("tid", tid);
            if (referid != null) {
                jsonObject.put("toid", referid);
            }
			jsonObject.put("comment", comment);
			postCon = jsonObject.toString();
		}catch (Exception e){
			
		}
		
		Request request = new Request.Builder()
		 .url(mURLBuilder.toString()).header("token", loginToken).post(RequestBody.create(MEDIA_TYPE_JSON, postCon)).build();

		startHttpGetRequest(request, cls, mHandler, callback);
	}

    /**
     * Unsigned GET of an article's comments. The path ends in nid, pid and a fixed 0, for example
     * "page/comments/7/2/0".
     */
    public static void getCommentList(String nid, int pid, Class cls, final Handler mHandler, final String callback) {
		
		final StringBuilder mURLBuilder = new StringBuilder();
		mURLBuilder.append(HOST).append("page/comments/").append(nid).append("/").append(pid).append("/").append(0);
		addCommonParam(mURLBuilder);
        
        Request request = new Request.Builder()
		 .url(mURLBuilder.toString()).build();
		
		startHttpGetRequest(request, cls, mHandler, callback);
	}

    /**
     * Topic version of getCommentList, with the same nid/pid/0 layout under "page/topiccomments/".
     */
    public static void getSubjectCommentList(String tid, int pid, Class cls, final Handler mHandler, final String callback) {
		
		final StringBuilder mURLBuilder = new StringBuilder();
		mURLBuilder.append(HOST).append("page/topiccomments/").append(tid).append("/").append(pid).append("/").append(0);
		addCommonParam(mURLBuilder);
        
        Request request = new Request.Builder()
		 .url(mURLBuilder.toString()).build();
		
		startHttpGetRequest(request, cls, mHandler, callback);
	}

    /**
     * Posts a like for comment id cid with the stored token.
     */
    public static void dolike(String cid, Class cls, final Handler mHandler, final String callback) {
		
        final StringBuilder mURLBuilder = new StringBuilder();
		mURLBuilder.append(HOST).append("user/dolike");
		addCommonParam(mURLBuilder);
        
        String loginToken = SharedPrefUtils.getString("login_token", "");
        String postCon = null;
		try {
			JSONObject jsonObject = new JSONObject();
			jsonObject.put("cid", cid);
			postCon = jsonObject.toString();
		}catch (Exception e){
			
		}
        
        Request request = new Request.Builder()
		 .url(mURLBuilder.toString()).header("token", loginToken).post(RequestBody.create(MEDIA_TYPE_JSON, postCon)).build();
		
		startHttpGetRequest(request, cls, mHandler, callback);
	}

    /**
     * The body is an empty JSON object "{}", so only the token header identifies the session.
     */
    public static void logout(Class cls, final Handler mHandler, final String callback) {
		
		final StringBuilder mURLBuilder = new StringBuilder();
		mURLBuilder.append(HOST).append("user/logout");
		addCommonParam(mURLBuilder);
		
		String postCon = null;
		try {
			JSONObject jsonObject = new JSONObject();
			postCon = jsonObject.toString();
		}catch (Exception e){
			
		}
        
        String loginToken = SharedPrefUtils.getString("login_token", "");
		
		Request request = new Request.Builder()
		 .url(mURLBuilder.toString()).post(RequestBody.create(MEDIA_TYPE_JSON, postCon)).header("token", loginToken).build();

		startHttpGetRequest(request, cls, mHandler, callback);
	}

    /**
     * mFlag 0 picks "user/deltopicfavorite" and any other value picks "user/dotopicfavorite". Both
     * send the same topicid body.
     */
    public static void subjectFavrite(String topicid, int mFlag, Class cls, final Handler mHandler, final String callback) {
        final StringBuilder mURLBuilder = new StringBuilder();
        if (mFlag == 0) {
            mURLBuilder.append(HOST).append("user/deltopicfavorite");
        } else {
            mURLBuilder.append(HOST).append("user/dotopicfavorite");
        }
		addCommonParam(mURLBuilder);

		String postCon = null;
		JSONObject jsonObject;
		try {
			jsonObject = new JSONObject();
			jsonObject.put("topicid", topicid);
			postCon = jsonObject.toString();
		}catch (Exception e){
			
		}

        String tk = SharedPrefUtils.getString("login_token", "");

		Request request = new Request.Builder()
		 .url(mURLBuilder.toString()).post(RequestBody.create(MEDIA_TYPE_JSON, postCon)).header("token", tk).build();

		startHttpGetRequest(request, cls, mHandler, callback);
	}

    /**
     * mode selects the list: 0 replies, 1 and 4 comments, 2 photos, 3 votes. The page and a trailing
     * "/0" are appended after it, e.g. mode 4, page 2 gives "user/mycomments/2/0".
     */
    public static void getMyComment(int mode, int page, Class cls, final Handler mHandler, final String callback) {
		
		final StringBuilder mURLBuilder = new StringBuilder();
		mURLBuilder.append(HOST);
		
		// A mode outside 0–4 adds no segment. For mode 5 and page 2 the URL becomes HOST, then "/"
		// from addCommonParam, then "2/0".
		if (mode == 0) {
			mURLBuilder.append("user/myreplies/");
		} else if (mode == 4 || mode == 1) {
			mURLBuilder.append("user/mycomments/");
		} else if (mode == 2) { // 图片
			mURLBuilder.append("user/myphoto/");
		} else if (mode == 3) {
			mURLBuilder.append("user/myvote/");
		}
		// Runs for every mode, so each list URL ends in the page and "0".
		mURLBuilder.append(page).append("/").append("0");
		addCommonParam(mURLBuilder);
        
        String loginToken = SharedPrefUtils.getString("login_token", "");
		
		Request request = new Request.Builder()
		 .url(mURLBuilder.toString())
		 .header("token", loginToken)
		 .build();

		startHttpGetRequest(request, cls, mHandler, callback);
	}

    /**
     * Fetches "page/aboutus" with the stored token.
     */
    public static void getAboutus(Class cls, final Handler mHandler, final String callback) {
		
		final StringBuilder mURLBuilder = new StringBuilder();
		mURLBuilder.append(HOST).append("page/aboutus");
		addCommonParam(mURLBuilder);
        
        String loginToken = SharedPrefUtils.getString("login_token", "");
		
		Request request = new Request.Builder()
		 .url(mURLBuilder.toString())
		 .header("token", loginToken)
		 .build();

		startHttpGetRequest(request, cls, mHandler, callback);
	}

    /**
     * Fetches "page/registerlicense" with the stored token.
     */
    public static void getSerice(Class cls, final Handler mHandler, final String callback) {
		
		final StringBuilder mURLBuilder = new StringBuilder();
		mURLBuilder.append(HOST).append("page/registerlicense");
		addCommonParam(mURLBuilder);
        
        String loginToken = SharedPrefUtils.getString("login_token", "");
		
		Request request = new Request.Builder()
		 .url(mURLBuilder.toString())
		 .header("token", loginToken)
		 .build();

		startHttpGetRequest(request, cls, mHandler, callback);
	}

    public static void getCopyRight(Class cls, final Handler mHandler, final String callback) {
		
		final StringBuilder mURLBuilder = new StringBuilder();
		mURLBuilder.append(HOST).append("page/copyright");
		addCommonParam(mURLBuilder);
        
        String loginToken = SharedPrefUtils.getString("login_token", "");
		
		Request request = new Request.Builder()
		 .url(mURLBuilder.toString())
		 .header("token", loginToken)
		 .build();

		startHttpGetRequest(request, cls, mHandler, callback);
    }

    /**
     * Fetches "page/servicelicense" with the stored token.
     */
    public static void getProtool(Class cls, final Handler mHandler, final String callback) {
		
		final StringBuilder mURLBuilder = new StringBuilder();
		mURLBuilder.append(HOST).append("page/servicelicense");
		addCommonParam(mURLBuilder);
        
        String loginToken = SharedPrefUtils.getString("login_token", "");
		
		Request request = new Request.Builder()
		 .url(mURLBuilder.toString())
		 .header("token", loginToken)
		 .build();

		startHttpGetRequest(request, cls, mHandler, callback);
    }

    /**
     * Posts the city under the key "chengshi" to "page/weather" with the stored token.
     */
    public static void getWeatherReport(String city, Class cls, final Handler mHandler, final String callback) {
		
		final StringBuilder mURLBuilder = new StringBuilder();
		mURLBuilder.append(HOST).append("page/weather");
		addCommonParam(mURLBuilder);

		String postCon = null;
		try {
			JSONObject jsonObject = new JSONObject();
			jsonObject.put("chengshi", city);
			postCon = jsonObject.toString();
		}catch (Exception e){

		}
        
        String loginToken = SharedPrefUtils.getString("login_token", "");
		
		Request request = new Request.Builder()
                .url(mURLBuilder.toString())
                .post(RequestBody.create(MEDIA_TYPE_JSON, postCon))
                .header("token", loginToken).build();

        startHttpGetRequest(request, cls, mHandler, callback);
    }

    /**
     * Same body and key as getWeatherReport, sent to "page/getcity".
     */
    public static void getCity(String city, Class cls, final Handler mHandler, final String callback) {
		
		final StringBuilder mURLBuilder = new StringBuilder();
		mURLBuilder.append(HOST).append("page/getcity");
		addCommonParam(mURLBuilder);

		String postCon = null;
		try {
			JSONObject jsonObject = new JSONObject();
			jsonObject.put("chengshi", city);
			postCon = jsonObject.toString();
		}catch (Exception e){

		}
        
        String loginToken = SharedPrefUtils.getString("login_token", "");

		Request request = new Request.Builder()
                .url(mURLBuilder.toString())
                .post(RequestBody.create(MEDIA_TYPE_JSON, postCon))
                .header("token", loginToken).build();

        startHttpGetRequest(request, cls, mHandler, callback);
    }

    /**
     * Posts a multipart form whose uid field is the stored "login_uid". The last parameter is not
     * used as a header; it reaches the Handler as the Bundle's "callback" string.
     */
    public static void getVipInfo(Class cls, final Handler mHandler, final String token) {
		
		final StringBuilder mURLBuilder = new StringBuilder();
		mURLBuilder.append(HOST).append("user/getvipinfo");
		addCommonParam(mURLBuilder);
        
        String uuid = SharedPrefUtils.getString("login_uid", "");
        MultipartBody.Builder builder = new MultipartBody.Builder().setType(MultipartBody.FORM);
        builder.addFormDataPart("uid", uuid);
        RequestBody requestBody = builder.build();
        
        
        Request request = new Request.Builder()
                .url(mURLBuilder.toString())
                .post(requestBody)
                .header("token", uuid).build();

        startHttpGetRequest(request, cls, mHandler, token);
    }

    /**
     * Posts the feedback text under the key "feed" with the stored token.
     */
    public static void feedback(String text, Class cls, final Handler mHandler, final String callback) {
		
		final StringBuilder mURLBuilder = new StringBuilder();
		mURLBuilder.append(HOST).append("page/feedback");
		addCommonParam(mURLBuilder);

		String postCon = null;
		try {
			JSONObject jsonObject = new JSONObject();
			jsonObject.put("feed", text);
			postCon = jsonObject.toString();
		}catch (Exception e){

		}
        
        String loginToken = SharedPrefUtils.getString("login_token", "");
		
		Request request = new Request.Builder()
		 .url(mURLBuilder.toString())
		 .post(RequestBody.create(MEDIA_TYPE_JSON, postCon))
		 .header("token", loginToken)
		 .build();

		startHttpGetRequest(request, cls, mHandler, callback);
	}

    /**
     * Unsigned GET of the replies to comment cid. Unlike getCommentList, there is no trailing 0.
     */
    public static void getReplyList(String cid, int pid, Class cls, final Handler mHandler, final String callback) {
		
		final StringBuilder mURLBuilder = new StringBuilder();
		mURLBuilder.append(HOST).append("page/replies/").append(cid).append("/").append(pid);
		addCommonParam(mURLBuilder);
		
		Request request = new Request.Builder()
		 .url(mURLBuilder.toString()).build();

		startHttpGetRequest(request, cls, mHandler, callback);
	}

	/**
	 * Uses a fixed URL instead of HOST, so the server system property does not redirect it. The
	 * app's version name becomes the query value, and it is empty if the lookup failed.
	 */
	public static void getUpdate(Class cls, final Handler mHandler, final String callback) {
		String versionName = getAppVersionName(MyApplication.sContext);
		Request request = new Request.Builder()
				.url("http://app-api.example/api/data/versionInfo?version=" + versionName)
				.build();

		startHttpGetRequest(request, cls, mHandler, callback);
	}

	/**
	 * Reads versionName from the package manager for the app's own package. It returns "" when
	 * NameNotFoundException is thrown.
	 */
	public static String getAppVersionName(Context context) {
		String versionName = "";
		try {
			// ---get the package info---
			PackageManager pm = context.getApplicationContext().getPackageManager();
			PackageInfo pi = pm.getPackageInfo(context.getPackageName(), 0);
			versionName = pi.versionName;
		} catch (PackageManager.NameNotFoundException e) {

		}
		return versionName;
	}

    /**
     * Unsigned GET of "page/getmenu/" plus channelid.
     */
    public static void getChannelMenus(String channelid, Class cls, final Handler mHandler, final String callback) {
        
        final StringBuilder mURLBuilder = new StringBuilder();
		mURLBuilder.append(HOST).append("page/getmenu/").append(channelid);
		addCommonParam(mURLBuilder);
        
        Request request = new Request.Builder()
        .url(mURLBuilder.toString()).build();
        
        startHttpGetRequest(request, cls, mHandler, callback);
    }

    /**
     * Builds a multipart form: nine text fields copied from jsonObject, plus one part per
     * non-empty path in files. The stored token is sent as a header.
     */
    public static void uploadImages(org.json.JSONObject jsonObject, String[] files, Class cls, final Handler mHandler, final String callback) {
		
        final StringBuilder mURLBuilder = new StringBuilder();
		mURLBuilder.append(HOST).append("user/publishphoto");
		addCommonParam(mURLBuilder);
        
        String loginToken = SharedPrefUtils.getString("login_token", "");
        MultipartBody.Builder builder = new MultipartBody.Builder().setType(MultipartBody.FORM);
        String[] tags = {"title", "content", "cid", "position", "s12369", "desc1", "desc2", "desc3", "desc4"};
        for (int i = 0; i < tags.length; i++) {
            // org.json's optString gives "" for a missing key, so every one of the nine fields is
            // always present, if only as empty text.
            builder.addFormDataPart(tags[i], jsonObject.optString(tags[i]));
        }
        // Part names keep the array position. For files {"", "/a.jpg"} only "photo2" is sent, so
        // the server sees which slot each photo came from.
        for (int i = 0; i < files.length; i++) {
            if (!TextUtils.isEmpty(files[i])) {
                File file = new File(files[i]);
                // Every file is labelled "image/jpg" whatever its real type, and the part's
                // filename is the file's last path element.
                builder.addFormDataPart("photo" + (i+1), file.getName(), RequestBody.create(MediaType.parse("image/jpg"), file));
            }
        }
        RequestBody requestBody = builder.build();
        
        Request request = new Request.Builder()
        .url(mURLBuilder.toString()).post(requestBody).header("token", loginToken).build();

		startHttpGetRequest(request, cls, mHandler, callback);
	}

    /**
     * Unsigned GET against the vote backend for one vote id.
     */
    public static void getVoteDetails(String voteid, Class cls, final Handler mHandler, final String callback) { 
		
        final StringBuilder mURLBuilder = new StringBuilder();
		mURLBuilder.append(VOTE_HOST).append("page/vote/").append(voteid);
		// Leaves the URL unchanged. It either does not start with HOST, or the character after
		// HOST is already '/'.
		addCommonParam(mURLBuilder);
		
		Request request = new Request.Builder()
		 .url(mURLBuilder.toString()).build();

		startHttpGetRequest(request, cls, mHandler, callback);
	}

    /**
     * The second argument is appended as a final path segment, e.g. voteid "9", page 2 gives
     * "page/voterank/9/2".
     */
    public static void getVoteRankDetails(String voteid, int page, Class cls, final Handler mHandler, final String callback) { 
		
        final StringBuilder mURLBuilder = new StringBuilder();
		mURLBuilder.append(VOTE_HOST).append("page/voterank/").append(voteid).append('/').append(page);
		addCommonParam(mURLBuilder);
		
		Request request = new Request.Builder()
		 .url(mURLBuilder.toString()).build();

		startHttpGetRequest(request, cls, mHandler, callback);
	}

    /**
     * Fetches "page/voteintroduce/" plus voteid from the vote backend.
     */
    public static void getVoteInfo(String voteid, Class cls, final Handler mHandler, final String callback) { 
		
        final StringBuilder mURLBuilder = new StringBuilder();
		mURLBuilder.append(VOTE_HOST).append("page/voteintroduce/").append(voteid);
		addCommonParam(mURLBuilder);
		
		Request request = new Request.Builder()
		 .url(mURLBuilder.toString()).build();

		startHttpGetRequest(request, cls, mHandler, callback);
	}

    /**
     * Posts voteid and itemid to the vote backend with the stored token.
     */
    public static void vote(String voteid, String itemid, Class cls, final Handler mHandler, final String callback) { 
		
        final StringBuilder mURLBuilder = new StringBuilder();
		mURLBuilder.append(VOTE_HOST).append("user/dosubmitvote");
		addCommonParam(mURLBuilder);

		String postCon = null;
		try {
			JSONObject jsonObject = new JSONObject();
			jsonObject.put("voteid", voteid);
			jsonObject.put("itemid", itemid);
			postCon = jsonObject.toString();
		}catch (Exception e){

		}
		String loginToken = SharedPrefUtils.getString("login_token", "");
		
		Request request = new Request.Builder()
                .url(mURLBuilder.toString())
                .post(RequestBody.create(MEDIA_TYPE_JSON, postCon))
                .header("token", loginToken).build();

		startHttpGetRequest(request, cls, mHandler, callback);
	}

	/**
	 * Backends under YUQING_HOST take a multipart form with one field, "param", holding JSON text.
	 * For page 2 that is param={"page":2,"pageSize":10}.
	 */
	public static void getKuaiBaoList(int page, Class cls, final Handler mHandler, final String callback) {

		final StringBuilder mURLBuilder = new StringBuilder();
		mURLBuilder.append(YUQING_HOST).append("api/document/client/list");

		String loginToken = SharedPrefUtils.getString("login_token", "");

		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("page", page);
			jsonObject.put("pageSize", 10);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		MultipartBody.Builder builder = new MultipartBody.Builder().setType(MultipartBody.FORM);
		builder.addFormDataPart("param",jsonObject.toString());

		RequestBody requestBody = builder.build();

		Request request = new Request.Builder()
				.url(mURLBuilder.toString()).post(requestBody).header("token", loginToken).build();

		startHttpGetRequest(request, cls, mHandler, callback);
	}

	/**
	 * The company id is sent as "id" alongside the paging fields.
	 */
	public static void getCompanyKuaiBaoList(int companyId, int page, Class cls, final Handler mHandler, final String callback) {

		final StringBuilder mURLBuilder = new StringBuilder();
		// The company id goes in as "id" next to page and pageSize 10, in the same single "param"
		// field.
		mURLBuilder.append(YUQING_HOST).append("api/document/client/company");

		String loginToken = SharedPrefUtils.getString("login_token", "");

		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("id", companyId);
			jsonObject.put("page", page);
			jsonObject.put("pageSize", 10);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		MultipartBody.Builder builder = new MultipartBody.Builder().setType(MultipartBody.FORM);
		builder.addFormDataPart("param",jsonObject.toString());

		RequestBody requestBody = builder.build();

		Request request = new Request.Builder()
				.url(mURLBuilder.toString()).post(requestBody).header("token", loginToken).build();

		startHttpGetRequest(request, cls, mHandler, callback);
	}

	/**
	 * Posts the stored "login_uid" as userId to list the user's focused cities.
	 */
	public static void getZhuanbaoList(Class cls, final Handler mHandler, final String callback) {

		final StringBuilder mURLBuilder = new StringBuilder();
		mURLBuilder.append(YUQING_HOST).append("api/user/city/focuslist");

		String loginToken = SharedPrefUtils.getString("login_token", "");

		JSONObject jsonObject = new JSONObject();
		String id = SharedPrefUtils.getString("login_uid", "");
		try {
			jsonObject.put("userId", id);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		MultipartBody.Builder builder = new MultipartBody.Builder().setType(MultipartBody.FORM);
		builder.addFormDataPart("param",jsonObject.toString());

		RequestBody requestBody = builder.build();

		Request request = new Request.Builder()
				.url(mURLBuilder.toString()).post(requestBody).header("token", loginToken).build();

		startHttpGetRequest(request, cls, mHandler, callback);
	}

	/**
	 * Despite the names, the local callback holds the login token for the header. The parameter
	 * named token is what reaches the Handler's Bundle under "callback".
	 */
	public static void getCityStatus(int cityId, Class cls, final Handler mHandler, final String token) {

		final StringBuilder mURLBuilder = new StringBuilder();
		mURLBuilder.append(YUQING_HOST).append("api/user/city/focusstatus");

		String callback = SharedPrefUtils.getString("login_token", "");

		JSONObject jsonObject = new JSONObject();
		String id = SharedPrefUtils.getString("login_uid", "");
		try {
			jsonObject.put("userId", id);
			// The city id is sent as columnId next to userId.
			jsonObject.put("columnId", cityId);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		MultipartBody.Builder builder = new MultipartBody.Builder().setType(MultipartBody.FORM);
		builder.addFormDataPart("param",jsonObject.toString());

		RequestBody requestBody = builder.build();

		Request request = new Request.Builder()
				.url(mURLBuilder.toString()).post(requestBody).header("token", callback).build();

		startHttpGetRequest(request, cls, mHandler, token);
	}

	/**
	 * Lists the user's focused companies. The JSON carries only userId.
	 */
	public static void getCompanyList(int page, Class cls, final Handler mHandler, final String callback) {

		final StringBuilder mURLBuilder = new StringBuilder();
		mURLBuilder.append(YUQING_HOST).append("api/user/company/focuslist");

		String loginToken = SharedPrefUtils.getString("login_token", "");

		JSONObject jsonObject = new JSONObject();
		String id = SharedPrefUtils.getString("login_uid", "");
		try {
			jsonObject.put("userId", id);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		MultipartBody.Builder builder = new MultipartBody.Builder().setType(MultipartBody.FORM);
		builder.addFormDataPart("param",jsonObject.toString());

		RequestBody requestBody = builder.build();

		Request request = new Request.Builder()
				.url(mURLBuilder.toString()).post(requestBody).header("token", loginToken).build();

		startHttpGetRequest(request, cls, mHandler, callback);
	}

	/**
	 * status 1 focuses and any other value unfocuses.
	 */
	public static void focusCompany(int status, int companyId, Class cls, final Handler mHandler, final String callback) {

		final StringBuilder mURLBuilder = new StringBuilder();
		if (status == 1) {
			mURLBuilder.append(YUQING_HOST).append("api/user/company/focus");
		}else{
			mURLBuilder.append(YUQING_HOST).append("api/user/company/unfocus");
		}

		String loginToken = SharedPrefUtils.getString("login_token", "");

		JSONObject jsonObject = new JSONObject();
		// Both focus and unfocus identify the user by the stored "login_uid" and send it with
		// companyId.
		String id = SharedPrefUtils.getString("login_uid", "");
		try {
			jsonObject.put("userId", id);
			jsonObject.put("companyId", companyId);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		MultipartBody.Builder builder = new MultipartBody.Builder().setType(MultipartBody.FORM);
		builder.addFormDataPart("param",jsonObject.toString());

		RequestBody requestBody = builder.build();

		Request request = new Request.Builder()
				.url(mURLBuilder.toString()).post(requestBody).header("token", loginToken).build();

		startHttpGetRequest(request, cls, mHandler, callback);
	}

	/**
	 * Posts id and page for the city news clusters. Unlike the other paged calls here, it sends no
	 * pageSize.
	 */
	public static void getOpinionCityNews(int cityId, int page, Class cls, final Handler mHandler, final String callback) {

		final StringBuilder mURLBuilder = new StringBuilder();
		mURLBuilder.append(YUQING_HOST).append("api/document/client/cluster/city");

		String loginToken = SharedPrefUtils.getString("login_token", "");

		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("id", cityId);
			jsonObject.put("page", page);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		MultipartBody.Builder builder = new MultipartBody.Builder().setType(MultipartBody.FORM);
		builder.addFormDataPart("param",jsonObject.toString());

		RequestBody requestBody = builder.build();

		Request request = new Request.Builder()
				.url(mURLBuilder.toString()).post(requestBody).header("token", loginToken).build();

		startHttpGetRequest(request, cls, mHandler, callback);
	}

	/**
	 * Fetches one cluster by numeric id through the same "param" form.
	 */
	public static void getClusterDetails(int id, Class cls, final Handler mHandler, final String callback) {

		final StringBuilder mURLBuilder = new StringBuilder();
		mURLBuilder.append(YUQING_HOST).append("api/document/client/cluster/detail");

		String loginToken = SharedPrefUtils.getString("login_token", "");

		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("id", id);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		MultipartBody.Builder builder = new MultipartBody.Builder().setType(MultipartBody.FORM);
		builder.addFormDataPart("param",jsonObject.toString());

		RequestBody requestBody = builder.build();

		Request request = new Request.Builder()
				.url(mURLBuilder.toString()).post(requestBody).header("token", loginToken).build();

		startHttpGetRequest(request, cls, mHandler, callback);
	}

	/**
	 * Same form shape as getClusterDetails, but the id is a String, so JSON carries it as a string
	 * value.
	 */
	public static void getYunQingDetails(String id, Class cls, final Handler mHandler, final String callback) {

		final StringBuilder mURLBuilder = new StringBuilder();
		mURLBuilder.append(YUQING_HOST).append("api/document/detail");

		String loginToken = SharedPrefUtils.getString("login_token", "");

		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("id", id);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		MultipartBody.Builder builder = new MultipartBody.Builder().setType(MultipartBody.FORM);
		builder.addFormDataPart("param",jsonObject.toString());

		RequestBody requestBody = builder.build();

		Request request = new Request.Builder()
				.url(mURLBuilder.toString()).post(requestBody).header("token", loginToken).build();

		startHttpGetRequest(request, cls, mHandler, callback);
	}

	/**
	 * Goes back to HOST: a JSON POST of cityid to "page/yqnewslist" with the stored token,
	 * unsigned.
	 */
	public static void getMonthReport(int cityid, Class cls, final Handler mHandler, final String callback) {

		final StringBuilder mURLBuilder = new StringBuilder();
		mURLBuilder.append(HOST).append("page/yqnewslist");
		addCommonParam(mURLBuilder);

		String postCon = null;
		try {
			JSONObject jsonObject = new JSONObject();
			jsonObject.put("cityid", cityid);
			postCon = jsonObject.toString();
		}catch (Exception e){

		}

		String loginToken = SharedPrefUtils.getString("login_token", "");

		Request request = new Request.Builder()
				.url(mURLBuilder.toString()).post(RequestBody.create(MEDIA_TYPE_JSON, postCon)).header("token", loginToken).build();

		startHttpGetRequest(request, cls, mHandler, callback);
	}

    /**
     * Despite its name, it adds no query parameters; it only repairs the separator after HOST.
     * With the default HOST and "page/index/3/1" appended, the character at HOST.length() is 'p',
     * so a '/' is inserted there. "/api/..." paths and URLs on the vote or monitor hosts are left
     * as they are. The length check keeps charAt inside the builder when it holds HOST alone.
     */
    public static void addCommonParam(StringBuilder mURLBuilder) {
		// Every older call passes here: HOST has no trailing slash, their "page/..." and "user/..." need one.
		if (mURLBuilder.indexOf(HOST) == 0 && mURLBuilder.length() > HOST.length() && mURLBuilder.charAt(HOST.length()) != '/') {
			mURLBuilder.insert(HOST.length(), '/');
		}
	}

	/**
	 * Sends whatever method the request carries, not only GET, and posts exactly one Message to
	 * mHandler per call. The Message and Bundle are created here and filled in later by whichever
	 * callback fires.
	 */
	private static void startHttpGetRequest(final Request request, final Class cls, final Handler mHandler, final String callback) {
		// A new client is built for each request, so no connection pool or settings carry over
		// between calls.
		OkHttpClient client = new OkHttpClient();
		final Message message = new Message();
		final Bundle bundle = new Bundle();
		// The caller's callback string goes into every outcome, so one Handler can tell apart
		// replies to different requests.
		bundle.putString("callback", callback);
		
		try {
			//开始请求
			client.newCall(request).enqueue(new Callback() {
				@Override
				public void onFailure(Call call, IOException e) {
					// Runs on an OkHttp worker thread. It covers connection and I/O failures, and
					// obj stays null.
					message.arg1 = API_INTERFACE_ERROR;
					message.setData(bundle);
					mHandler.sendMessage(message);
				}

				@Override
				public void onResponse(Call call, final okhttp3.Response response)
						throws IOException {
					
					try {
						
						// Reads the whole body into memory as a string before parsing.
						String res = response.body().string();
						// Response.parser maps the text onto cls. A null result is reported as
						// API_INTERFACE_ERROR instead of API_OK.
						Response data = Response.parser(res, cls);
						// When the parsed code is 100023, the stored login is cleared. The Message
						// is still API_OK and carries the data, so the UI sees the code too.
						if (data != null && data.code == 100023) {
							LoginUtil.clearLogin();
						}
						if (data != null) {
							message.arg1 = API_OK;
							message.obj = data;
						} else {
							message.arg1 = API_INTERFACE_ERROR;
						}
						
					} catch (Exception e) {
						// Covers exceptions from reading the body or from parsing. arg1 becomes
						// API_BEAN_ERROR and obj stays null.
						e.printStackTrace();
						message.arg1 = API_BEAN_ERROR;
					}
					// The Bundle is attached on every path in onResponse, so the callback string
					// is always available to the Handler.
					message.setData(bundle);
					mHandler.sendMessage(message);
				}
			});
		} catch (Exception e) {
			// Only reached if newCall or enqueue throws at once. In that case the Message is
			// posted from the calling thread, not from an OkHttp thread.
			message.arg1 = API_ERROR;
			message.setData(bundle);
			mHandler.sendMessage(message);
		}
	}

}
