package app.epg.guide;

import android.content.Context;
import android.text.TextUtils;

import app.channel.dao.ChannelDao;
import app.channel.dao.EpgQueryDao;
import app.channel.dao.ProgramDaoImpl;
import app.collect.buffer.ItemBuffer;
import app.program.entity.ChannelShift;
import app.program.entity.ProgramTemp;

import app.util.AppHelpers;

import com.veldavex.mkctv.model.internal.epg.XmlTvParser;
import com.veldavex.mkctv.model.io.models.database.AppDatabase;
import com.google.common.io.ByteStreams;

import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Serializable;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.zip.GZIPInputStream;

/**
 * Guide Cache Downloader class which downloads and saves guide file to a file.
 */
public class GuideCacheLoader {
	/**
	 * Slows parsing down when set.
	 */
	public static final AtomicBoolean throttleEnabled = new AtomicBoolean(false);
	/**
	 * Offset in millis added to every parsed program.
	 */
	public long offsetMillis = 0;

	/**
	 * Number of parsed program entries.
	 */
	public int programCount = 0;

	/**
	 * Set once a program entry has been accepted.
	 */
	public boolean hasPrograms = false;

	/**
	 * Progress listener.
	 */
	public ProgressListener listener;

	/**
	 * Set once this load has replaced the stored guide, so later sources of the same load add to it.
	 */
	public boolean oldGuideDeleted = false;

	/**
	 * Delete the stored cache signature.
	 *
	 * @param context Application context.
	 */
	public static void clearSignature(Context context) {
		try {
			context.deleteFile("guide_cache_sig");
		} catch (Exception ignored) {}
	}

	/**
	 * Check if is gzipped
	 *
	 * @param response      Http response.
	 * @param url           Requested url.
	 * @return true if is gzipped.
	 */
	public final boolean isGzipped(Response response, String url) {
		// Each missing header becomes an empty string so the contains checks below never see null.
		String contentType = response.header("Content-Type");
		if (contentType == null) {
			contentType = "";
		}
		String contentEncoding = response.header("Content-Encoding");
		if (contentEncoding == null) {
			contentEncoding = "";
		}
		String contentDisposition = response.header("Content-Disposition");
		if (contentDisposition == null) {
			contentDisposition = "";
		}
		// Any one signal is enough: a "gzip" mention in type, encoding or disposition, or a url
		// ending in ".gz".
		return contentType.contains("gzip") || contentEncoding.contains("gzip") || contentDisposition.contains("gzip") || url.endsWith(".gz");
	}

	/**
	 * Pairs urls[i] with userAgents[i]; a url whose request cannot be built is dropped silently,
	 * so the result can be shorter than the input.
	 */
	public final Request[] buildRequests(String[] urls, String[] userAgents) {
		ArrayList<Request> requests = new ArrayList<>();
		// Checked before building so a mismatch fails at once instead of pairing headers with the
		// wrong url.
		if (userAgents.length != urls.length) {
			throw new IllegalArgumentException("Each url must have a user agent");
		}
		for (int i = 0; i < urls.length; i++) {
			try {
				Request.Builder builder = new Request.Builder();
				builder.url(urls[i]);
				String userAgent = userAgents[i];
				builder.addHeader("User-Agent", userAgent);
				builder.addHeader("Accept-Encoding", "gzip");
				Request request = builder.build();
				requests.add(request);
			} catch (Throwable ignored) { }
		}
		return requests.toArray(new Request[0]);
	}

