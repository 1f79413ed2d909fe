package app.program.entity;

/**
 * Staging row for temp_channel, sharing the ChannelBase fields.
 */
public class ChannelTemp extends ChannelBase {
}
