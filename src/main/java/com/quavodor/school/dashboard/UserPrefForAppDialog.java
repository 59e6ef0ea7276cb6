/*
 * Shows a title-less dialog with a transparent background that offers two board choices.
 * onCreateView inflates the layout and looks up both buttons before setClickListeners wires them,
 * so the listeners never see unset fields. Choosing other boards opens the installed app for a
 * fixed package, or that package's store listing when no launch intent exists, and then closes the
 * dialog. The other button only closes it.
 */
package com.quavodor.school.dashboard;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;

import androidx.fragment.app.DialogFragment;

import com.quavodor.school.R;

public class UserPrefForAppDialog extends DialogFragment {

    private Button btnOtherBoards;
    private Button btnMaharashtraBoard;

    public static UserPrefForAppDialog newInstance() {
        return new UserPrefForAppDialog();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // The dialog already exists when onCreateView runs, so its window can be changed here. The
        // title bar is removed and the default frame made transparent, so only the inflated
        // layout's own background shows.
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        getDialog().getWindow().setBackgroundDrawable(
                new ColorDrawable(Color.TRANSPARENT));
        View view = inflater.inflate(R.layout.take_user_pref_to_show_data, container,
                false);

        btnOtherBoards = view.findViewById(R.id.btnOtherBoards);
        btnMaharashtraBoard = view.findViewById(R.id.btnMaharashtraBoard);


        setClickListeners();
        return view;
    }

    private void setClickListeners(){

        btnOtherBoards.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                openQuavodorApp(getActivity(), "com.quavodor.school");
                dismiss();
            }
        });

        btnMaharashtraBoard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Closes the dialog without starting anything, which leaves the user in the
                // current app.
                dismiss();

            }
        });

    }


    public void openQuavodorApp(Context context, String packageName) {
        Intent i = context.getPackageManager().getLaunchIntentForPackage(packageName);
        if (i == null) {
            i = new Intent("android.intent.action.VIEW");
            i.setData(Uri.parse("market://details?id=" + packageName));
        }

        // FLAG_ACTIVITY_NEW_TASK lets startActivity succeed even when the given context is not an
        // Activity.
        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(i);
    }


    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onStop() {
        super.onStop();
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
    }

}
