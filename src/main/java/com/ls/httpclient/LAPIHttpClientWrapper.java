/*
 * Builds and sends one HTTP request described by this object's fields, then stores the decoded
 * response in a ServerResponse. Callers set the URL, the request class, parameters, headers and
 * optionally a content handler, then call execute. execute wraps callHttpMethod and turns parse
 * and I/O failures into CommandException after logging them. callHttpMethod adds query parameters
 * to the URL, creates the request through create, attaches a body for POST requests, and then
 * either SAX-parses the response with the content handler or reads it as text and parses JSON. On
 * success the callback, if set, receives the command id and the response.
 */
package com.ls.httpclient;

import com.crashlytics.android.Crashlytics;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.InvocationTargetException;
import java.net.URLEncoder;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.CoreConnectionPNames;
import org.apache.http.protocol.HTTP;
import org.json.JSONException;
import org.json.JSONObject;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;

public class LAPIHttpClientWrapper {
	public static final int CONNECTION_TIMEOUT = 15000;
	public static final int REQUEST_TYPE_GET = 0;
	public static final int REQUEST_TYPE_POST = 1;
	public static final String HEADER_COOKIE_NAME = "COOKIE";
	public static final String HEADER_ACCEPT_NAME = "Accept";
	public static final String HEADER_ACCEPT_VALUE = "text/xml";
	/**
	 * Request class created by reflection through its single-String URL constructor;
	 * callHttpMethod casts the instance to HttpRequestBase.
	 */
	private Class httpMethod;
	private String url;
	/**
	 * Raw body sent with content type text/xml on POST requests; it is attached after the form
	 * parameters, so it replaces the form entity when both are set.
	 */
	private String postString;
	/**
	 * When set, the response is parsed as XML through this handler; when null, the response is
	 * parsed as a JSON object.
	 */
	private LAPIContentHandler contentHandler;
	private ServerCallback callback;
	private String username;
	private String password;
	/**
	 * Encoded into the URL query string; postParams become a form body only for HttpPost requests.
	 */
	private List<NameValuePair> getParams = new ArrayList<NameValuePair>();
	private List<NameValuePair> postParams = new ArrayList<NameValuePair>();
	private List<NameValuePair> headers = new ArrayList<NameValuePair>();
	/**
	 * One instance per wrapper; each successful call overwrites its data.
	 */
	private ServerResponse serverResponse = new ServerResponse();
	/**
	 * Passed back unchanged to the callback so the receiver can tell which command finished.
	 */
	private int commandId;
	public ServerResponse getServerResponse() {
		return serverResponse;
	}
	public LAPIContentHandler getContentHandler() {
		return contentHandler;
	}
	public void setContentHandler(LAPIContentHandler contentHandler) {
		this.contentHandler = contentHandler;
	}
	public int getCommandId() {
		return commandId;
	}
	public void setCommandId(int commandId) {
		this.commandId = commandId;
	}
	public void setCallbackHandler(ServerCallback theCallbackHandler){
		this.callback = theCallbackHandler;
	}
	
	public Class getHttpMethod() {
		return httpMethod;
	}
	public void setHttpMethod(Class httpMethod) {
		this.httpMethod = httpMethod;
	}
	public void addGetParam(String name, String value) {
		getParams.add(new BasicNameValuePair(name,value));
	}
	public void addPostParam(String name, String value) {
		postParams.add(new BasicNameValuePair(name,value));
	}
	public void addHeader(String name, String value) {
		headers.add(new BasicNameValuePair(name,value));
	}
	public String getUrl() {
		return url;
	}
	public void setUrl(String url) {
		this.url = url;
	}
	
	public String getPostString() {
		return postString;
	}
	public void setPostString(String thePostString){
		this.postString = thePostString;
	}

	/**
	 * Every listed failure is reported to Crashlytics, then rethrown as a CommandException with a
	 * matching ErrorType. UnknownHostException and ClientProtocolException both end in
	 * IO_EXCEPTION.
	 */
	public void execute() throws CommandException{
		long t = System.currentTimeMillis();
		try {
			callHttpMethod();
		} catch (SAXException saxe) {
                        Crashlytics.logException(saxe);
			throw new CommandException(ErrorType.SAX_EXCEPTION);
        } catch (UnknownHostException uhe) {
			Crashlytics.logException(uhe);
			throw new CommandException(ErrorType.IO_EXCEPTION);
		} catch (IOException ioe) { 
            Crashlytics.logException(ioe);
			throw new CommandException(ErrorType.IO_EXCEPTION);
		} catch (ParserConfigurationException pce) {
                        Crashlytics.logException(pce);
			throw new CommandException(ErrorType.PARSER_CONFIGURATION_EXCEPTION);
		} catch (JSONException je){
                        Crashlytics.logException(je);
			throw new CommandException(ErrorType.JSON_EXCEPTION);
		}
	}
	
	/**
	 * Values are URL-encoded as UTF-8 and names are left as given; an empty list gives "".
	 * Example: [(q,"a b"),(n,"1")] yields "?q=a+b&n=1".
	 */
	public static String getCombinedParams(List<NameValuePair> params) throws UnsupportedEncodingException {
		String suffix = "";
		if(!params.isEmpty()) {
			suffix = suffix + "?";
			for(NameValuePair p : params) {
				String param = p.getName() + "=" + URLEncoder.encode(p.getValue(),"UTF-8");
				// After the leading "?" the length is 1, so the first parameter gets no "&" and
				// every later one does.
				if(suffix.length() > 1) {
					suffix = suffix + "&" + param;
				} else {
					suffix = suffix + param;
				}
			}
		}
		return suffix;
	}
	
