/*
 * Sends HTTP and HTTPS requests through HttpURLConnection and turns the replies into Response
 * objects. Headers set once with setHeaders are applied to every later request. Each send method
 * stores its connection in urlConnection so that getUrlConnection and getResponseHeaders can
 * inspect the last exchange. The send methods follow the same steps: open a connection by URL
 * scheme, apply headers, method and timeouts, write any body, read the success stream or fall back
 * to errorStream, then collapse the body with readResponseContents. Because there is one shared
 * instance, the headers and the last connection are shared by all callers.
 */
package com.fenmevex.sdk.managers;

import android.content.Context;
import android.net.Uri;
import android.webkit.URLUtil;

import com.fenmevex.sdk.apis.Response;
import com.fenmevex.sdk.utils.Logger;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.net.ssl.HttpsURLConnection;

/**
 * Communication manager class which handles GET/POST/PUT/DELETE Requests
 */
public class CommunicationManager
{

    /**
     * Created on the first getInstance call and shared by every caller after that.
     */
    private static CommunicationManager instance;

    /**
     * Connection of the most recent send that finished, replaced at the end of each send method; a
     * send that throws leaves the previous one in place.
     */
    private HttpURLConnection urlConnection = null;

    /**
     * Applied to every request until replaced, and null sends no extra headers. The map passed in
     * is stored as is, so later changes to it reach later requests.
     */
    private HashMap<String, String> headers;

    private CommunicationManager()
    {

    }

    /**
     * Returns CommunicationManager instance
     */
    public static CommunicationManager getInstance()
    {
        if (instance == null)
        {
            instance = new CommunicationManager();
        }
        return instance;
    }

    /**
     * Sets the headers for the request
     */
    public void setHeaders(HashMap<String, String> headers)
    {
        this.headers = headers;
    }

    /**
     * Returns the connection of the last request
     */
    public HttpURLConnection getUrlConnection()
    {
        return urlConnection;
    }

    /**
     * This method sends POST method HTTPS request
     * @param urlString url of the endpoint
     * @param body body content of the POST message
     * @return Response object containing status code, status message and response content
     */
    public Response sendPostRequest(String urlString, String body) throws Exception
    {
        InputStream in = null;
        URL url = new URL(urlString);
        HttpURLConnection urlConnection;
        if (URLUtil.isHttpUrl(urlString))
        {
            urlConnection = (HttpURLConnection) url.openConnection();
        } else
        {
            urlConnection = (HttpsURLConnection) url.openConnection();
        }
        //set headers
        if (headers != null)
        {
            // Headers are set before the method and body so they go out with the request;
            // setRequestProperty replaces an earlier value for the same name.
            for (Map.Entry<String, String> entry : headers.entrySet())
            {
                String headerKey = entry.getKey();
                String headerValue = entry.getValue();
                urlConnection.setRequestProperty(headerKey, headerValue);
            }
        }
        urlConnection.setRequestMethod("POST");
        urlConnection.setDoOutput(true);
        // Waits up to 2 minutes for response data and up to 30 seconds to connect.
        urlConnection.setReadTimeout(120000);
        urlConnection.setConnectTimeout(30000);

        // The body is encoded with the platform default charset; body must not be null here, since
        // write would throw.
        OutputStreamWriter wr = new OutputStreamWriter(urlConnection.getOutputStream());
        wr.write(body);
        wr.flush();

        // getResponseCode sends the request if it has not gone yet and waits for the status line,
        // so this log comes after the server has answered.
        Logger.getInstance().logInfo("Post request Status Code : " + urlConnection.getResponseCode());

        // getInputStream throws for error statuses, so in that case the error body is read
        // instead, or nothing when the error has no body. The same pattern is used in every send
        // method.
        try
        {
            in = new BufferedInputStream(urlConnection.getInputStream());
        } catch (Exception e)
        {
            in = errorStream(urlConnection);
        }

        Logger.getInstance().logInfo(urlString);
        // Only the body's length is logged, not its content; a null body counts as 0.
        Logger.getInstance().logInfo("Request body length: " + (body == null ? 0 : body.length()));

        // Line breaks in the body are dropped, as described at readResponseContents.
        String response = readResponseContents(in);

        // Length in characters after line breaks were removed.
        Logger.getInstance().logInfo("Response length: " + response.length());

        Response result = new Response();
        result.setResponse(response);
        // Once the response has been read, these return cached values rather than going to the
        // network again.
        result.setStatusCode(urlConnection.getResponseCode());
        result.setStatusMessage(urlConnection.getResponseMessage());

        HashMap<String, String> responseHeaders = new HashMap<>();

        // Only the first value of each header is kept. The status line, which HttpURLConnection
        // reports under a null key, is stored under null, which HashMap accepts.
        for (Map.Entry<String, List<String>> header : urlConnection.getHeaderFields().entrySet())
        {
            String key = header.getKey();
            List<String> values = header.getValue();
            String value = values.get(0);
            responseHeaders.put(key, value);
        }
        result.setResponseHeaders(responseHeaders);
        // Stored only after the exchange has finished, so getUrlConnection reports this request.
        this.urlConnection = urlConnection;
        return result;
    }

