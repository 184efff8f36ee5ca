/*
 * Provides static JSON helpers built on Gson and Apache HttpClient. Dates travel as
 * "/Date(millis)/" through custom Date adapters registered on every Gson built here.
 * getObjectFromHttpResponse runs a GET through getHttpResponse, which returns a status code (0 for
 * success, a negative constant for failure) and passes the body back through a Holder. It
 * deserializes the body only on success.
 */
package cz.dratemex.ihcta.network;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import java.io.IOException;
import java.lang.reflect.Type;
import java.util.Date;
import java.util.regex.Pattern;

import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.ResponseHandler;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.BasicResponseHandler;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.json.JSONObject;

public class JsonClient {

	// Connection timeout.
	private static final int CONNECTION_TIMEOUT = 60000;
	// Socket timeout.
	private static final int SOCKET_TIMEOUT = 60000;

	// Exceptions.
	public final static int EXCEPTION = -1;
	/**
	 * Result codes for getHttpResponse; 0 means success, so every failure code is negative.
	 */
	public final static int IO_EXCEPTION = -2;
	public final static int CLIENT_PROTOCOL_EXCEPTION = -3;

	private static Gson _gson;

	/**
	 * Built on the first call and reused by every later deserializeGson.
	 */
	public static Gson getGson() {
		if (_gson == null) {
			GsonBuilder gsonb = new GsonBuilder();
			gsonb.registerTypeAdapter(Date.class,
					new DateDeserializer());

			// Gson keeps a serializer and a deserializer for the same type separately, so this
			// second registration adds to the first instead of replacing it.
			gsonb.registerTypeAdapter(Date.class,
					new DateSerializer());

			_gson = gsonb.create();
		}
		return _gson;
	}

	/**
	 * Builds a fresh Gson on each call with the same Date adapters, and returns null instead of
	 * throwing if serialization fails.
	 */
	public static String serializeGson(Object o) {
		String s = null;
		Gson gson;
		try {
			GsonBuilder gsonb = new GsonBuilder();
			
			DateDeserializer dd = new DateDeserializer();
			DateSerializer ss = new DateSerializer();
			
			gsonb.registerTypeAdapter(Date.class,dd);
			gsonb.registerTypeAdapter(Date.class,ss);

			gson = gsonb.create();

			s = gson.toJson(o);
		} catch (Exception ex) {
		}
		return s;
	}

	public static <T> T deserializeGson(String json, Class<T> clazz) {
		T t = null;
		try {
			// Parsing through JSONObject first means only a JSON object is accepted; an array or
			// malformed text prints a stack trace and yields null.
			JSONObject j = new JSONObject(json);
			t = getGson().fromJson(j.toString(), clazz);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return t;
	}

	/**
	 * Mutable box used to hand a second value (response body or result code) back through a
	 * parameter.
	 */
	private static class Holder<T> {
		public T value;

		public Holder(T val) {
			value = val;
		}
	}

	/**
	 * Name and value of one request header; it has getters only.
	 */
	private static class HeaderItem {
		private String Name;
		private String Value;

		public String getName() {
			return Name;
		}

		public String getValue() {
			return Value;
		}
	}

	public static int getHttpResponse(HeaderItem[] headerItems,
			Holder<String> response) {

		/* Start with empty result. */
		response.value = "";
		// Stays 0 on success; each catch replaces it with the matching negative code.
		int result = 0;

		HttpClient httpclient = new DefaultHttpClient();

		/* Set timeouts information to the connection. */
		HttpParams httpParameters = httpclient.getParams();
		HttpConnectionParams.setConnectionTimeout(httpParameters,
				CONNECTION_TIMEOUT);
		HttpConnectionParams.setSoTimeout(httpParameters, SOCKET_TIMEOUT);

		/* Prepare request. */
		HttpGet request = new HttpGet();
		// headerItems must not be null; an empty array sends the request with no extra headers.
		for (HeaderItem hi : headerItems) {
			request.addHeader(hi.getName(), hi.getValue());
		}

		/* Execute connection and get response. */
		ResponseHandler<String> handler = new BasicResponseHandler();
		try {
			// BasicResponseHandler returns the body as a string and throws HttpResponseException,
			// a ClientProtocolException, for status 300 or above, which yields
			// CLIENT_PROTOCOL_EXCEPTION.
			response.value = httpclient.execute(request, handler);
		} catch (ClientProtocolException e) {
			result = CLIENT_PROTOCOL_EXCEPTION;
		} catch (IOException e) {
			result = IO_EXCEPTION;
		} catch (Exception ex) {
			result = EXCEPTION;
		} finally {
			// Each call creates its own client, so its connections are released here whether or
			// not the request succeeded.
			httpclient.getConnectionManager().shutdown();
		}
		return result;
	}

	public static <T> T getObjectFromHttpResponse(HeaderItem[] headers,
			Class<T> clazz, Holder<Integer> result) {
		/* Init result. */
		T output = null;

		Holder<String> jsonStr = new Holder<String>("");

		result.value = ((Integer) getHttpResponse(headers, jsonStr)).intValue();

		// A nonzero code leaves output null, and the caller reads the reason from result.
		if (result.value == 0) {
			if (jsonStr != null && jsonStr.value != "") {
				/* Deserialize the string. */
				output = JsonClient.deserializeGson(jsonStr.value, clazz);
			}
		}
		return output;
	}

	/*
	 * gsonbuilder serializers
	 */

	private static class DateSerializer implements
			JsonSerializer<Date> {
		@Override
		public JsonElement serialize(Date src, Type typeOfSrc,
				JsonSerializationContext context) {
			// Example: a Date 1000 ms after the epoch becomes "/Date(1000)/".
			return new JsonPrimitive("/Date(" + src.getTime() + ")/");
		}
	}

	private static class DateDeserializer implements
			JsonDeserializer<Date> {
		@Override
		public Date deserialize(JsonElement json, Type typeOfT,
				JsonDeserializationContext context)
				throws JsonParseException {
			// Group 2 captures the number inside Date( ), and the optional group 3 swallows a
			// "+offset" suffix, so "/Date(1000+0100)/" becomes "1000" and the offset is discarded,
			// not applied.
			String JSONDateToMilliseconds = "\\/(Date\\((.*?)(\\+.*)?\\))\\/";
			Pattern pattern = Pattern.compile(JSONDateToMilliseconds);
			String result = pattern.matcher(json.getAsJsonPrimitive()
					.getAsString()).replaceAll("$2");

			// Text that does not match passes through unchanged, so Long.valueOf throws
			// NumberFormatException for it.
			return new Date(Long.valueOf(result));
		}
	}

}
