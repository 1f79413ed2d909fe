/*
 * Supplies one shared XmlTvParser listener that overrides nothing; saveGuide passes it when
 * parsing.
 */
package app.epg.guide;

import com.veldavex.mkctv.model.internal.epg.XmlTvParser;

public final class NoOpParseListener implements XmlTvParser.ParseListener {
	public static final NoOpParseListener INSTANCE = new NoOpParseListener();
	/**
	 * Private, so INSTANCE stays the only instance.
	 */
	private NoOpParseListener() {}
}
