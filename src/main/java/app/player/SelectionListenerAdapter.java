package app.player;

import com.veldavex.mkctv.presentation.view.custom.LeanbackRecyclerView;

import io.reactivex.ObservableEmitter;

/**
 * A {@link LeanbackRecyclerView.OnItemSelectedListener} that passes each selected position
 * to the wrapped {@link ObservableEmitter}.
 */
public final class SelectionListenerAdapter implements LeanbackRecyclerView.OnItemSelectedListener {

    private final ObservableEmitter<Integer> target;

    /**
     * @param target The wrapped target.
     */
    public SelectionListenerAdapter(ObservableEmitter<Integer> target) {
        this.target = target;
    }

    @Override
    public final void onItemSelected(int position) {
        target.onNext(position);
    }
}
