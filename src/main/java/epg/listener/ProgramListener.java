package epg.listener;

import epg.listener.model.ChannelEntry;

public interface ProgramListener{
    void onProgramChanged(ChannelEntry mergedChannel);
}
