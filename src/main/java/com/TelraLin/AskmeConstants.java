package com.TelraLin;

import android.util.Patterns;

import com.TelraLin.common.util.ApiUrls;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * The older screens' addresses, messages and shared counters. Every address is built on the
 * askme.api.url setting (ApiUrls.BASE_URL).
 */
public final class AskmeConstants {

	// Listings: + "askme/" + "city/<city>/" + "q/<query>?" + parameters.
	public static final String askme_baserl = ApiUrls.BASE_URL + "old/";
	// Free ads of a search: + "city/<city>/" + "q/<query>?" + parameters.
	public static final String freeads_baserl = ApiUrls.BASE_URL + "old/freeads/";
	// All free ads of a city: + "<city>" + "&parameters".
	public static final String viewall_freeads_baserl = ApiUrls.BASE_URL + "old/freeads/all?city=";
	// Deals; callers append "&what=...&city=...".
	public static final String deals_baserl = ApiUrls.BASE_URL + "old/deals?format=json";
	public static final String askme_detail_url = ApiUrls.BASE_URL + "old/askme/listing/";
	public static final String freead_details_url = ApiUrls.BASE_URL + "old/freeads/detail/";
	public static final String img_baserl = ApiUrls.BASE_URL + "old/images/";
	public static final String freead_img_baserl = ApiUrls.BASE_URL + "old/images/freeads/";
	public static final String getvoucher_url = ApiUrls.BASE_URL + "old/deals/voucher?dealid=";
	public static final String voucher_expiry_url = ApiUrls.BASE_URL + "old/deals/voucher/expire?voucherid=";
	// Callers append the voucher code, then "&city=...".
	public static final String voucher_deal_post_url = ApiUrls.BASE_URL + "old/deals/save?code=";
	// Callers append the mobile number, then "&smsBody=...".
	public static final String send_sms_url = ApiUrls.BASE_URL + "old/sms/send?mobile=";
	public static final String email_notification = ApiUrls.BASE_URL + "old/deals/email";
	// Localities: + "<city>/locality/<typed>"; cities: + "city/<typed>".
	public static final String location_baseurl = ApiUrls.BASE_URL + "old/location/";

	public static final String networkErrorMessage = "Please check your internet connection and try again.";

	public static final String EVENT_NAME_RESULT_LIST = "Results List Load Time";
	public static final String EVENT_NAME_RESULT_DETAIL = "Result Detail Load Time";

	public static int mp_appOpenCount;
	public static int mp_search_query_count;
	public static int screen_height;
	public static int screen_width;
	public static long GA_results_list_load_time_start;
	public static long GA_results_list_load_time_end;
	public static long GA_results_detail_load_time_start;
	public static long GA_results_detail_load_time_end;

	private AskmeConstants() {
	}

	/** A URL-safe slug: only letters, digits, spaces and dashes are kept, spaces become dashes. */
	public static String removeSpecialChars(String str) {
		return str.replaceAll("[^a-zA-Z0-9\\s-]", "").trim().replaceAll("\\s+", "-").toLowerCase();
	}

	public static boolean validateEmailID(String email) {
		return Patterns.EMAIL_ADDRESS.matcher(email).matches();
	}

	/** Blocking GET; the body as text. Call off the main thread. */
	public static String getJSONFeedFromServer(String url) throws IOException {
		return downloadUrl(url);
	}

	/** Blocking GET; the body as text. Call off the main thread. */
	public static String downloadUrl(String url) throws IOException {
		HttpURLConnection connection = (HttpURLConnection) new URL(RequestManager.rewrite(url)).openConnection();
		try {
			connection.setConnectTimeout(15000);
			connection.setReadTimeout(15000);
			InputStream in = connection.getInputStream();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			int read;
			while ((read = in.read(buffer)) != -1) {
				out.write(buffer, 0, read);
			}
			in.close();
			return out.toString("UTF-8");
		} finally {
			connection.disconnect();
		}
	}
}
