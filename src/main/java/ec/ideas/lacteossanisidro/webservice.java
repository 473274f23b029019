/*
 * Thin HTTP client for the mobile web service whose base address is NAMESPACE. getURL issues a GET
 * with parameters appended as path segments. The sendURL overloads POST form-encoded fields to a
 * function path, and sendURLExterna posts to any full address. Each request reads the whole body
 * only on status 200: a different status returns an empty string, and any exception returns its
 * message in place of a body. toJSON and toJSONObject turn a body into JSON and yield null when it
 * does not parse.
 */
package ec.ideas.lacteossanisidro;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class webservice
{
    /**
     * Shared by every request method; each call replaces it with a new builder before reading.
     */
    private StringBuilder stringBuilder;
    // The address is a setting (system property wsmovil.url) so that runs and tests reach a local server.
    private static final String NAMESPACE = System.getProperty("wsmovil.url", "https://erp.servicio-movil.example/index.php/wsmovil/");

    public String getURL(String function, List<Item> parametros)
    {
        try
        {
            String extra = "";
            // Each parameter's Value is added as is, as one path segment; for example, values "5"
            // and "ABC" with function "clientes" give NAMESPACE + "clientes/5/ABC".
            for(Item p : parametros)
            {
                extra = extra.concat("/").concat(p.Value);
            }

            URL url = new URL(NAMESPACE + function + extra);
            HttpURLConnection con = (HttpURLConnection) url.openConnection();
            // getResponseCode sends the GET request; no timeouts are set here, unlike the POST
            // methods.
            int responseCode = con.getResponseCode();

            stringBuilder = new StringBuilder();
            if (responseCode == HttpURLConnection.HTTP_OK)
            {
                BufferedReader reader;
                // readLine drops line breaks, so a multi-line body comes back joined into one
                // line.
                reader = new BufferedReader(new InputStreamReader(new BufferedInputStream(con.getInputStream())));
                String line;
                while ((line = reader.readLine()) != null)
                {
                    stringBuilder.append(line);
                }
            }

            return stringBuilder.toString();
        }
        catch (Exception e)
        {
            // On any failure, such as a malformed address or no network, the message text is
            // returned as if it were the body.
            return e.getMessage();
        }
    }

    /**
     * Builds the path the same way as getURL, then sends the map as the form body.
     */
    public String sendURL(String function, List<Item> parametros, HashMap<String,String> postDataParams)
    {
        try
        {
            URL url;
            HttpURLConnection httpURLConnection;

            String extra = "";
            for(Item p : parametros)
            {
                extra = extra.concat("/").concat(p.Value);
            }

            url = new URL(NAMESPACE + function + extra);
            httpURLConnection = (HttpURLConnection) url.openConnection();
            // Both limits are 15 seconds; going past either throws, and the catch returns the
            // message.
            httpURLConnection.setReadTimeout(15000 /* milliseconds */);
            httpURLConnection.setConnectTimeout(15000 /* milliseconds */);

            httpURLConnection.setRequestMethod("POST");
            httpURLConnection.setDoInput(true);
            httpURLConnection.setDoOutput(true);
            // The body must be written after connect and before getResponseCode, which completes
            // the request.
            httpURLConnection.connect();

            OutputStream outputStream = httpURLConnection.getOutputStream();
            BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(outputStream, "UTF-8"));
            // The body is form-encoded UTF-8; for example, {a=1, b=x y} becomes "a=1&b=x+y", in
            // the HashMap's iteration order.
            writer.write(getPostDataString(postDataParams));
            writer.flush();
            writer.close();
            outputStream.close();

            int responseCode = httpURLConnection.getResponseCode();
            stringBuilder = new StringBuilder();
            if (responseCode == HttpURLConnection.HTTP_OK) {
                BufferedReader reader = new BufferedReader(new InputStreamReader(new BufferedInputStream(httpURLConnection.getInputStream())));
                String line;
                while ((line = reader.readLine()) != null) {
                    stringBuilder.append(line);
                }
            }
            return stringBuilder.toString();
        }
        catch (Exception e)
        {
            return e.getMessage();
        }
    }

    /**
     * Variant without path parameters: posts to NAMESPACE plus the function name only.
     */
    public String sendURL(String function, HashMap<String,String> postDataParams)
    {
        try
        {
            URL url;
            HttpURLConnection httpURLConnection;
            url = new URL(NAMESPACE + function);
            httpURLConnection = (HttpURLConnection) url.openConnection();
            httpURLConnection.setReadTimeout(15000 /* milliseconds */);
            httpURLConnection.setConnectTimeout(15000 /* milliseconds */);

            httpURLConnection.setRequestMethod("POST");
            httpURLConnection.setDoInput(true);
            httpURLConnection.setDoOutput(true);
            httpURLConnection.connect();

            OutputStream outputStream = httpURLConnection.getOutputStream();
            BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(outputStream, "UTF-8"));
            writer.write(getPostDataString(postDataParams));
            writer.flush();
            writer.close();
            outputStream.close();

            int responseCode = httpURLConnection.getResponseCode();
            stringBuilder = new StringBuilder();
            if (responseCode == HttpURLConnection.HTTP_OK) {
                BufferedReader reader = new BufferedReader(new InputStreamReader(new BufferedInputStream(httpURLConnection.getInputStream())));
                String line;
                while ((line = reader.readLine()) != null) {
                    stringBuilder.append(line);
                }
            }
            return stringBuilder.toString();
        }
        catch (Exception e)
        {
            return e.getMessage();
        }
    }

    /**
     * Posts an empty form to the base address itself.
     */
    public String sendURLExterna()
    {
        return sendURLExterna(NAMESPACE, new HashMap<String, String>());
    }
    /**
     * Takes a full address instead of a function name, so it can reach servers other than
     * NAMESPACE.
     */
    public String sendURLExterna(String ruta, HashMap<String,String> postDataParams)
    {
        try
        {
            URL url;
            HttpURLConnection httpURLConnection;
            url = new URL(ruta);
            httpURLConnection = (HttpURLConnection) url.openConnection();
            httpURLConnection.setReadTimeout(15000 /* milliseconds */);
            httpURLConnection.setConnectTimeout(15000 /* milliseconds */);

            httpURLConnection.setRequestMethod("POST");
            httpURLConnection.setDoInput(true);
            httpURLConnection.setDoOutput(true);
            httpURLConnection.connect();

            OutputStream outputStream = httpURLConnection.getOutputStream();
            BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(outputStream, "UTF-8"));
            writer.write(getPostDataString(postDataParams));
            writer.flush();
            writer.close();
            outputStream.close();

            int responseCode = httpURLConnection.getResponseCode();
            stringBuilder = new StringBuilder();
            if (responseCode == HttpURLConnection.HTTP_OK) {
                BufferedReader reader = new BufferedReader(new InputStreamReader(new BufferedInputStream(httpURLConnection.getInputStream())));
                String line;
                while ((line = reader.readLine()) != null) {
                    stringBuilder.append(line);
                }
            }
            return stringBuilder.toString();
        }
        catch (Exception e)
        {
            return e.getMessage();
        }
    }

    /**
     * Keys and values are encoded separately, and "&" goes only between pairs, so an empty map
     * gives an empty string; a null value makes URLEncoder.encode throw, and the calling method
     * returns that message.
     */
    private String getPostDataString(HashMap<String, String> params) throws UnsupportedEncodingException
    {
        StringBuilder result = new StringBuilder();
        boolean first = true;
        for(Map.Entry<String, String> entry : params.entrySet())
        {
            if (first)
                first = false;
            else
                result.append("&");

            result.append(URLEncoder.encode(entry.getKey(), "UTF-8"));
            result.append("=");
            result.append(URLEncoder.encode(entry.getValue(), "UTF-8"));
        }
        return result.toString();
    }


    /**
     * Expects the body to be a JSON array; any parse failure, including an error message or an
     * empty body, prints the stack trace and returns null.
     */
    public JSONArray toJSON(String jsonStr)
    {
        JSONArray arrayReturn = null;
        try
        {
            arrayReturn = new JSONArray(jsonStr);
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
        return arrayReturn;
    }

    /**
     * Same contract as toJSON, for a body that is a single JSON object.
     */
    public JSONObject toJSONObject(String jsonStr)
    {
        JSONObject arrayReturn = null;
        try
        {
            arrayReturn = new JSONObject(jsonStr);
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
        return arrayReturn;
    }


}