    /**
     * This method sends PUT method HTTPS request
     * @param urlString url of the endpoint
     * @param body body content of the PUT message
     * @return Response object containing status code, status message and response content
     */
    public Response sendPutRequest(String urlString, String body) throws Exception
    {
        // Follows the same steps as sendPostRequest; only the method and the read timeout differ.
        InputStream in = null;

        URL url = new URL(urlString);
        HttpURLConnection urlConnection;
        if (URLUtil.isHttpUrl(urlString))
        {
            urlConnection = (HttpURLConnection) url.openConnection();
        } else
        {
            urlConnection = (HttpsURLConnection) url.openConnection();
        }

        //set headers
        if (headers != null)
        {
            for (Map.Entry<String, String> entry : headers.entrySet())
            {
                String headerKey = entry.getKey();
                String headerValue = entry.getValue();
                urlConnection.setRequestProperty(headerKey, headerValue);
            }
        }
        urlConnection.setRequestMethod("PUT");
        urlConnection.setDoOutput(true);
        // A 3-minute read timeout, longer than the 2 minutes used for POST, GET and DELETE.
        urlConnection.setReadTimeout(180000);
        urlConnection.setConnectTimeout(30000);

        OutputStreamWriter wr = new OutputStreamWriter(urlConnection.getOutputStream());
        wr.write(body);
        wr.flush();

        try
        {
            in = new BufferedInputStream(urlConnection.getInputStream());
        } catch (Exception e)
        {
            in = errorStream(urlConnection);
        }

        // Unlike POST, the status is logged after the body stream has been chosen; getResponseCode
        // returns the same value either way.
        Logger.getInstance().logInfo("Put request Status Code : " + urlConnection.getResponseCode());

        Logger.getInstance().logInfo(urlString);
        Logger.getInstance().logInfo("Request body length: " + (body == null ? 0 : body.length()));

        String response = readResponseContents(in);

        Logger.getInstance().logInfo("Response length: " + response.length());

        Response result = new Response();
        result.setResponse(response);
        result.setStatusCode(urlConnection.getResponseCode());
        result.setStatusMessage(urlConnection.getResponseMessage());

        HashMap<String, String> responseHeaders = new HashMap<>();

        for (Map.Entry<String, List<String>> header : urlConnection.getHeaderFields().entrySet())
        {
            String key = header.getKey();
            List<String> values = header.getValue();
            String value = values.get(0);
            responseHeaders.put(key, value);
        }
        result.setResponseHeaders(responseHeaders);
        this.urlConnection = urlConnection;
        return result;
    }

    /**
     * This method sends GET method HTTPS request
     * @param urlString url of the endpoint
     * @return Response object containing status code, status message and response content
     */
    public Response sendGetRequest(String urlString) throws Exception
    {
        InputStream in = null;
        URL url = new URL(urlString);
        HttpURLConnection urlConnection;
        if (URLUtil.isHttpUrl(urlString))
        {
            urlConnection = (HttpURLConnection) url.openConnection();
        } else
        {
            urlConnection = (HttpsURLConnection) url.openConnection();
        }

        //set headers
        if (headers != null)
        {
            for (Map.Entry<String, String> entry : headers.entrySet())
            {
                String headerKey = entry.getKey();
                String headerValue = entry.getValue();
                urlConnection.setRequestProperty(headerKey, headerValue);
            }
        }
        // No request method is set, so HttpURLConnection uses its default, GET.
        urlConnection.setReadTimeout(120000);
        urlConnection.setConnectTimeout(30000);

        try
        {
            in = new BufferedInputStream(urlConnection.getInputStream());
        } catch (Exception e)
        {
            in = errorStream(urlConnection);
        }

        // The status is logged twice with different prefixes.
        Logger.getInstance().logInfo("Get request Status Code : " + urlConnection.getResponseCode());
        Logger.getInstance().logInfo("Status Code : " + urlConnection.getResponseCode());
        Logger.getInstance().logInfo(urlString);

        String response = readResponseContents(in);

        Logger.getInstance().logInfo("Response length: " + response.length());

        Response result = new Response();
        result.setResponse(response);
        result.setStatusCode(urlConnection.getResponseCode());
        result.setStatusMessage(urlConnection.getResponseMessage());

        HashMap<String, String> responseHeaders = new HashMap<>();

        for (Map.Entry<String, List<String>> header : urlConnection.getHeaderFields().entrySet())
        {
            String key = header.getKey();
            List<String> values = header.getValue();
            String value = values.get(0);
            responseHeaders.put(key, value);
        }
        result.setResponseHeaders(responseHeaders);
        this.urlConnection = urlConnection;
        return result;
    }