	public final CacheSnapshot fetchIfChanged(Request[] requests, AppDatabase db,
		Context context, CacheSnapshot snapshot) {
		// Create client.
		OkHttpClient client = AppHelpers.sharedClient();

		// Flag which determine if parse mode is new
		// or same thing than before.
		boolean newMode = snapshot == null;

		// Build the signature from the urls and their user agents.
		StringBuilder builder = new StringBuilder();
		for (Request request : requests) {
			// The signature covers every url and its user agent in request order, so reordering
			// sources changes it and forces a full reparse.
			builder.append(request.url().toString());
			if (request.header("User-Agent") != null) {
				builder.append(request.header("User-Agent"));
			}
		}
		String signature = builder.toString();
		try {
			// If the digest fails, the raw concatenated string stays as the signature, which still
			// compares consistently.
			MessageDigest digest = MessageDigest.getInstance("MD5");
			digest.reset();
			digest.update(signature.getBytes());
			byte[] hash = digest.digest();
			// BigInteger drops leading zero nibbles, so the hex string can be shorter than 32
			// characters; it is only compared for equality.
			signature = new BigInteger(1, hash).toString(16);
		} catch (Exception ignored) { }

		// If the previously loaded snapshot hash
		// is the same we requested now, then is same thing,
		// do not force a new parse.
		if (snapshot == null || !Objects.equals(signature, snapshot.signature)) {
			// A changed source list discards all stored lengths, so every source is downloaded
			// again.
			snapshot = new CacheSnapshot(signature, new HashMap<>());
		}

		// Ensure hashmap is instantiated.
		if (snapshot.lengths == null) {
			snapshot.lengths = new HashMap<>();
		}

		// Instantiate new snapshot to fill with
		// results of this parse.
		CacheSnapshot newSnapshot = new CacheSnapshot(signature, new HashMap<>());

		// Failed requests that added no programs.
		int failed = 0;

		// Iterate each request to perform.
		for (Request request : requests) {
			// Program count before the request, compared after a failure.
			int count = this.programCount;

			// Fetch url.
			try {
				Call call = client.newCall(request);
				try (Response response = call.execute()) {
					// Get length.
					ResponseBody body = response.body();
					Objects.requireNonNull(body, "The body response is null");
					long length = body.contentLength();

					// Record the length in the new snapshot.
					newSnapshot.lengths.put(request.url().toString(), length);

					// Compare with the length of the previous snapshot.
					Long oldLength = snapshot.lengths.get(request.url().toString());
					// A length of -1 means the server gave no length, so an equal -1 can never
					// prove the source unchanged and it is always downloaded.
					if (newMode || oldLength == null || (oldLength != length || length == -1)) {
						// Once an earlier source was skipped as unchanged, a later change restarts
						// with a null snapshot so every source is reloaded together.
						if (newSnapshot.fresh) {
							// stop loading and try again (recursion).
							return fetchIfChanged(requests, db, context, null);
						}

						// Open a gzip stream when the response is compressed.
						if (isGzipped(response, request.url().toString())) {
							// Each source replaces the guide file; programs are moved into the
							// main table per source in saveGuide.
							saveGuide(new GZIPInputStream(body.byteStream()), db, context);
						} else {
							saveGuide(body.byteStream(), db, context);
						}
						body.close();
					} else {
						// Set fresh flag to true. This source has not changed
						// since the last parse, so it is not downloaded.
						newSnapshot.fresh = true;
					}
				}
			} catch (Throwable e) {
				// Count the failure when no programs were added.
				if (this.programCount - count == 0) {
					// A failure after some programs were parsed is not counted, since saveGuide
					// keeps partial results.
					++failed;
				}
			}
		}

		// Store the number of failed requests.
		newSnapshot.unchangedCount = failed;

		// Return the new snapshot.
		return newSnapshot;
	}

