/*
 * Shows a list of Settings rows in a RecyclerView and acts on each row by its type, compared
 * case-insensitively with string resources. Rows of the setting type hide their switch and, when
 * the name or the row layout is tapped, open another screen chosen by the row's name. Rows of the
 * Notifications type bind their switch to a stored preference chosen by row position, and write
 * the new state back when toggled. Rows of the Language type check the switch whose position
 * matches the stored language code and, when toggled, store that code and tell the listener. The
 * position-to-preference order in bind and in the switch listener must match the order of rows in
 * the list the caller supplies.
 */
package com.fendato.whoreact.adapter;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.fendato.whoreact.AppController;
import com.fendato.whoreact.R;
import com.fendato.whoreact.activity.BlockUsersActivity;
import com.fendato.whoreact.activity.ChangePassword;
import com.fendato.whoreact.activity.SettingActivity;
import com.fendato.whoreact.activity.WebBrowserViewActivity;
import com.fendato.whoreact.model.Settings;

import java.util.List;

public class SettingAdapter extends RecyclerView.Adapter<SettingAdapter.MyViewHolder> {
    /**
     * Rows in display order; adapter positions index it directly and also pick the preference each
     * switch maps to, so the order must stay the same between binds.
     */
    private List<Settings> mSetting;
    /**
     * Used for the resource lookups that classify rows and as the context that starts other
     * screens.
     */
    private Activity activity;
    /**
     * Reached only after a Language row's switch changes; Notifications toggles and row taps never
     * call it.
     */
    private SettingAdapter.SettingAdapterListener listener;

    /**
     * position is the adapter position of the changed row and type is that row's type string.
     */
    public interface SettingAdapterListener {
        void OnSwitchChange(int position, String type);
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {
        public TextView textViewName;
        public Switch swithOption;
        public RelativeLayout relativeLayout;
        public MyViewHolder(View view) {
            super(view);

            // Views are looked up once per holder and reused each time the holder is bound to
            // another row.
            textViewName = view.findViewById(R.id.textViewSetting);
            swithOption = view.findViewById(R.id.switch1);
            relativeLayout = view.findViewById(R.id.RelativeLayout1);

        }
    }

    public SettingAdapter(Activity activity, List<Settings> apps, SettingAdapter.SettingAdapterListener listener) {
        this.activity = activity;
        this.mSetting = apps;
        this.listener = listener;
    }
    @Override
    public int getItemCount() {
        return mSetting.size();
    }

    @Override
    public SettingAdapter.MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // create a new view
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.setting_item, parent, false);

