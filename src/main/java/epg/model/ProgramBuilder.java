package epg.model;

/**
 * Argument of Program's second constructor, which keeps nothing from it.
 */
public class ProgramBuilder {
}
