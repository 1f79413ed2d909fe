/*
 * Channel adds no members to ChannelBase; GroupChannelsDataSource fills its fields.
 */
package app.program.entity;

public class Channel extends ChannelBase {}
