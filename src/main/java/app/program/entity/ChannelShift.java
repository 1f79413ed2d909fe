/*
 * Plain holder pairing a tvgId string with a float shift.
 */
package app.program.entity;

public class ChannelShift {
    public String tvgId;
    public float shift;
}
