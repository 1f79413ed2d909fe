/*
 * Adds nothing to ProgramBase; ProgramDaoImpl writes these rows to temp_program.
 */
package app.program.entity;

public class ProgramTemp extends ProgramBase {
}
