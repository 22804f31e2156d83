/*
 * Wires an article's favorite and share menu items to one FeedEntry. configureOnItemSelect runs
 * while the menu is built: it shows both items, picks the favorite icon from the entry's state and
 * attaches a text share intent built from the entry. handleMenu runs when an item is tapped: it
 * marks a not-yet-favorite entry as favorite, stores it and swaps the icon. Both activities pass
 * the same entry they hold to both methods.
 */
package cm.samlac.camerbroker;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.ShareCompat;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.widget.ShareActionProvider;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.Toast;

import cm.samlac.camerbroker.db.DataBaseHandler;
import cm.samlac.camerbroker.db.FeedEntry;

public class ActivityHelper {

	/**
	 * Returns true for the share item without acting, since its intent was attached in
	 * configureOnItemSelect. Returns true for the favorite item only when the entry was not a
	 * favorite yet; tapping an existing favorite returns false and changes nothing. Any other item
	 * returns false.
	 */
	public static boolean handleMenu(FeedEntry cFeedEntry, MenuItem item,
			Context context) {
		boolean handled = false;
		if (item.getItemId() == R.id.menu_item_favorite) {
			if (!cFeedEntry.isFavorite()) {
				// The caller loaded the entry before DetailFragment marked it read; keep that mark.
				cFeedEntry.setReaded(true);
				cFeedEntry.setFavorite(true);
				// The entry is written with both flags set before the icon changes, so the stored
				// row matches what the menu shows.
				DataBaseHandler.getInstance().addOrUpdateFeed(cFeedEntry, true);
				item.setIcon(context.getResources().getDrawable(
						R.drawable.ic_action_favorite_tori));
				Toast.makeText(context,
						context.getString(R.string.like), Toast.LENGTH_SHORT)
						.show();
				handled = true;
			}
		} else if (item.getItemId() == R.id.menu_item_share) {
			handled = true;
		}
		return handled;
	}

	/**
	 * The context is cast to Activity for ShareCompat, so callers must pass their activity and not
	 * the application context.
	 */
	public static void configureOnItemSelect(Menu menu, FeedEntry cFeedEntry,
			Context context) {
		MenuItem itemFavorite = menu.findItem(R.id.menu_item_favorite);
		itemFavorite.setVisible(true);

		if (cFeedEntry.isFavorite()) {
			itemFavorite.setIcon(context.getResources().getDrawable(
					R.drawable.ic_action_favorite_tori));
		} else {
			itemFavorite.setIcon(context.getResources().getDrawable(
					R.drawable.ic_action_favorite));
		}
		MenuItem itemShare = menu.findItem(R.id.menu_item_share);
		itemShare.setVisible(true);
		// Share text is "via ", the hash-tag string, a line break and the article URL; the entry's
		// title becomes the subject.
		String toShare = "via " + context.getString(R.string.hash_tag)
				+ " \n" + cFeedEntry.getUrl();

		Intent shareIntent = ShareCompat.IntentBuilder
				.from((Activity) context).setType("text/plain")
				.setText(toShare).setSubject(cFeedEntry.getTitle()).getIntent();

		ShareActionProvider mShareActionProvider = (ShareActionProvider) MenuItemCompat
				.getActionProvider(itemShare);
		// With no action provider on the item, no share intent is attached.
		if (mShareActionProvider != null) {
			mShareActionProvider.setShareIntent(shareIntent);
		}
	}
}
