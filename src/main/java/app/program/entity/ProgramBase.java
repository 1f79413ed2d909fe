package app.program.entity;

/**
 * The columns of a programme row, shared by program (Program) and temp_program (ProgramTemp).
 * start and end are epoch milliseconds.
 */
public class ProgramBase {
    public int id;
    public String channelTvgId;
    public String title;
    public String description;
    public long start;
    /**
     * An instant in epoch milliseconds like start, so end - start is the length in milliseconds.
     */
    public long end;
    public String category;
    public String icon;
}
