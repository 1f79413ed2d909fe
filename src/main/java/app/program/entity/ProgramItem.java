/*
 * Wraps a single Program; ChannelWithPrograms holds a list of these.
 */
package app.program.entity;

public class ProgramItem {

    public Program program;
}