        return new SettingAdapter.MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(SettingAdapter.MyViewHolder holder, final int position) {
        final Settings oSet = mSetting.get(position);
        holder.textViewName.setText(oSet.getName());
        // A recycled holder still carries the listener bound to its old position; without this,
        // setChecked below would store the new row's state under the old position's preference.
        holder.swithOption.setOnCheckedChangeListener(null);
        if(oSet.getType().equalsIgnoreCase(activity.getResources().getString(R.string.setting))){
            // Rows of the setting type act only on taps, which RowClick handles.
            holder.swithOption.setVisibility(View.GONE);
        }else if(oSet.getType().equalsIgnoreCase(activity.getResources().getString(R.string.Notifications))){
            holder.swithOption.setVisibility(View.VISIBLE);
            // Positions 0 to 7 each map to one notification preference; a Notifications row at
            // position 8 or more keeps whatever checked state the recycled switch already had.
            if (position == 0) {
                holder.swithOption.setChecked(AppController.getInstance().getPrefManager().getNotificationThanks());
            }else if(position == 1){
                holder.swithOption.setChecked(AppController.getInstance().getPrefManager().getNotificationNoThanks());
            }else if(position == 2){
                holder.swithOption.setChecked(AppController.getInstance().getPrefManager().getNotificationComments());
            }else if(position == 3){
                holder.swithOption.setChecked(AppController.getInstance().getPrefManager().getNotificationShares());
            }else if(position == 4){
                holder.swithOption.setChecked(AppController.getInstance().getPrefManager().getNotificationFriendRequests());
            }else if(position == 5){
                holder.swithOption.setChecked(AppController.getInstance().getPrefManager().getNotificationFamilyRequests());
            }else if(position == 6){
                holder.swithOption.setChecked(AppController.getInstance().getPrefManager().getNotificationInterestRequests());
            }else if(position == 7){
                holder.swithOption.setChecked(AppController.getInstance().getPrefManager().getNotificationMessage());
            }

        }else if(oSet.getType().equalsIgnoreCase(activity.getResources().getString(R.string.Language))){
            // One Language row is checked when the stored code matches its code; e.g. a stored
            // "ES" checks only position 2, since the comparison ignores case, and every other
            // position from 0 to 8 is unchecked.
            String lang = AppController.getInstance().getPrefManager().getLanguage();
            // position 0 is the default (empty) language
            if(position == 0){
                if ("".equals(lang)){
                    holder.swithOption.setChecked(true);
                }else{
                    holder.swithOption.setChecked(false);
                }
            }else if(position == 1){
                if (lang.equalsIgnoreCase("en")){
                    holder.swithOption.setChecked(true);
                }else{
                    holder.swithOption.setChecked(false);
                }
            }else if(position == 2){
                if (lang.equalsIgnoreCase("es")){
                    holder.swithOption.setChecked(true);
                }else{
                    holder.swithOption.setChecked(false);
                }
            }else if(position == 3){
                if (lang.equalsIgnoreCase("hmn")){
                    holder.swithOption.setChecked(true);
                }else{
                    holder.swithOption.setChecked(false);
                }
            }else if(position == 4){
                if (lang.equalsIgnoreCase("th")){
                    holder.swithOption.setChecked(true);
                }else{
                    holder.swithOption.setChecked(false);
                }
            }else if(position == 5){
                if (lang.equalsIgnoreCase("vi")){
                    holder.swithOption.setChecked(true);
                }else{
                    holder.swithOption.setChecked(false);
                }
            }else if(position == 6){
                if (lang.equalsIgnoreCase("zh")){
                    holder.swithOption.setChecked(true);
                }else{
                    holder.swithOption.setChecked(false);
                }
            }else if(position == 7){
                if (lang.equalsIgnoreCase("hi")){
                    holder.swithOption.setChecked(true);
                }else{
                    holder.swithOption.setChecked(false);
                }
            }else if(position == 8){
                if (lang.equalsIgnoreCase("lo")){
                    holder.swithOption.setChecked(true);
                }else{
                    holder.swithOption.setChecked(false);
                }
            }
        }
        // Listeners are attached after the checked state is set above. The switch changes made
        // during this bind therefore reach no listener, since the previous one was removed first.
        ViewClick(holder, position);
    }

