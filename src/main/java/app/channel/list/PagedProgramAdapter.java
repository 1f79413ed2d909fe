package app.channel.list;

import b.m.u.f0;
import b.m.u.n0;
import b.s.a_2;
import b.u.c.c_2;
import b.u.c.l;
import b.u.c.s;

/**
 * Sends differ updates to the f0 base class, whose methods are named a, b and c.
 */
public class PagedProgramAdapter extends f0 {
    public final s listUpdateCallback = new s() {
        @Override
        public void a(final int pos, final int count) {
            a.c(pos, count);
        }

        @Override
        public void b(final int pos, final int count) {
            // Unlike the other callbacks, this one ignores pos and count and calls b() on the
            // adapter.
            PagedProgramAdapter.this.b();
        }

        @Override
        public void c(final int pos, final int count) {
            a.b(pos, count);
        }

        @Override
        public void a(final int pos, final int count, final Object payload) {
            a.a(pos, count);
        }
    };

    @SuppressWarnings("unchecked")
    public PagedProgramAdapter(final l.d_2 diffCallback, final n0 layoutPresenter) {
        super(layoutPresenter);
        differ = new a_2<>(listUpdateCallback, new c_2.a_2(diffCallback)
        .a());
        // An empty listener is registered, so snapshot changes lead to no extra work.
        listener = (previousSnapshot, currentSnapshot) -> {
        };
        differ.d.add(listener);
    }

    /**
     * Declared after the constructor but assigned in it; being final, it is set exactly once.
     */
    public final a_2 differ;

    public final a_2.b_2<Object> listener;
}
