/*
 * Loads the feed entries of one source from the server as a JSON array in the background. Each
 * element becomes both a SingleRow for display and a cleaned FeedEntry. The entries are collected
 * in a map keyed by id and handed to the application object before the rows are returned. Every
 * start of the loader forces a fresh request, and a failed request yields null rather than an
 * empty list.
 */
package cm.samlac.camerbroker.communication;

import android.content.Context;
import android.net.Uri;
import android.support.v4.content.AsyncTaskLoader;

import cm.samlac.camerbroker.CamerBroker;
import cm.samlac.camerbroker.R;
import cm.samlac.camerbroker.StatePref;
import cm.samlac.camerbroker.adapter.SingleRow;
import cm.samlac.camerbroker.db.FeedEntry;
import cm.samlac.camerbroker.utils.StringUtils;
import cm.samlac.camerbroker.utils.Tools;
import cm.samlac.news.dto.FeedEntryDTO;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonSyntaxException;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public class FeedItemLoader extends AsyncTaskLoader<List<SingleRow>> {
	/** Tag for logging */
	private final static String TAG = "FeedItemLoader";
	private InternetConnector iConnector = new InternetConnector();
	private final String mSource;
	/**
	 * Read once when the loader is built, so a later change of host does not affect a loader that
	 * already exists.
	 */
	private String HOST_URL = Communicator.getInstance().getHost();
	private Gson mGson = new GsonBuilder().create();
	public FeedItemLoader(Context context, String source) {
		super(context);
		this.mSource = source;
		
		
	}

	@Override
	public List<SingleRow> loadInBackground() {
		JSONArray jArray = null;
		try {
			// The source name is percent-encoded (a space as %20) so it can sit in the URL; 0 is
			// the third format argument.
			String feedType_filter = CamerBroker.getAppContext().getString(R.string.url_feed_bysource, StatePref.getInstance().getUserId(), Uri.encode(mSource),0);

			jArray = iConnector.doGetJsonArray(HOST_URL + feedType_filter);

		} catch (IOException e) {

			e.printStackTrace();
		}
		
		// jArray is still null when the request threw an IOException or the server sent an empty
		// body, and in both cases the method returns null.
		if(jArray != null){
			List<SingleRow> rows = new ArrayList<SingleRow>();
			HashMap<Integer, FeedEntry> mapFeeds = new HashMap<Integer, FeedEntry>();
			FeedEntry singleEntry;
			Date nowDate=new Date();
			
			// isNull is also true for an index past the end, which is what ends the loop. A JSON
			// null in the middle stops it just as early, so the entries after it are dropped.
			for (int i =0; !jArray.isNull(i); i++) {
				try {
					// Each element is turned back into text and parsed by Gson. An element that
					// fails to parse is logged and skipped, and the loop goes on with the next
					// one.
					FeedEntryDTO f= mGson.fromJson(jArray.get(i).toString(),FeedEntryDTO.class);

					rows.add(new SingleRow(f.getId(), StringUtils.decodeHTMLEntities(f.getTitle()), f.getShortDescription(),f.getSourceName(), Tools.doRemainTime(f.getPubDate()), f.getImageUrl(), false, false));
					singleEntry= Tools.doCleanFeed(f,nowDate);
					mapFeeds.put(f.getId(), singleEntry);
				} catch (JsonSyntaxException e) {
					
					e.printStackTrace();
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			((CamerBroker)CamerBroker.getAppContext()).setMemoryFeeds(mapFeeds);
			return rows;	
		}
		return null;
	}

	@Override
	protected void onStartLoading() {
		super.onStartLoading();

		// Forcing a load on every start means no earlier result is reused.
		forceLoad();
	}

	@Override
	protected void onStopLoading() {
		// Attempt to cancel the current load task if possible.
		cancelLoad();

	}

}
