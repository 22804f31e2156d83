/*
 * Singleton that runs single database changes off the calling thread. Each method wraps one
 * DataBaseHandler call in a new InternetConnector.AbsAsyncTask and starts it at once, so the
 * method returns before the change is made. No result or completion signal comes back, so callers
 * cannot rely on the change being visible as soon as the call returns.
 */
package cm.samlac.camerbroker.communication;

import cm.samlac.camerbroker.CamerBroker;
import cm.samlac.camerbroker.db.DataBaseHandler;
import cm.samlac.camerbroker.db.FeedEntry;

import java.io.IOException;

/**
 * Contains all the operations related to the database
 *
 */
public class AsyncDBTask {

	/**
	 * Created eagerly when the class loads; the private constructor keeps this the only instance.
	 */
	private static AsyncDBTask INSTANCE = new AsyncDBTask();

	private AsyncDBTask() {
	}

	public static AsyncDBTask getInstance() {
		return INSTANCE;
	}

	public void doCleanUp() {
		final InternetConnector.AbsAsyncTask<Void> aTask = new InternetConnector.AbsAsyncTask<Void>() {
			@Override
            protected Void doInBackground(Void... urls) {
				DataBaseHandler.getInstance().cleanUpFeed();
				return null;
            }
		};
		// The single null argument only fills the varargs; doInBackground ignores its parameters.
		aTask.execute((Void) null);
	}

	public void deleteFeed(final int id) {
		final InternetConnector.AbsAsyncTask<Void> aTask = new InternetConnector.AbsAsyncTask<Void>() {
			@Override
			protected Void doInBackground(Void... urls) {
				// The entry is looked up by id first because deleteFeed takes the entry itself.
				DataBaseHandler.getInstance().deleteFeed(DataBaseHandler.getInstance().getFeed(id));
				return null;
			}
		};
		aTask.execute((Void) null);
	}

	public void addIntoFavorite(final int id) {
		final InternetConnector.AbsAsyncTask<Void> aTask = new InternetConnector.AbsAsyncTask<Void>() {
			@Override
			protected Void doInBackground(Void... urls) {
				// Read, flag, write back: favoriting goes through the same addOrUpdateFeed call
				// that saveFeed and updateFeed use.
				FeedEntry f = DataBaseHandler.getInstance().getFeed(id);
				f.setFavorite(true);
				DataBaseHandler.getInstance().addOrUpdateFeed(f, true);
				return null;
			}
		};
		aTask.execute((Void) null);
	}

	/**
	 * Store a copy of the full content of the text into the bases
	 * 
	 * @param id
	 *            The news database id
	 */
	public void saveFeed(final int id) {
		final InternetConnector.AbsAsyncTask<Void> aTask = new InternetConnector.AbsAsyncTask<Void>() {
			@Override
			protected Void doInBackground(Void... urls) {
				FeedEntry f = DataBaseHandler.getInstance().getFeed(id);
				// A news the source screen lists may not be stored yet; its entry is in memory.
				if (f == null) {
					f = ((CamerBroker) CamerBroker.getAppContext()).getFeedFromMemory(id);
				}
				try {
					// The text is downloaded before the entry is touched, so on an IOException
					// nothing is written and the entry stays unsaved.
					String result = Communicator.getInstance().downloadContent(id);

					f.setSaved(true);
					f.setArticle(result);

					// The entry, whether read from the database or taken from memory, is written
					// with the article text and the saved flag set.
					DataBaseHandler.getInstance().addOrUpdateFeed(f, true);
				} catch (IOException e) {
					e.printStackTrace();
				}
				return null;
			}
		};
		aTask.execute((Void) null);

	}
	
	public void updateFeed(final FeedEntry mFeedEntry) {
		final InternetConnector.AbsAsyncTask<Void> aTask = new InternetConnector.AbsAsyncTask<Void>() {
			@Override
			protected Void doInBackground(Void... urls) {
				// The background task writes the state the entry has when it runs, since it holds
				// the same object the caller passed in.
				DataBaseHandler.getInstance().addOrUpdateFeed(mFeedEntry, true);
				return null;
			}
		};
		aTask.execute((Void) null);
	}

}
