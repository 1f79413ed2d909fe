package epg.listener;

import epg.listener.data.MergedChannel;

public interface ProgramListener{
    void onProgramChanged(MergedChannel mergedChannel);
}
