package app.menu;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import b.m.o.c_2;
import b.m.u.o;
import b.m.u.p;

import com.veldavex.mkctv.R;
import com.veldavex.mkctv.presentation.view.activity.PlaybackActivity;
import com.google.android.exoplayer2.util.Util;

import java.util.List;

/**
 * Guided-step screen shown after activation; its single action opens playback and closes the
 * hosting activity.
 */
public class ActivationFragment extends c_2 {

    /**
     * Id of the only action; c(p) compares the clicked action's id against it, so the two must
     * stay equal.
     */
    private static final int CODE_SUCCESS = 0;

    @Override
    public o.a_2 a(Bundle savedInstanceState) {
        // The drawable is loaded and discarded, so removing this call changes no visible output.
        getActivity().getResources().getDrawable(
                R.drawable.ic_view_grid);
        String title = "Activation Successful!";
        // Left empty because onCreateView replaces the description text with HTML.
        String description = "";
        return new o.a_2(title, description, null, null);
    }

    @Override
    public void a(List<p> actions, Bundle savedInstanceState) {
        Context context = getContext();
        p.b_2 builder = new p.a_2(context);
        builder.a = CODE_SUCCESS;
        builder.b = "Continue";
        builder.d = "";
        // Each builder field is copied onto the new action one by one, so a field set on the
        // builder but left out here never reaches the action.
        p action = new p();
        action.a(builder.a);
        action.c = builder.b;
        action.b(builder.c);
        action.d = builder.d;
        action.a(builder.e);
        action.a(builder.g);
        action.h = builder.i;
        action.i = builder.j;
        action.j = builder.k;
        action.m = builder.f;
        action.k = builder.l;
        action.l = builder.m;
        action.e = builder.h;
        action.n = builder.n;
        action.o = builder.o;
        actions.add(action);

    }

    @Override
    public void c(p action) {
        // Any other action id is ignored and the screen stays open.
        if (action.a == CODE_SUCCESS) {
            Intent intent = new Intent(getContext(), PlaybackActivity.class);
            startActivity(intent);

            // finishAfterTransition exists from Lollipop onward; older devices fall back to a
            // plain finish.
            if (Util.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                getActivity().finishAfterTransition();
            } else {
                getActivity().finish();
            }

        }

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getArguments();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        TextView descriptionLabel = view.findViewById(R.id.guidance_description);

        // The flags overload of Html.fromHtml exists from API 24; older versions use the
        // single-argument form.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            descriptionLabel.setText(Html.fromHtml("Your code is now active. <br><br><br> <big><font face='sans-serif-light'> Code: <font color='#0c96eb'><b>" + "1234567891" + "</b></font><br><br>Expire Date: <font color='#eeeeee'>2012/12/12</font></font></big>", Html.FROM_HTML_MODE_LEGACY), TextView.BufferType.SPANNABLE);
        } else {
            descriptionLabel.setText(Html.fromHtml("Your code is now active. <br><br><br> <big><font face='sans-serif-light'> Code: <font color='#0c96eb'><b>" + "1234567891" + "</b></font><br><br>Expire Date: <font color='#eeeeee'>2012/12/12</font></font></big>"), TextView.BufferType.SPANNABLE);
        }

        return view;
    }
}
