/*
 * Shows the music stream's volume as a progress bar. onActivityCreated finds the bar in the
 * inflated layout and obtains the AudioManager. Each onResume then sets the bar's maximum and
 * progress from the stream's current values, so the bar reflects the volume whenever the fragment
 * returns to the screen.
 */
package app.player;

import android.content.Context;
import android.media.AudioManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import androidx.fragment.app.Fragment;

import com.veldavex.mkctv.R;

import java.util.Objects;

public class VolumeFragment extends Fragment {

    public AudioManager audioManager;
    public ProgressBar volumeBar;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        final View rowView = getView();
        // Without a view both fields stay null, and onResume then does nothing.
        if (rowView == null) {
            return;
        }
        volumeBar = rowView.findViewById(R.id.volume_bar);
        audioManager = (AudioManager) Objects.requireNonNull(getActivity()).getSystemService(Context.AUDIO_SERVICE);
    }

    public VolumeFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(
            LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_volume_control, container, false);
    }

    @Override
    public void onResume() {
        super.onResume();
        if (volumeBar != null) {
            if (audioManager != null) {
                // The maximum is set before the progress, so a volume above the old maximum is not
                // capped. Any failure leaves the bar unchanged.
                try {
                    volumeBar.setMax(audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC));
                    volumeBar.setProgress(audioManager.getStreamVolume(AudioManager.STREAM_MUSIC));
                } catch (Throwable e) {
                }
            }
        }
    }
}
