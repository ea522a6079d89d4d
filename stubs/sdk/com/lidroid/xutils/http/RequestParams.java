// Stand-in for xUtils 2 RequestParams: query-string and form-body parameters, UTF-8 encoded.
package com.lidroid.xutils.http;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

/**
 * Only name-value text pairs are kept; the headers and file parameters of xUtils RequestParams are
 * not provided.
 */
public class RequestParams {

	private List<String[]> queryParams = new ArrayList<String[]>();
	private List<String[]> bodyParams = new ArrayList<String[]>();

	public void addQueryStringParameter(String name, String value) {
		queryParams.add(new String[] { name, value });
	}

	public void addBodyParameter(String name, String value) {
		bodyParams.add(new String[] { name, value });
	}

	public String toQueryString() {
		return encode(queryParams);
	}

	public String toBodyString() {
		return encode(bodyParams);
	}

	private static String encode(List<String[]> params) {
		StringBuilder sb = new StringBuilder();
		try {
			for (String[] p : params) {
				if (sb.length() > 0) {
					sb.append('&');
				}
				sb.append(URLEncoder.encode(p[0], "UTF-8")).append('=');
				sb.append(URLEncoder.encode(p[1] == null ? "" : p[1], "UTF-8"));
			}
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
		return sb.toString();
	}
}
