package epg.listener;

public interface ProgramMarker {
}