	/**
	 * Save guide from parameters.
	 *
	 * @param stream  Stream to parse.
	 * @param db      Database to use to save records.
	 * @param context Application context.
	 * @throws XmlTvParser.XmlTvParseException if cannot parse.
	 * @throws IOException      if cannot perform I/O operation.
	 */
	public final void saveGuide(InputStream stream, AppDatabase db, Context context)
		throws XmlTvParser.XmlTvParseException, IOException {
		// Fails fast before the existing guide file is deleted.
		Objects.requireNonNull(stream, "The stream cannot be null");

		// Stays -1 when the old file cannot be measured, so any copied length differs and parsing
		// runs.
		long fileSize = -1;
		try {
			fileSize = context.getFileStreamPath("guide_file").length();
		} catch (Throwable e) {

		}

		try {
			context.deleteFile("guide_file");
		} catch (Exception ignored) { }

		long totalCopied = 0L;
		try (OutputStream os = context.openFileOutput("guide_file", Context.MODE_PRIVATE)) {
			totalCopied = ByteStreams.copy(stream, os);
			stream.close();
		}

		InputStream inputStream = null;
		// A copy with the same byte count as the previous file is taken as unchanged and not
		// parsed; for example 52,000 bytes copied over a 52,000-byte file returns early.
		if (totalCopied != fileSize) {
			inputStream = new BufferedInputStream(context.openFileInput("guide_file"));
		}

		if (inputStream == null) {
			return;
		}

		// Daos used to store the programs.
		final ChannelDao channelDao = db.getChannelDao();
		final EpgQueryDao guideDao = db.getProgramDao();

		// True when no programs are stored yet, or when this load already replaced the old guide.
		boolean mustRefresh = guideDao.size() == 0 || oldGuideDeleted;
		oldGuideDeleted = true;

		// Start with an empty temporary table.
		guideDao.clearTemp();

		// Programs that ended more than twelve hours ago are skipped.
		long currentDate = (new Date().getTime()) - (12 * 60 * 60 * 1000);

		// Initialize Item buffer to store programs.
		ItemBuffer<ProgramTemp> itemBuffer = new ItemBuffer<>(1000);

		// Runs every time the buffer is flushed.
		// Runs once per 1000 programs and once more for the remainder, loading shifts only for the
		// channels in that batch.
		itemBuffer.onFlush = (items) -> {
			// Create set to store names.
			final HashSet<String> tvgIds = new HashSet<>();

			// Collect the channel ids of this batch.
			for (ProgramTemp program : items) {
				tvgIds.add(program.channelTvgId);
			}

			// Load the time shift of each channel.
			List<ChannelShift> shiftTable = channelDao.findTvgShiftsByTvgIds(tvgIds.toArray(new String[0]));
			HashMap<String, Float> shifts = new HashMap<>();
			for (ChannelShift shift : shiftTable) {
				shifts.put(shift.tvgId, shift.shift);
			}

			// Clear data
			shiftTable.clear();

			// Perform operation on each item.
			Iterator<ProgramTemp> iterator = items.iterator();
			while (iterator.hasNext()) {
				ProgramTemp program = iterator.next();

				// Add or subtract offset
				program.start = program.start + offsetMillis;
				program.end += offsetMillis;

				// Check if has a shifting time to adjust.
				Float shift = shifts.get(program.channelTvgId);
				if (shift != null) {
					// Shift is given in hours.
					long diff = TimeUnit.MINUTES.toMillis(Math.round(shift * 60f));
					program.start = program.start + diff;
					program.end += diff;
				}
			}

			// Update the user interface.
			if (this.listener != null) {
				this.listener.onProgress(this.programCount + 1);
			}

			// Insert into the database.
			ProgramDaoImpl programDao = (ProgramDaoImpl) guideDao;
			// The begin and end transaction calls frame the batch insert so a failed insert leaves
			// no partial batch.
			programDao.database.assertNotSuspendingTransaction();
			programDao.database.beginTransaction();
			try {
				programDao.__insertionAdapterOfProgramTemp.insert(items);
				programDao.database.setTransactionSuccessful();
			} finally {
				programDao.database.endTransaction();
			}

			// Move the batch right away when no programs were stored.
			if (mustRefresh) {
				// The temp table is emptied after each copy so the next batch is not copied twice.
				guideDao.copyFromTemp();
				guideDao.clearTemp();
			}
		};

		// Start parsing programs from document (xml).
		hasPrograms = false;
		try {
			XmlTvParser.parse(inputStream, NoOpParseListener.INSTANCE,
				(entry) -> {
					// Programs that ended before the cutoff are dropped and not counted.
					if (entry.stop <= currentDate) {
						return;
					}

					hasPrograms = true;

					// Build the program item.
					ProgramTemp program = new ProgramTemp();
					program.category = TextUtils.join(",", entry.categories != null ? entry.categories : new String[0]);
					program.title = entry.title != null ? entry.title : "";
					// Channel ids are lower-cased so they line up with the lower-cased ids that
					// channels can receive on import.
					program.channelTvgId = entry.channel != null ? entry.channel.toLowerCase() : "";
					program.description = entry.description != null ? entry.description : "";
					program.icon = entry.icon != null ? entry.icon : "";
					program.start = entry.start;
					program.end = entry.stop;

					// Add program to buffer.
					itemBuffer.items.add(program);
					if (itemBuffer.items.size() >= itemBuffer.capacity) {
						itemBuffer.flush();
					}

					// Add parsed program count.
					++this.programCount;

					// Yield briefly when throttling is enabled.
					if (throttleEnabled.get()) {
						try {
							Thread.sleep(5);
						} catch (Exception ignored) {}
					}
				});
		} catch (Throwable e) {
			// A parse error is swallowed once at least one program was accepted, keeping the
			// partial guide.
			if (!hasPrograms) {
				inputStream.close();
				throw e;
			}
		}

		// Ensure to flush items.
		itemBuffer.flush();

		// Run the delete statement, then copy the parsed programs.
		if (!mustRefresh) {
			ProgramDaoImpl programDao = (ProgramDaoImpl) guideDao;
			programDao.database.assertNotSuspendingTransaction();
			androidx.sqlite.db.SupportSQLiteStatement statement = programDao.deleteProgramStatement.acquire();
			programDao.database.beginTransaction();
			try {
				statement.executeUpdateDelete();
				programDao.database.setTransactionSuccessful();
			} catch (Throwable e) {
				// On failure the transaction is ended, the statement released and the guide file
				// closed before rethrowing.
				programDao.database.endTransaction();
				programDao.deleteProgramStatement.release(statement);
				inputStream.close();
				throw e;
			}
			programDao.database.endTransaction();
			programDao.deleteProgramStatement.release(statement);
			guideDao.copyFromTemp();
		}

		// Close stream.
		inputStream.close();
		// Leaves the temp table empty for the next run whichever path was taken.
		guideDao.clearTemp();
	}

	/**
	 * Listener for progress notifications.
	 */
	public interface ProgressListener {
		/**
		 * Notify to the user interface.
		 *
		 * @param currentPrograms Current programs count.
		 */
		void onProgress(int currentPrograms);
	}

	/**
	 * Snapshot of the cache.
	 */
	public static class CacheSnapshot implements Serializable {
		/**
		 * Hash of all urls and user agents; lengths are only reused while it matches.
		 */
		public final String signature;
		/**
		 * Response length per url, -1 when the server reported none.
		 */
		public HashMap<String, Long> lengths;
		/**
		 * Requests that failed without adding any program.
		 */
		public int unchangedCount;
		/**
		 * Set when at least one source was skipped as unchanged.
		 */
		public boolean fresh = false;

		public CacheSnapshot(String signature, HashMap<String, Long> lengths) {
			this.signature = signature;
			this.lengths = lengths;
		}
	}

	/**
	 * Counts of a guide load: the requests made and those that failed.
	 */
	public static class LoadCounts {
		/**
		 * Plain pair of ints; nothing here checks that failed is at most total.
		 */
		public final int total;
		public final int failed;
		public LoadCounts(int total, int failed) {
			this.total = total;
			this.failed = failed;
		}
	}
}