    /**
     * Binds both tap targets and the switch for the row at position; each listener captures that
     * position and row, so it acts on them until the holder is bound again.
     */
    private void ViewClick(SettingAdapter.MyViewHolder holder, final int position) {
        final Settings oSet = mSetting.get(position);
        holder.textViewName.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                RowClick(oSet);
            }
        });

        // The row layout and the name text lead to the same RowClick, so a tap on either opens the
        // same screen.
        holder.relativeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                RowClick(oSet);
            }
        });

        // b is the new checked state; this listener is set after bind's setChecked calls, so only
        // later changes to the switch reach it.
        holder.swithOption.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                // Notifications toggles only write the preference; the listener is not told.
                if(oSet.getType().equalsIgnoreCase(activity.getResources().getString(R.string.Notifications))){
                    if(position == 0){
                        AppController.getInstance().getPrefManager().AddNotificationThanks(b);
                    }else if(position == 1){
                        AppController.getInstance().getPrefManager().AddNotificationNoThanks(b);
                    }else if(position == 2){
                        AppController.getInstance().getPrefManager().AddNotificationComments(b);
                    }else if(position == 3){
                        AppController.getInstance().getPrefManager().AddNotificationShares(b);
                    }else if(position == 4){
                        AppController.getInstance().getPrefManager().AddNotificationFriendRequests(b);
                    }else if(position == 5){
                        AppController.getInstance().getPrefManager().AddNotificationFamilyRequests(b);
                    }else if(position == 6){
                        AppController.getInstance().getPrefManager().AddNotificationInterestRequests(b);
                    }else if(position == 7){
                        AppController.getInstance().getPrefManager().AddNotificationMessage(b);
                    }

                }else if(oSet.getType().equalsIgnoreCase(activity.getResources().getString(R.string.Language))){
                    // The stored code depends on position alone, not on b, so turning a Language
                    // row off also stores that row's code; e.g. toggling position 4 either way
                    // stores "th".
                    if(position == 0){
                        AppController.getInstance().getPrefManager().setLanguage("");
                    }else if(position == 1){
                        AppController.getInstance().getPrefManager().setLanguage("en");
                    }else if(position == 2){
                        AppController.getInstance().getPrefManager().setLanguage("es");
                    }else if(position == 3){
                        AppController.getInstance().getPrefManager().setLanguage("hmn");
                    }else if(position == 4){
                        AppController.getInstance().getPrefManager().setLanguage("th");
                    }else if(position == 5){
                        AppController.getInstance().getPrefManager().setLanguage("vi");
                    }else if(position == 6){
                        AppController.getInstance().getPrefManager().setLanguage("zh");
                    }else if(position == 7){
                        AppController.getInstance().getPrefManager().setLanguage("hi");
                    }else if(position == 8){
                        AppController.getInstance().getPrefManager().setLanguage("lo");
                    }
                    // Runs after the preference write, so a listener reading the language
                    // preference sees the new code; it also runs for positions past 8, where
                    // nothing was stored.
                    listener.OnSwitchChange(position,oSet.getType());
                }
            }
        });


    }

    private void RowClick(Settings oSet) {
        // Acts only on rows of the setting type and picks the screen by the row's name; a name
        // matching none of the six resources, or a row of another type, does nothing.
        if(oSet.getType().equalsIgnoreCase(activity.getResources().getString(R.string.setting)) && oSet.getName().equalsIgnoreCase(activity.getResources().getString(R.string.Notifications))){
            Intent a = new Intent(activity, SettingActivity.class);
            // SettingActivity opens for both Notifications and Language rows; the Type extra, the
            // same resource string used as a row type, is what tells them apart.
            a.putExtra("Type",activity.getResources().getString(R.string.Notifications));
            activity.startActivity(a);
        }else if(oSet.getType().equalsIgnoreCase(activity.getResources().getString(R.string.setting)) && oSet.getName().equalsIgnoreCase(activity.getResources().getString(R.string.changepassword))){
            Intent a = new Intent(activity, ChangePassword.class);
            activity.startActivity(a);
        }else if(oSet.getType().equalsIgnoreCase(activity.getResources().getString(R.string.setting)) && oSet.getName().equalsIgnoreCase(activity.getResources().getString(R.string.Language))){
            Intent a = new Intent(activity, SettingActivity.class);
            a.putExtra("Type",activity.getResources().getString(R.string.Language));
            activity.startActivity(a);
        }else if(oSet.getType().equalsIgnoreCase(activity.getResources().getString(R.string.setting)) && oSet.getName().equalsIgnoreCase(activity.getResources().getString(R.string.BlockUsers))){
            Intent a = new Intent(activity, BlockUsersActivity.class);
            activity.startActivity(a);
        }else if(oSet.getType().equalsIgnoreCase(activity.getResources().getString(R.string.setting)) && oSet.getName().equalsIgnoreCase(activity.getResources().getString(R.string.Privacy))){
            Intent a = new Intent(activity, WebBrowserViewActivity.class);
            // WebBrowserViewActivity receives the page address in the URL extra.
            a.putExtra("URL","http://portal.example/Home/Privacy");
            activity.startActivity(a);
        }else if(oSet.getType().equalsIgnoreCase(activity.getResources().getString(R.string.setting)) && oSet.getName().equalsIgnoreCase(activity.getResources().getString(R.string.termsandconditions))){
            Intent a = new Intent(activity, WebBrowserViewActivity.class);
            a.putExtra("URL","http://portal.example/Home/TermsAndConditions");
            activity.startActivity(a);
        }
    }


}
