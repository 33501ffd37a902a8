/*
 * Base for one HTTP call to the service: each subclass supplies the path from getOperationService,
 * the verb from getMethod, an optional request body from getCustomObject and headers from
 * getCustomHeaders, then turns the body text into T with getResponseObject. A caller checks
 * ensureResponseOk before parsing, and runs decode on bodies when gzip was requested. The result
 * listener and class token are only stored here, for the caller to read back. Subclasses parse
 * through the shared gson, whose Integer adapter lets boolean JSON values fill int model fields.
 */
package com.briredor.api.netops;

import com.android.volley.ParseError;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;
import com.ls.model.Model;
import com.briredor.api.https.util.BrireDorResultListener;
import com.briredor.api.webmodels.BrireDorWebException;
import com.briredor.model.profile.ProfileProxy;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.zip.GZIPInputStream;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;

public abstract class NetworkOperation<T> {

    protected NetworkOperation() {
    }

    public abstract String getOperationService();

    /**
     * The map is built once and cached in headersMap, so this instance keeps the auth header it
     * saw on the first call. Asking for gzip means the body may need decode before parsing.
     */
    public HashMap<String, String> getCustomHeaders() {
        if (headersMap == null) {
            ProfileProxy proxy = (ProfileProxy) Model.instance().getProxy("profile.proxy");
            headersMap = new HashMap<String, String>();
            headersMap.put("Authorization", proxy.getAuthHeader());
            headersMap.put("Accept-Encoding", "gzip");
        }
        return headersMap;
    }

    /**
     * Null means the request carries no body; subclasses return a JSON string or a multipart
     * entity instead.
     */
    public Object getCustomObject() throws BrireDorWebException {
        return null;
    }

    public String getMethod() {
        return "GET";
    }

    /**
     * Any 2xx status counts as success: 204 passes, while 304 fails.
     */
    public boolean ensureResponseOk(HttpResponse response) {
        int statusCode = response.getStatusLine().getStatusCode();
        return statusCode >= 200 && statusCode < 300;
    }

    private BrireDorResultListener<T> resultListener;
    private Class<T> clazz;

    public abstract T getResponseObject(String response) throws BrireDorWebException;

    public BrireDorResultListener<T> getResultListener() {
        return resultListener;
    }

    public void setResultListener(BrireDorResultListener<T> resultListener) {
        this.resultListener = resultListener;
    }

    public Class<T> getClazz() {
        return clazz;
    }

    public void setClazz(Class<T> clazz) {
        this.clazz = clazz;
    }

    protected HttpEntity entity;
    protected HashMap<String, String> headersMap;

    // Reads booleans (also as strings) and numbers into an Integer: true -> 1, false/null -> 0
    private static final TypeAdapter<Integer> intAsBoolAdapter = new TypeAdapter<Integer>() {
        // Writes the stored number, so a field read from true is written back as 1, not true.
        @Override
        public void write(JsonWriter out, Integer value) throws IOException {
            if (value == null) {
                out.nullValue();
            }
            else {
                out.value(value);
            }
        }
        @Override
        public Integer read(JsonReader in) throws IOException {
            // Peeking picks the branch by token type without consuming it. A NUMBER goes through
            // nextInt, which throws for a value like 1.5.
            final JsonToken peek = in.peek();
            switch (peek) {
                case BOOLEAN:
                    return in.nextBoolean() ? 1 : 0;
                case NULL:
                    in.nextNull();
                    return 0;
                case NUMBER:
                    return in.nextInt();
                case STRING:
                    // Boolean.parseBoolean gives 1 only for "true" in any letter case, so "1" or
                    // "yes" become 0.
                    return Boolean.parseBoolean(in.nextString()) ? 1 : 0;
                default:
                    // Arrays, objects and any other token type end parsing with an exception.
                    throw new IllegalStateException("Expected BOOLEAN or NUMBER but was " + peek);
            }
        }
    };

    /**
     * Registered for both Integer and int, so primitive int fields also go through the adapter.
     */
    protected Gson gson = new GsonBuilder().registerTypeAdapter(Integer.class, intAsBoolAdapter).registerTypeAdapter(Integer.TYPE, intAsBoolAdapter).create();

    /**
     * Unzips the whole array and joins its lines with no separator, so line breaks in the body are
     * removed. Bytes that are not gzip data, or a read failure, raise ParseError. The reader uses
     * the platform default charset.
     */
    public String decode(byte[] data) throws ParseError {
        String str = "";
        GZIPInputStream gStream = null;

        try {
            gStream = new GZIPInputStream(new ByteArrayInputStream(data));
            InputStreamReader reader = new InputStreamReader(gStream);
            BufferedReader in = new BufferedReader(reader);
            String read;
            while ((read = in.readLine()) != null) {
                str += read;
            }

            reader.close();
            in.close();
            gStream.close();
        } catch (IOException e) {
            throw new ParseError();
        } finally {
            // This second close covers the case where an exception came before the explicit closes
            // above.
            if (gStream != null) {
                try {
                    gStream.close();
                } catch (IOException ignored) {
                }
            }
        }

        return str;
    }

}
