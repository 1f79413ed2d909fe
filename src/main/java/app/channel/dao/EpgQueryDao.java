/*
 * Declares, without bodies, Program lookups by id and date, a count, and clearing and copying of a
 * temp store.
 */
package app.channel.dao;

import app.program.entity.Program;

import java.util.List;

public abstract class EpgQueryDao {
    public abstract Program findEntry(String id, long date);

    public abstract List<Program> findEntries(String id, long date);

    public abstract void clearTemp();

    public abstract int size();

    public abstract void copyFromTemp();
}
