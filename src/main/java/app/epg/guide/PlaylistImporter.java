package app.epg.guide;

import app.program.entity.ChannelBase;
import app.program.entity.ChannelTemp;
import app.collect.buffer.ItemBuffer;
import app.channel.dao.ChannelDao;
import epg.listener.model.ChannelEntry;

import okhttp3.Request;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Objects;

/**
 * Turns playlist entries into numbered channels; the first stored batch empties the import table
 * (temp_channel) that the channels are then copied from.
 */
public class PlaylistImporter {

	public final ChannelDao channelDao;
	public final PlaylistDownloader downloader;

	public Listener listener;

	/**
	 * Set by the service while it imports, with the stage it is at.
	 */
	public boolean importing;
	public int stage;

	public PlaylistImporter(PlaylistDownloader downloader, ChannelDao channelDao) {
		Objects.requireNonNull(downloader, "Downloader cannot be null");
		Objects.requireNonNull(channelDao, "ChannelDao cannot be null");

		// Initialize fields.
		this.channelDao = channelDao;
		this.downloader = downloader;
	}

	/**
	 * Channel numbers start at 1 and rise by one for each entry added.
	 */
	public int channelIndex = 1;

	/**
	 * Stores one batch in temp_channel. Only the first call on this importer clears the table, so
	 * later batches add to it. An empty first batch still clears it.
	 */
	public void storeChannels(ArrayList<ChannelBase> channels) {
		// Insert the channels into the database
		if (firstBatch) {
			channelDao.clearTempChannels();
			firstBatch = false;
		}
		channelDao.insertTempChannels((List) channels);
	}

	/**
	 * Becomes false after the first store. Clearing the table again needs a new importer or this
	 * set back to true.
	 */
	public boolean firstBatch = true;

	/**
	 * Builds a temp row numbered channelIndex and buffers it, so the third entry added gets number
	 * 3. Entry fields are copied as they are, except tvgId and the display name.
	 */
	public void addChannel(ItemBuffer<ChannelBase> channels, ChannelEntry entry) {
		ChannelBase channel = new ChannelTemp();
		channel.number = channelIndex;
		channel.uri = entry.url;
		channel.playlistId = entry.sourceIndex;
		channel.tvgShift = entry.tvgShift;
		channel.logo = entry.logo;
		channel.group = entry.group;
		// A missing or empty tvg id falls back to the lower-cased name, or an empty string when
		// the name is also missing.
		channel.tvgId = entry.tvgId == null || "".equals(entry.tvgId) ? (entry.name != null ? entry.name : "").toLowerCase() : entry.tvgId.toLowerCase();
			channel.userAgent = entry.userAgent;
			channel.referrer = entry.referrer;
			channel.catchup = entry.catchup;
			// A missing name gives an empty display name, never null.
			channel.displayName = entry.name != null ? entry.name : "";
			channel.duration = entry.duration;
			channel.catchupSource = entry.catchupSource;
			channel.catchupDays = entry.catchupDays;
			channels.items.add(channel);
			// Flushes at capacity; the caller must flush once more for the last partial batch.
			if (channels.items.size() >= channels.capacity) {
				channels.flush();
			}

			// Advance the channel number.
			++channelIndex;
	}

	/**
	 * Channel execution listener allows updating the user interface and
	 * also to inform to the completion.
	 */
	public interface Listener {
		/**
		 * Notify at every chunk of channels installed to the storage.
		 *
		 * @param batch    Current batch id executed.
		 * @param channels Channels installed.
		 * @param total    Size of channels to install.
		 */
		void onProgress(int batch, int channels, int total);

		/**
		 * Executed when installer has completed its assignment.
		 *
		 * @param errors Map of errors on this execution.
		 */
		void onComplete(HashMap<Request, Throwable> errors);
	}
}