	/**
	 * A fresh DefaultHttpClient is made per call and shut down in finally, so no connection state
	 * carries over between calls.
	 */
	private void callHttpMethod() throws SAXException, ParserConfigurationException, ClientProtocolException, IOException, JSONException{
		String getUrlSuffix =getCombinedParams(getParams);
	    String url = getUrl()+getUrlSuffix;
		HttpClient httpClient = new DefaultHttpClient();
		try {
		// Connect timeout is CONNECTION_TIMEOUT (15000 ms); the socket read timeout is 10000 ms.
		httpClient.getParams().setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT, CONNECTION_TIMEOUT);
		httpClient.getParams().setParameter(CoreConnectionPNames.SO_TIMEOUT, 10000);
		// create returns null when reflection fails, and that case is reported below as an
		// IOException.
		HttpRequestBase httpMethod = (HttpRequestBase)create(this.httpMethod,new Object[]{url});
		if (httpMethod == null) {
			throw new IOException("Could not create request for " + url);
		}
		for(NameValuePair h : headers){
			httpMethod.addHeader(h.getName(), h.getValue());
		}
		// Form parameters are ignored without error when the request is not an HttpPost.
		if(postParams.size() > 0) {
			if(httpMethod instanceof HttpPost) {
				((HttpPost)httpMethod).setEntity(new UrlEncodedFormEntity(postParams, HTTP.UTF_8));
			}
		}
		// A StringEntity set here replaces any form entity set just above.
		if(postString != null) {
			if(httpMethod instanceof HttpPost) {
				StringEntity stringEntity = new StringEntity(postString,HTTP.UTF_8);
				stringEntity.setContentType(HEADER_ACCEPT_VALUE);
				((HttpPost)httpMethod).setEntity(stringEntity);
			}
		}
		HttpResponse response = httpClient.execute(httpMethod);
		HttpEntity httpEntity = response.getEntity();
		// A response may have no entity; the stream is then null.
		InputStream is = httpEntity != null ? httpEntity.getContent() : null; 
		if(contentHandler != null) {
			                   javax.xml.parsers.SAXParserFactory spf;
                                           spf = javax.xml.parsers.SAXParserFactory.newInstance();
					   SAXParser saxParser = spf.newSAXParser();
					   XMLReader xmlReader = saxParser.getXMLReader();
					   try {
						   // Turns off external entity loading where the parser allows it; a
						   // parser that refuses leaves its default and parsing continues.
						   xmlReader.setFeature("http://xml.org/sax/features/external-general-entities", false);
						   xmlReader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
					   } catch (SAXException e) {
						   // the parser does not allow switching external entities off
					   }
					   xmlReader.setContentHandler(contentHandler); 
					   xmlReader.parse(new InputSource(is));
					   // The handler's result is read only after parse returns, so it reflects the
					   // whole document.
					   serverResponse.setData(contentHandler.getResult());
					   if(callback != null) {
						   callback.onComplete(this.commandId,serverResponse);
					   }
		} else {

			// With no entity, resultString stays null, so no data is stored and the callback is
			// not called.
			String resultString = null;
			if (httpEntity != null) { 

				resultString = convertStreamToString(is);
				is.close();
			}
			if (resultString != null) {
				// Throws JSONException if the text is not a JSON object, which execute maps to
				// JSON_EXCEPTION.
				JSONObject jsonResponse = new JSONObject(resultString);
				serverResponse.setData(jsonResponse);
				if(callback != null) {
					callback.onComplete(this.commandId,serverResponse);
				}
			}
		}
		} finally {
			// Closes the response stream and releases the connection on every path.
			httpClient.getConnectionManager().shutdown();
		}
	}
	

	/**
	 * Decodes with the platform default charset and appends "\n" after every line, the last one
	 * included. A read error is logged and the text read so far is returned. The stream is always
	 * closed.
	 */
	public static String convertStreamToString(InputStream is) {
		BufferedReader reader = new BufferedReader(new InputStreamReader(is));
		StringBuilder sb = new StringBuilder(256);
		String line;
		try {
			while ((line = reader.readLine()) != null) {
				sb.append(line).append("\n");
			}
		} catch (IOException e) {
                        e.printStackTrace();
                        Crashlytics.logException(e);
		} finally {
			try {
				is.close();
			} catch (IOException e) {
                                e.printStackTrace();
                                Crashlytics.logException(e);
			}
		}
		return sb.toString();
	}
	
	/**
	 * Looks up a public constructor taking one String and invokes it with theArgs. Any reflection
	 * failure is logged and null is returned instead of throwing.
	 */
	private Object create(Class theHttpMethodClass, Object[] theArgs){
		Class[] intArgsClass = new Class[] {String.class};
		Object result = null;
		try {
			result = theHttpMethodClass.getConstructor(intArgsClass).newInstance(theArgs);
		} catch (SecurityException e) {
            e.printStackTrace();
            Crashlytics.logException(e);
		} catch (NoSuchMethodException e) {
            e.printStackTrace();
            Crashlytics.logException(e);
		} catch (IllegalArgumentException e) {
            e.printStackTrace();
            Crashlytics.logException(e);
		} catch (InstantiationException e) {
            e.printStackTrace();
            Crashlytics.logException(e);
		} catch (IllegalAccessException e) {
            e.printStackTrace();
            Crashlytics.logException(e);
		} catch (InvocationTargetException e) {
            e.printStackTrace();
            Crashlytics.logException(e);
		}
		return result;
	}

}
