/*
 * Collects request parameters in insertion order and renders them as a URL; toHex turns digest
 * bytes into uppercase hexadecimal for the checksum parameter.
 */
package app.sound;

import app.util.StringUtil;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.LinkedHashMap;
import java.util.Map;

public class UrlBuilder {
  public int method;
  public String baseUrl;

  public final LinkedHashMap<String, String> params;

  public UrlBuilder(int method, String baseUrl) {
    this.params = new LinkedHashMap<>();
    this.method = method;
    this.baseUrl = baseUrl;
  }

  /**
   * Each byte becomes two digits, high nibble first: 0xAB is 171, 171/16 = 10 gives A and 171%16 =
   * 11 gives B, so the result is "AB".
   */
  public static String toHex(byte[] data) {
    char[] hex = {'0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'A', 'B', 'C', 'D', 'E', 'F'};

    String res = "";

    for (int i = 0; i < data.length; i++) {
      int v1 = (data[i] & 0xFF) / 16;
      int v2 = (data[i] & 0xFF) % 16;
      res = StringUtil.newBuilder(res).append(hex[v1]).append(hex[v2]).toString();
    }

    return res;
  }

  /**
   * Only method 0 adds parameters: protocol=1 then base_id=x gives baseUrl?protocol=1&base_id=x,
   * with keys and values URL-encoded as UTF-8, and with no parameters the URL still ends in "?".
   * Any other method returns baseUrl unchanged.
   */
  public String buildUrl() {
    String result = this.baseUrl;

    // Method 0 appends the parameters as a query string
    if (this.method == 0) {
      StringBuilder urlBuilder = StringUtil.concatToBuilder(result, "?");
      StringBuilder paramBuilder = new StringBuilder();
      boolean first = true;
      for (Map.Entry<String, String> entry : params.entrySet()) {
        try {
          if (first) {
            first = false;
          } else {
            paramBuilder.append("&");
          }
          paramBuilder.append(URLEncoder.encode(entry.getKey(), "UTF-8"));
          paramBuilder.append("=");
          paramBuilder.append(URLEncoder.encode(entry.getValue(), "UTF-8"));
        } catch (UnsupportedEncodingException e) {
          e.printStackTrace();
          throw new Error("Unsupported Encoding Exception", e);
        }
      }
      result = urlBuilder.append(paramBuilder.toString()).toString();
    }
    return result;
  }

  @Override
  public String toString() {
    return buildUrl();
  }
}