    /**
     * This method sends DELETE method HTTPS request
     * @param urlString url of the endpoint
     * @param body body content of the DELETE message, may be null
     * @return Response object containing status code, status message and response content
     */
    public Response sendDeleteRequest(String urlString, String body) throws Exception
    {
        InputStream in = null;
        URL url = new URL(urlString);
        HttpURLConnection urlConnection;
        if (URLUtil.isHttpUrl(urlString))
        {
            urlConnection = (HttpURLConnection) url.openConnection();
        } else
        {
            urlConnection = (HttpsURLConnection) url.openConnection();
        }
        //set headers
        if (headers != null)
        {
            for (Map.Entry<String, String> entry : headers.entrySet())
            {
                String headerKey = entry.getKey();
                String headerValue = entry.getValue();
                urlConnection.setRequestProperty(headerKey, headerValue);
            }
        }

        urlConnection.setRequestMethod("DELETE");
        urlConnection.setReadTimeout(120000);
        urlConnection.setConnectTimeout(30000);

        // Output is enabled only when there is a body, so a DELETE without a body sends no request
        // content.
        if (body != null)
        {
            urlConnection.setDoOutput(true);
            OutputStreamWriter wr = new OutputStreamWriter(urlConnection.getOutputStream());
            wr.write(body);
            wr.flush();
        }

        try
        {
            in = new BufferedInputStream(urlConnection.getInputStream());
        } catch (Exception e)
        {
            in = errorStream(urlConnection);
        }

        // Here getResponseCode is reached after getInputStream or getErrorStream has already sent
        // the request.
        Logger.getInstance().logInfo("Delete request Status Code : " + urlConnection.getResponseCode());
        Logger.getInstance().logInfo(urlString);

        String response = readResponseContents(in);

        Logger.getInstance().logInfo("Request body length: " + (body == null ? 0 : body.length()));
        Logger.getInstance().logInfo("Response length: " + response.length());

        Response result = new Response();
        result.setResponse(response);
        result.setStatusCode(urlConnection.getResponseCode());
        result.setStatusMessage(urlConnection.getResponseMessage());

        HashMap<String, String> responseHeaders = new HashMap<>();

        for (Map.Entry<String, List<String>> header : urlConnection.getHeaderFields().entrySet())
        {
            String key = header.getKey();
            List<String> values = header.getValue();
            String value = values.get(0);
            responseHeaders.put(key, value);
        }
        result.setResponseHeaders(responseHeaders);
        this.urlConnection = urlConnection;
        return result;
    }

     /**
     * This method sends GET method HTTPS request to download Image file
     * @param urlString url of the endpoint
     * @return InputStream of the response content
     */
    public InputStream sendImageRequest(String urlString) throws Exception
    {
        // Returns the stream without reading it, so the caller reads and closes it. For an error
        // status the returned stream holds the error body, or nothing, instead of image data.
        InputStream in = null;
        URL url = new URL(urlString);
        HttpURLConnection urlConnection;
        if (URLUtil.isHttpUrl(urlString))
        {
            urlConnection = (HttpURLConnection) url.openConnection();
        } else
        {
            urlConnection = (HttpsURLConnection) url.openConnection();
        }

        //set headers
        if (headers != null)
        {
            for (Map.Entry<String, String> entry : headers.entrySet())
            {
                String headerKey = entry.getKey();
                String headerValue = entry.getValue();
                urlConnection.setRequestProperty(headerKey, headerValue);
            }
        }
        urlConnection.setReadTimeout(120000);
        urlConnection.setConnectTimeout(30000);

        try
        {
            in = new BufferedInputStream(urlConnection.getInputStream());
        } catch (Exception e)
        {
            in = errorStream(urlConnection);
        }

        // The same two status lines as sendGetRequest.
        Logger.getInstance().logInfo("Get request Status Code : " + urlConnection.getResponseCode());
        Logger.getInstance().logInfo("Status Code : " + urlConnection.getResponseCode());
        Logger.getInstance().logInfo(urlString);

        // Logs the stream object's toString, not its content, so the image data stays unread for
        // the caller.
        Logger.getInstance().logInfo("Response: " + in.toString());

        // Stored so the caller can check the status of this download through getUrlConnection.
        this.urlConnection = urlConnection;
        return in;
    }

