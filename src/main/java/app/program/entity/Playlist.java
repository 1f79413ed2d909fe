package app.program.entity;

/**
 * Row type for a playlist, sharing the ChannelBase fields.
 */
public class Playlist extends ChannelBase {
}
