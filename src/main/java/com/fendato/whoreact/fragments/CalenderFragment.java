/*
 * Shows a month calendar that marks each day having journal feeds with a red event and lists the
 * feeds of one chosen day beneath it. onStart recreates both lists and the adapter, wires the
 * calendar's cell views, listeners and event provider, then loads feeds for the selected date.
 * LoadFeeds posts a request covering the whole year of that date, refills mJournals with every
 * parsed feed and mDayJournals with those on the requested day, then redraws the list and the
 * calendar markers. Date clicks refilter mDayJournals from mJournals without a request, while
 * month swipes update the title and reload for day 1 of the new month. mDayJournals is the very
 * list the adapter was given, so it is always cleared and refilled, never replaced.
 */
package com.fendato.whoreact.fragments;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.p_v.flexiblecalendar.FlexibleCalendarView;
import com.p_v.flexiblecalendar.entity.CalendarEvent;
import com.p_v.flexiblecalendar.entity.SelectedDateItem;
import com.p_v.flexiblecalendar.view.BaseCellView;
import com.fendato.whoreact.AppController;
import com.fendato.whoreact.R;
import com.fendato.whoreact.adapter.JournalAdapter;
import com.fendato.whoreact.model.AppUtility;
import com.fendato.whoreact.model.Feeds;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class CalenderFragment extends Fragment implements FlexibleCalendarView.OnMonthChangeListener,
        FlexibleCalendarView.OnDateClickListener{

    /**
     * Bundle key under which newInstance stores the title that onCreate reads back into mTitle.
     */
    private static final String ARG_Tittle = "title";

    private String mTitle;

    private OnFragmentInteractionListener mListener;

    private RecyclerView recyclerView;
    public JournalAdapter recyclerAdapter;
    /**
     * Every feed from the last accepted reply; the calendar's event provider and onDateClick both
     * filter this list.
     */
    private List<Feeds> mJournals;
    /**
     * Feeds of the selected day only, shared by reference with recyclerAdapter.
     */
    private List<Feeds> mDayJournals;

    private LinearLayoutManager mLayoutManager;

    private FlexibleCalendarView calendarView;
    private TextView TitleDate;
    public Context mContext;
    /**
     * Bumped by each LoadFeeds call, so a reply can tell whether a newer request has been sent
     * since.
     */
    private int mLoadRequests = 0;

    public static CalenderFragment newInstance(String sTittle) {
        CalenderFragment fragment = new CalenderFragment();
        Bundle args = new Bundle();

        args.putString(ARG_Tittle,sTittle);
        fragment.setArguments(args);

        return fragment;
    }

    public CalenderFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mTitle = getArguments().getString(ARG_Tittle);
        }
    }

    public void DeleteItem(int Position) {
        // remove(int) returns the feed taken out of the day list, and remove(Object) then drops
        // that same entry from mJournals, so the day list and the calendar markers both forget it.
        // Position indexes mDayJournals, and an index outside it throws.
        mJournals.remove(mDayJournals.remove(Position));

        //Update Adapter
        if (recyclerAdapter != null)
            recyclerAdapter.notifyDataSetChanged();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_calender, container, false);

        recyclerView = view.findViewById(R.id.recycler_view);

        calendarView = view.findViewById(R.id.calendar_view);

        TitleDate = view.findViewById(R.id.DateTitle);
        // The title is set from the calendar's initially selected date before onStart has loaded
        // anything.
        updateTitle(calendarView.getSelectedDateItem().getYear(), calendarView.getSelectedDateItem().getMonth());
        return view;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        mContext = context;

        // The host activity must implement the interface, otherwise attaching fails at once.
        if (context instanceof OnFragmentInteractionListener) {
            mListener = (OnFragmentInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    @Override
    public void onStart() {
        super.onStart();

        // Recreated on every start, so returning to the fragment shows empty lists until LoadFeeds
        // answers.
        mJournals = new ArrayList<>();
        mDayJournals = new ArrayList<>();
        recyclerAdapter = new JournalAdapter((Activity)mContext, this, mDayJournals, 1);
        mLayoutManager = new LinearLayoutManager(mContext);

        FlexibleCalendarView.OnMonthChangeListener onMonthChangeListener = this;

        if (recyclerView != null) {
            recyclerView.setLayoutManager(mLayoutManager);
            recyclerView.setItemAnimator(new DefaultItemAnimator());
            recyclerView.setAdapter(recyclerAdapter);
        }

        calendarView.setCalendarView(new FlexibleCalendarView.CalendarView() {
            @Override
            public BaseCellView getCellView(int position, View convertView, ViewGroup parent, int cellType) {
                BaseCellView cellView = (BaseCellView) convertView;
                // A new cell is inflated only when the calendar has no recycled view to reuse.
                if (cellView == null) {
                    cellView = (BaseCellView) LayoutInflater.from(getActivity())
                            .inflate(R.layout.calendar_date_cell_view, null);
                }
                // Cells whose type is 5 get the date_outside_month_text_color colour, and all
                // other cells keep the layout's text colour.
                if (cellType == 5) {
                    cellView.setTextColor(ContextCompat.getColor(getActivity(), R.color.date_outside_month_text_color));
                }
                return cellView;
            }

            @Override
            public BaseCellView getWeekdayCellView(int position, View convertView, ViewGroup parent) {
                BaseCellView cellView = (BaseCellView) convertView;
                return cellView;
            }

            @Override
            public String getDayOfWeekDisplayValue(int dayOfWeek, String defaultValue) {
                // Only the first character of the library's day name is shown, for example "Mon"
                // becomes "M".
                return String.valueOf(defaultValue.charAt(0));
            }
        });
        calendarView.setOnMonthChangeListener(onMonthChangeListener);
        calendarView.setOnDateClickListener(this);
        calendarView.setEventDataProvider(new FlexibleCalendarView.EventDataProvider() {
            @Override
            public List<CalendarEvent> getEventsForTheDay(int year, int month, int day) {
                List<CalendarEvent> eventList = new ArrayList<>(1);

                // Scans all feeds for every cell the calendar asks about; the break keeps a busy
                // day at exactly one marker.
                for (Feeds f : mJournals) {
                    Date date = AppUtility.getDateTime(f.getTimeStamp());

                    Calendar mCalendar = Calendar.getInstance();
                    mCalendar.setTime(date);

                    // The month is compared as the calendar passes it, without the +1 that
                    // LoadFeeds uses.
                    if (mCalendar.get(Calendar.DAY_OF_MONTH) == day && mCalendar.get(Calendar.MONTH) == month && mCalendar.get(Calendar.YEAR) == year)
                    {
                        eventList.add(new CalendarEvent(android.R.color.holo_red_dark));
                        break;
                    }
                }
                return eventList;
            }
        });

        SelectedDateItem dateItem = calendarView.getSelectedDateItem();
        LoadFeeds(dateItem.getDay(), dateItem.getMonth() + 1, dateItem.getYear());
    }

    private void updateTitle(int year, int month){
        Calendar c = Calendar.getInstance();
        // Day is fixed at 1 because only the month name and year are displayed.
        c.set(year, month, 1);
        TitleDate.setText(c.getDisplayName(Calendar.MONTH, Calendar.LONG, Locale.getDefault()) + " " + year);
    }

    private void LoadFeeds(final int day, final int month, final int year)
    {
        // The range always spans January 1 to December 31 of the given year, so day and month only
        // decide which feeds go into mDayJournals.
        final String sStartDate = year + "-" + 1 + "-01";
        final String sEndDate = year + "-" + 12 + "-31";
        // Only the answer to the latest request is used: an earlier one, still on its way after a
        // swipe to another month, would list the posts of a day of the month left.
        final int request = ++mLoadRequests;
        StringRequest strRspInfo = new StringRequest(Request.Method.POST, com.fendato.whoreact.Config.APP_FEEDS_JOURNAL,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        if (request != mLoadRequests)
                            return;
                        try {
                            // Both lists are cleared first so the reply replaces earlier results
                            // instead of adding to them.
                            mJournals.clear();
                            mDayJournals.clear();
                            AppUtility.parseJsonFeed(new JSONObject(response.toString()), mJournals, 0, getActivity(), true);

                            // Get Feed only for selected day
                            for (Feeds f : mJournals) {
                                // Parse time stamp to date
                                Date date = AppUtility.getDateTime(f.getTimeStamp());

                                Calendar mCalendar = Calendar.getInstance();
                                mCalendar.setTime(date);
                                // LoadFeeds gets a 1-based month, so Calendar.MONTH is shifted: a
                                // feed stamped on 15 March has MONTH 2 and matches day 15, month
                                // 3.
                                if (mCalendar.get(Calendar.DAY_OF_MONTH) == day && mCalendar.get(Calendar.MONTH) + 1 == month && mCalendar.get(Calendar.YEAR) == year)
                                    mDayJournals.add(f);
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        // Runs even after a JSON failure, in which case the list is shown empty.
                        recyclerAdapter.notifyDataSetChanged();
                        // Makes the calendar ask getEventsForTheDay again, now against the new
                        // mJournals.
                        calendarView.refresh();
                    }
                }, new Response.ErrorListener() {

            // Errors are ignored, so the lists keep whatever they held before.
            @Override
            public void onErrorResponse(VolleyError error) {
            }
        }) {

            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("star_date", sStartDate);
                params.put("end_date", sEndDate);
                // User ID and API key are read from the pref manager when Volley builds the
                // request, not when LoadFeeds is called.
                params.put("user_id", String.valueOf(AppController.getInstance().getPrefManager().getUser().getUserID()));
                return params;
            }

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> headers = new HashMap<String, String>();
                headers.put("Accept-Charset", "UTF-8");
                headers.put("Authorization", AppController.getInstance().getPrefManager().getUser().getAPIKey());
                return headers;
            }

        };

        // Send Request
        int socketTimeout = 0;
        RetryPolicy policy = new DefaultRetryPolicy(socketTimeout, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
        strRspInfo.setRetryPolicy(policy);

        // Adding request to request queue
        AppController.getInstance().addToRequestQueue(strRspInfo);
    }

    @Override
    public void onDateClick(int year, int monthOfYear, int dayOfMonth) {
        // Filters only the feeds already loaded; no request is sent for a clicked date.
        mDayJournals.clear();
        for (Feeds f : mJournals) {
            // Parse time stamp to date
            Date date = AppUtility.getDateTime(f.getTimeStamp());

            Calendar mCalendar = Calendar.getInstance();
            mCalendar.setTime(date);
            if (mCalendar.get(Calendar.DAY_OF_MONTH) == dayOfMonth && mCalendar.get(Calendar.MONTH) == monthOfYear && mCalendar.get(Calendar.YEAR) == year)
                mDayJournals.add(f);
        }

        recyclerAdapter.notifyDataSetChanged();
    }

    @Override
    public void onMonthChange(int year, int month, int direction) {

        Calendar mCalendar = Calendar.getInstance();
        mCalendar.set(year, month,1);
        // The title follows the month being shown, not the selected date.
        updateTitle(year, month);

        // Passing day 1 makes the list show the feeds of the new month's first day once the reply
        // arrives.
        LoadFeeds(1, month + 1, year);

    }

    public void onRefresh()
    {
        // Reloads for the date currently selected in the calendar, converting its month to 1-based
        // as onStart does.
        SelectedDateItem dateItem = calendarView.getSelectedDateItem();
        LoadFeeds(dateItem.getDay(), dateItem.getMonth() + 1, dateItem.getYear());

    }

    /**
     * The host activity implements this; onAttach enforces it.
     */
    public interface OnFragmentInteractionListener {
        void onFragmentInteraction();
    }
}