    /**
     * Sends the file at the uri's path as the body of a POST request; body is only logged
     */
    public String sendIImageUploadRequest(String urlString, String body,Uri uri, Context mContext) throws Exception
    {
        InputStream in = null;
        URL url = new URL(urlString);
        HttpURLConnection urlConnection;
        if (URLUtil.isHttpUrl(urlString))
        {
            urlConnection = (HttpURLConnection) url.openConnection();
        } else
        {
            urlConnection = (HttpsURLConnection) url.openConnection();
        }
        //set headers
        if (headers != null)
        {
            for (Map.Entry<String, String> entry : headers.entrySet())
            {
                String headerKey = entry.getKey();
                String headerValue = entry.getValue();
                urlConnection.setRequestProperty(headerKey, headerValue);
            }
        }
        urlConnection.setRequestMethod("POST");
        urlConnection.setDoOutput(true);
        urlConnection.setReadTimeout(180000);
        urlConnection.setConnectTimeout(30000);
        final int maxBufferSize = 32768;
        // The uri's path is opened directly as a local file.
        String sourceFileUri = uri.getPath();
        File sourceFile = new File(sourceFileUri);

        OutputStream wr = urlConnection.getOutputStream();

        FileInputStream fileInputStream = new FileInputStream(sourceFile);

        int bytesAvailable = fileInputStream.available();

        int bufferSize = Math.min(bytesAvailable, maxBufferSize);

        // The buffer is sized to the whole file, so a 5000-byte file normally goes out in one read
        // and write, and the next read returns -1 to end the loop.
        int sourceFileLength = (int) sourceFile.length();
        // at least one byte, so an empty file still reaches end of stream
        byte[] buffer = new byte[Math.max(sourceFileLength, 1)];
        int bytesRead;

        while ((bytesRead = fileInputStream.read(buffer)) != -1) {

            wr.write(buffer, 0, bytesRead);
        }

        wr.flush();
        fileInputStream.close();
        // The file has been written and flushed before this call, which completes the request and
        // waits for the status.
        Logger.getInstance().logInfo("Post request Status Code : " + urlConnection.getResponseCode());
        try
        {
            in = new BufferedInputStream(urlConnection.getInputStream());
        } catch (Exception e)
        {
            in = errorStream(urlConnection);
        }
        Logger.getInstance().logInfo(urlString);
        Logger.getInstance().logInfo("Request body length: " + (body == null ? 0 : body.length()));

        String response = readResponseContents(in);
        Logger.getInstance().logInfo("Response length: " + response.length());
        this.urlConnection = urlConnection;
        // Returns only the body text; the status and headers are available through
        // getUrlConnection.
        return response;

    }


    /**
     * The error body, or an empty stream when the error has none.
     */
    private InputStream errorStream(HttpURLConnection urlConnection)
    {
        // getErrorStream returns null when there is no error body to read.
        InputStream error = urlConnection.getErrorStream();
        return error != null ? new BufferedInputStream(error) : new ByteArrayInputStream(new byte[0]);
    }

    /**
     * Method to convert InputStream to string
     * @param is Response InputStream
     * @return String content of the response message
     */
    private String readResponseContents(InputStream is) throws Exception
    {
        StringBuilder total = new StringBuilder();

        // InputStreamReader decodes with the platform default charset.
        BufferedReader rd = new BufferedReader(new InputStreamReader(is));
        String line;

        // readLine strips line terminators, so a body with the two lines abc and def becomes
        // abcdef.
        while ((line = rd.readLine()) != null)
        {
            total.append(line);
        }

        return total.toString();
    }


    /**
     * Formats every header of the given connection as "name: first value" followed by a newline.
     * The status line's null key is printed as null, for example "null: HTTP/1.1 200 OK".
     */
    public String getResponseHeaders(HttpURLConnection urlConnection){
        String headerString="";

        for(Map.Entry<String,List<String>> entries : urlConnection.getHeaderFields().entrySet())
        {
            headerString = headerString + entries.getKey() + ": ";
            headerString = headerString + entries.getValue().get(0);
            headerString=headerString + "\n";
        }
        return headerString;

    }

}
