package app.player;

import com.veldavex.mkctv.presentation.view.custom.LeanbackRecyclerView;

import e.a.j.e.a.b_2;

/**
 * A {@link LeanbackRecyclerView.OnItemSelectedListener} that passes each selected position
 * to the wrapped {@link e.a.c_2}.
 */
public final class SelectionListenerAdapter implements LeanbackRecyclerView.OnItemSelectedListener {

    private final e.a.c_2 target;

    /**
     * @param target The wrapped target.
     */
    public SelectionListenerAdapter(e.a.c_2 target) {
        this.target = target;
    }

    @Override
    public final void onItemSelected(int position) {
        // Boxed before the call because the target is cast to b_2.a_2 and receives an Integer; any
        // other target type fails with ClassCastException.
        Integer t = position;
        ((b_2.a_2) target).a(t);
    }
}
