/*
 * Backs an expandable list of three privacy groups, each expanded into the same three audiences.
 * The current pick of each group is read from the "profile_privacy" preferences and shown twice:
 * as the group's subtitle and as the checked child. A tap on a child calls save, which checks the
 * network, records the pending group and audience, and sends the change through UserManager. The
 * answer comes back to onAPIResponse, which writes the pick to preferences and redraws the list
 * only on success. Every outcome ends in a toast.
 */
package com.quavodor.school.modules.user.controller;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.CheckedTextView;
import android.widget.TextView;
import android.widget.Toast;

import com.quavodor.school.application.model.data.AppData;
import com.quavodor.school.application.model.listener.OnAPIResponseListener;
import com.quavodor.school.modules.user.model.manager.UserManager;
import com.quavodor.school.modules.user.model.parser.UserParser;
import com.quavodor.school.utils.NetworkUtils;

import org.json.JSONException;

/**
 * Privacy groups (who may see the profile, the activities, and send friend requests), each with
 * the audiences to pick from. A tap on an audience saves it on the server, then on the device.
 */
public class ProfilePrivacySettingsAdapter extends BaseExpandableListAdapter implements OnAPIResponseListener {

    /**
     * Preferences file holding one int per group: the index into AUDIENCES of that group's chosen
     * audience.
     */
    private static final String PREFS = "profile_privacy";
    private static final String[] GROUPS = {"Who can see my profile", "Who can see my activities",
            "Who can send me friend requests"};
    /**
     * Preference keys, also used in the server field names, in GROUPS order, so KEYS[i] belongs to
     * GROUPS[i].
     */
    private static final String[] KEYS = {"privacy_profile", "privacy_activities", "privacy_friend_requests"};
    /**
     * Order matters: the stored choice is an index into this array, and its lowercased,
     * underscored text is what the server receives.
     */
    private static final String[] AUDIENCES = {"Everyone", "Friends", "Only me"};

    private final Context context;
    private final SharedPreferences preferences;
    /**
     * Group and audience of the request in flight; onAPIResponse reads them to know which
     * preference to write and with what value.
     */
    private int pendingGroup;
    private int pendingAudience;

    public ProfilePrivacySettingsAdapter(Context context) {
        this.context = context;
        this.preferences = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    /**
     * Stored audience index for a group; it is 0, "Everyone", until a save for that group has
     * succeeded.
     */
    private int choice(int group) {
        return preferences.getInt(KEYS[group], 0);
    }

    @Override
    public int getGroupCount() {
        return GROUPS.length;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        return AUDIENCES.length;
    }

    @Override
    public Object getGroup(int groupPosition) {
        return GROUPS[groupPosition];
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return AUDIENCES[childPosition];
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        // Ids are plain positions, which stay stable because the three arrays never change.
        return true;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        // Reuses the recycled row when one is given; the subtitle shows the group's saved
        // audience, not a pending one.
        View row = convertView != null ? convertView
                : LayoutInflater.from(context).inflate(android.R.layout.simple_expandable_list_item_2, parent, false);
        ((TextView) row.findViewById(android.R.id.text1)).setText(GROUPS[groupPosition]);
        ((TextView) row.findViewById(android.R.id.text2)).setText(AUDIENCES[choice(groupPosition)]);
        return row;
    }

    @Override
    public View getChildView(final int groupPosition, final int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        CheckedTextView row = (CheckedTextView) (convertView != null ? convertView
                : LayoutInflater.from(context).inflate(android.R.layout.simple_list_item_single_choice, parent, false));
        row.setText(AUDIENCES[childPosition]);
        // Exactly one child per group is checked: the one matching the stored index.
        row.setChecked(choice(groupPosition) == childPosition);
        // The listener is set again on every bind, so a recycled row always saves for the group
        // and child it now shows.
        row.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                save(groupPosition, childPosition);
            }
        });
        return row;
    }

    private void save(final int group, final int audience) {
        // An offline tap changes nothing: no request is sent and the pending fields keep their old
        // values.
        if (!NetworkUtils.isConnected(context)) {
            Toast.makeText(context, "No Internet Access! Please check your network settings and try again.", Toast.LENGTH_SHORT).show();
            return;
        }
        pendingGroup = group;
        pendingAudience = audience;
        // For group 2 and audience 2 this builds key
        // "data[profile_settings][privacy_friend_requests]" and value "only_me"; "Everyone"
        // becomes "everyone".
        String key = "data[profile_settings][" + KEYS[group] + "]";
        String value = AUDIENCES[audience].toLowerCase().replace(' ', '_');
        new UserManager(new UserParser(key, value), new OnAPIResponseListener() {
            @Override
            public void onAPIResponse(AppData appData, String tag) {
                // The pending fields are set again from this request's own arguments. If a newer
                // tap started another request meanwhile, this answer still stores the group and
                // audience it was sent for.
                pendingGroup = group;
                pendingAudience = audience;
                ProfilePrivacySettingsAdapter.this.onAPIResponse(appData, tag);
            }

            @Override
            public void onInternalServerError(String message, String tag) {
                ProfilePrivacySettingsAdapter.this.onInternalServerError(message, tag);
            }

            @Override
            public void onAPIParsingException(JSONException e, String tag) {
                ProfilePrivacySettingsAdapter.this.onAPIParsingException(e, tag);
            }
        }).UpadateProfile("UPDATE_PRIVACY_SETTINGS", key, value);
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    @Override
    public void onAPIResponse(AppData appData, String tag) {
        // The choice is kept on the device only once the server has accepted it.
        if (appData != null && appData.isSucceeded()) {
            preferences.edit().putInt(KEYS[pendingGroup], pendingAudience).apply();
            // Redraws the group subtitles and the checks from the newly stored value.
            notifyDataSetChanged();
        }
        // On failure the toast prefers the server's own error message; a null response gets the
        // generic text.
        Toast.makeText(context, appData != null && appData.isSucceeded() ? "Privacy settings saved"
                : appData != null ? appData.getErrorMessage() : "Privacy settings not saved", Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onInternalServerError(String message, String tag) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onAPIParsingException(JSONException e, String tag) {
        Toast.makeText(context, "Privacy settings not saved", Toast.LENGTH_SHORT).show();
    }
}
