/*
 * Shows a speed or temperature line chart for one tracker over a time window on a chosen day.
 * onCreateView wires up the screen: a search dialog sets deviceID, and the date and time pickers
 * fill the from-date, from-time and to-time text views. The saved language decides whether those
 * pickers use the Persian or the Gregorian calendar, and two tabs set type, which handel_view
 * shows by recoloring them. The send button posts DeviceSerial and two date-time bounds, read from
 * the text views when the body is built, to the endpoint that matches type. A non-empty response
 * is parsed into speedChartModel, and then generateInitialLineData must run before
 * generateLineData: the first builds zero-valued points, axis labels and a fixed viewport, and the
 * second animates each point to its real value.
 */
package com.selviria.marsgps.reports.fragment;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.CardView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.ajithvgiri.searchdialog.OnSearchItemSelected;
import com.ajithvgiri.searchdialog.SearchListItem;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.selviria.marsgps.R;
import com.selviria.marsgps.reports.model.SpeedChartModel;
import com.selviria.marsgps.tracker.TrackerListActivity;
import com.selviria.marsgps.utility.DateConvert;
import com.selviria.marsgps.utility.DialogLoading;
import com.selviria.marsgps.utility.PrefManage;
import com.selviria.marsgps.utility.Utility;
import com.google.gson.Gson;
import com.mohamadamin.persianmaterialdatetimepicker.date.DatePickerDialog;
import com.mohamadamin.persianmaterialdatetimepicker.time.RadialPickerLayout;
import com.mohamadamin.persianmaterialdatetimepicker.time.TimePickerDialog;
import com.mohamadamin.persianmaterialdatetimepicker.utils.PersianCalendar;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import lecho.lib.hellocharts.gesture.ZoomType;
import lecho.lib.hellocharts.listener.ColumnChartOnValueSelectListener;
import lecho.lib.hellocharts.model.Axis;
import lecho.lib.hellocharts.model.AxisValue;
import lecho.lib.hellocharts.model.Line;
import lecho.lib.hellocharts.model.LineChartData;
import lecho.lib.hellocharts.model.PointValue;
import lecho.lib.hellocharts.model.SubcolumnValue;
import lecho.lib.hellocharts.model.Viewport;
import lecho.lib.hellocharts.util.ChartUtils;
import lecho.lib.hellocharts.view.LineChartView;

import org.json.JSONException;

/**
 * Keeps the chosen type, the device and the picked date and time strings in fields. When the view
 * is inflated again for the same instance, onCreateView puts them back into the text views instead
 * of the defaults.
 */
public class ChartFragment extends Fragment {

    // Switches
    CheckBox cbUseAA ;
    CheckBox cbUseDip ;
    ToggleButton tbAxis;
    ToggleButton tbGrid;
    ToggleButton tbXtext;
    ToggleButton tbYtext;
    ToggleButton tbS1;
    ToggleButton tbS2;
    ToggleButton tbS3;
    ToggleButton tbBorder;
    ToggleButton tbXtextBottom;
    ToggleButton tbYtextLeft;
    // spins
    Spinner spAxisC ;
    Spinner spAxisW ;
    Spinner spGridC ;
    Spinner spGridW ;
    Spinner spTextC ;
    Spinner spTextS;
    Spinner spS1color;
    Spinner spS1size ;
    Spinner spS1fillc ;
    Spinner spS2color;
    Spinner spS2size ;
    Spinner spS2fillc ;
    Spinner spS3color;
    Spinner spS3size ;
    Spinner spS3fillc ;
    Spinner spBkgC ;
    Spinner spBorderC ;
    Spinner spBorderW ;


    private String colors[] = {"BLACK", "RED", "GREEN", "BLUE", "VIOLET", "YELLOW",
            "WHITE", "lt RED", "lt GREEN", "lt BLUE", "lt VIOLET", "lt YELLOW"
    };
    private int icolor[] = {Color.BLACK, -3407872, -10053376, -16737844,
            -6736948, -30720, Color.WHITE,
            -48060, -6697984, -13386770,
            -5609780, -17613 };
    /**
     * widths and fwidth are parallel arrays: the label at index i names the float at the same
     * index, so "1.5" pairs with 1.5f at index 2.
     */
    private String widths[] = {"0.5", "1.0", "1.5", "2.0", "2.5", "3.0" };
    private float fwidth[]  = { .5f,   1f,    1.5f,  2f,     2.5f,  3f    };
    /**
     * sizes and fsizes are parallel in the same way, with seven entries each; for example "7.5"
     * pairs with 7.5f at index 3.
     */
    private String sizes[] = {"6.0", "6.5", "7.0", "7.5", "8.0", "9.0", "10.0" };
    private float fsizes[] = { 6,  6.5f, 7f,  7.5f,  8f,  9f,   10f   };



    /**
     * Looked up at the end of onCreateView; both chart builders draw into it, so they can only run
     * after the view exists.
     */
    private LineChartView chartTop;
    /**
     * Built by generateInitialLineData and reused by generateLineData, which edits its first line
     * in place instead of building a new one.
     */
    private LineChartData lineData;
    private ViewHolder v;
    private PrefManage sp;
    private View rootView;
    /**
     * The latest parsed response; the order of its data list fixes the x position of every point
     * and every axis label.
     */
    private SpeedChartModel speedChartModel;
    /**
     * Either "speed" or "temp"; it chooses the endpoint, the tab highlight and which reading of
     * each record is plotted.
     */
    private String type = "speed";
    private String dateTo = null;
    private String timeTo = null;
    /**
     * Picker results kept as text, such as "9:5" for a time; each stays null until the user picks,
     * which makes onCreateView fall back to its defaults.
     */
    private String dateFrom = null;
    private String timeFrom = null;
    /**
     * Serial of the selected tracker as a string; an empty value means no tracker is chosen, and
     * sending is blocked.
     */
    private String deviceID = "";
    /**
     * Used by getParams to convert Persian date-time text to Gregorian before posting.
     */
    DateConvert date = new DateConvert();


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_chart, container, false);

        // Finds every widget once, so the listeners below and getParams all share the same
        // references.
        v = new ViewHolder(view);

        // Paints the tab highlight for the current type before any click happens.
        handel_view(v);

        // The selected index i is looked up in TrackerListActivity.LIST_ALL, so the dialog's list
        // must follow that list's order. Appending "" turns the serial into the string sent as
        // DeviceSerial.
        Utility.searchDialog(getActivity(), v.cardViewTrackerChart, false).setOnItemSelected(new OnSearchItemSelected() {
            @Override
            public void onClick(int i, SearchListItem searchListItem) {
                v.textViewTrackerChart.setText(searchListItem.getTitle());
                deviceID = TrackerListActivity.LIST_ALL.getData().get(i).getDeviceSerial() + "";
                Log.e("chart", deviceID);
            }
        });

        DateConvert convert = new DateConvert();
        sp = new PrefManage(getActivity());
        // Language "fa" switches both the default date (today's Persian date) and every picker to
        // the Persian calendar; any other value uses the Gregorian ones.
        if (sp.getLanguage().equals("fa")){
            // split must run before getDateSplit, whose result becomes the default start date when
            // none was picked.
            convert.split(convert.GetCurrentDatePersian());
            if (dateFrom == null)
                v.textViewDateFromChart.setText(convert.getDateSplit());
            else
                v.textViewDateFromChart.setText(dateFrom);
            // The defaults cover the whole day, from 0:0 to 23:59, written without zero padding
            // like the picker output.
            if (timeFrom == null)
                v.textViewTimeFromChart.setText("0:0");
            else
                v.textViewTimeFromChart.setText(timeFrom);
            if (timeTo == null)
                v.textViewTimeToChart.setText("23:59");
            else
                v.textViewTimeToChart.setText(timeTo);


        }else {
            // Uses the same defaults as the Persian branch; only the current date comes from
            // GetCurrentDate instead.
            convert.split(convert.GetCurrentDate());
            if (dateFrom == null)
                v.textViewDateFromChart.setText(convert.getDateSplit());
            else
                v.textViewDateFromChart.setText(dateFrom);
            if (timeFrom == null)
                v.textViewTimeFromChart.setText("0:0");
            else
                v.textViewTimeFromChart.setText(timeFrom);
            if (timeTo == null)
                v.textViewTimeToChart.setText("23:59");
            else
                v.textViewTimeToChart.setText(timeTo);
        }

        // Tab clicks only change type and the highlight; the chart is drawn for the new type after
        // the next send.
        v.textViewTimeChart.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                type = "speed";
                handel_view(v);
            }
        });

        v.textViewTempChart.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                type = "temp";
                handel_view(v);
            }
        });

        // Both pickers open on today's date and write year-month-day. The month is shifted up by
        // one from the picker's zero-based value, so monthOfYear 0 is written as 1.
        v.cardViewDateFromChart.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (sp.getLanguage().equals("fa")){
                    PersianCalendar persianCalendar = new PersianCalendar();
                    DatePickerDialog datePickerDialog = DatePickerDialog.newInstance(
                            new DatePickerDialog.OnDateSetListener() {
                                @Override
                                public void onDateSet(DatePickerDialog view, int year, int monthOfYear, int dayOfMonth) {
                                    // The text view and the field get the same string, so
                                    // recreating the view later restores exactly what was shown.
                                    v.textViewDateFromChart.setText(String.format("%s-%s-%s", year, monthOfYear + 1, dayOfMonth));
                                    dateFrom = String.format("%s-%s-%s", year, monthOfYear + 1, dayOfMonth);
                                }
                            },
                            persianCalendar.getPersianYear(),
                            persianCalendar.getPersianMonth(),
                            persianCalendar.getPersianDay()
                    );
                    datePickerDialog.show(getActivity().getFragmentManager(), "dateTo");
                }else {
                    Calendar calendar = Calendar.getInstance();
                    com.wdullaer.materialdatetimepicker.date.DatePickerDialog datePickerDialog = com.wdullaer.materialdatetimepicker.date.DatePickerDialog.newInstance(
                            new com.wdullaer.materialdatetimepicker.date.DatePickerDialog.OnDateSetListener() {
                                @Override
                                public void onDateSet(com.wdullaer.materialdatetimepicker.date.DatePickerDialog view, int year, int monthOfYear, int dayOfMonth) {
                                    v.textViewDateFromChart.setText(String.format("%s-%s-%s", year, monthOfYear + 1, dayOfMonth));
                                    dateFrom = String.format("%s-%s-%s", year, monthOfYear + 1, dayOfMonth);
                                }
                            },
                            calendar.get(Calendar.YEAR),
                            calendar.get(Calendar.MONTH),
                            calendar.get(Calendar.DAY_OF_MONTH)
                    );
                    datePickerDialog.show(getActivity().getFragmentManager(), "dateTo");
                }
            }
        });

        // The time pickers open at 12:00 with false passed as the 24-hour flag, and they write
        // hour and minute unpadded: hour 9 and minute 5 become "9:5". The Gregorian picker's
        // seconds argument is dropped.
        v.cardViewTimeFromChart.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (sp.getLanguage().equals("fa")){
                    TimePickerDialog timePickerDialog = TimePickerDialog.newInstance(
                            new TimePickerDialog.OnTimeSetListener() {
                                @Override
                                public void onTimeSet(RadialPickerLayout radialPickerLayout, int hourOfDay, int minute) {
                                    v.textViewTimeFromChart.setText(String.format("%s:%s", hourOfDay, minute));
                                    timeFrom = String.format("%s:%s", hourOfDay, minute);
                                }
                            },
                            12, 0, false
                    );
                    timePickerDialog.show(getActivity().getFragmentManager(), "timeFrom");
                }else {
                    com.wdullaer.materialdatetimepicker.time.TimePickerDialog timePickerDialog = com.wdullaer.materialdatetimepicker.time.TimePickerDialog.newInstance(
                            new com.wdullaer.materialdatetimepicker.time.TimePickerDialog.OnTimeSetListener() {
                                @Override
                                public void onTimeSet(com.wdullaer.materialdatetimepicker.time.TimePickerDialog view, int hourOfDay, int minute, int second) {
                                    v.textViewTimeFromChart.setText(String.format("%s:%s", hourOfDay, minute));
                                    timeFrom = String.format("%s:%s", hourOfDay, minute);
                                }
                            },
                            12, 0, false
                    );
                    timePickerDialog.show(getActivity().getFragmentManager(), "timeFrom");
                }
            }
        });

        // Works like the start-time picker but writes the upper bound into the timeTo field and
        // its text view.
        v.cardViewTimeToChart.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (sp.getLanguage().equals("fa")){
                    TimePickerDialog timePickerDialog = TimePickerDialog.newInstance(
                            new TimePickerDialog.OnTimeSetListener() {
                                @Override
                                public void onTimeSet(RadialPickerLayout radialPickerLayout, int hourOfDay, int minute) {
                                    v.textViewTimeToChart.setText(String.format("%s:%s", hourOfDay, minute));
                                    timeTo = String.format("%s:%s", hourOfDay, minute);
                                }
                            },
                            12, 0, false
                    );

                    timePickerDialog.show(getActivity().getFragmentManager(), "timeTo");
                }else {
                    com.wdullaer.materialdatetimepicker.time.TimePickerDialog timePickerDialog = com.wdullaer.materialdatetimepicker.time.TimePickerDialog.newInstance(
                            new com.wdullaer.materialdatetimepicker.time.TimePickerDialog.OnTimeSetListener() {
                                @Override
                                public void onTimeSet(com.wdullaer.materialdatetimepicker.time.TimePickerDialog view, int hourOfDay, int minute, int second) {
                                    v.textViewTimeToChart.setText(String.format("%s:%s", hourOfDay, minute));
                                    timeTo = String.format("%s:%s", hourOfDay, minute);
                                }
                            },
                            12, 0, false
                    );

                    timePickerDialog.show(getActivity().getFragmentManager(), "timeTo");
                }

            }
        });




        // Nothing is sent until a tracker is chosen; after that, type picks one of two endpoints,
        // and both get the same parameters.
        v.textViewSendChart.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (deviceID.equals("")){
                    Toast.makeText(getActivity(), getString(R.string.choose_the_tracker), Toast.LENGTH_LONG).show();
                }else {
                    String url;
                    if (type.equals("speed")){
                        url = "https://www.fleet-service.example/api/SpeedChart.php";
                    }else {
                        url = "https://www.fleet-service.example/api/TempChart.php";
                    }

                    try {
                        getSpeedChart_Request(url);
                    } catch (JSONException e) {
                    }

                }
            }
        });

        // The chart view is looked up after the listeners are set; the listeners only reach it
        // through a response callback, which arrives later.
        chartTop = (LineChartView) view.findViewById(R.id.chart_top);



        return view;
    }


    /**
     * Builds one point per record, each at x equal to its index and y equal to 0, so
     * generateLineData can animate them up to their real values. Each x label is the text after
     * the first space of LogDateTime, which needs a date and a time separated by a space.
     */
    private void generateInitialLineData() {
        int numValues = speedChartModel.getData().size();
        List<AxisValue> axisValues = new ArrayList<AxisValue>();
        List<PointValue> values = new ArrayList<PointValue>();
        for (int i = 0; i < numValues; ++i) {
            values.add(new PointValue(i, 0));
            String[] dateTime = speedChartModel.getData().get(i).getLogDateTime().split(" ");
            axisValues.add(new AxisValue(i).setLabel(dateTime[1]));
        }

        // maxY stays 0 for an empty list. Speed is cut to a whole number with intValue, while
        // temperature is compared as returned. For example, speeds 40, 87 and 62 give maxY 87.
        double maxY = 0;
        if (type.equals("speed")){
            if (!speedChartModel.getData().isEmpty()) {
                maxY = speedChartModel.getData().get(0).getSpeed().intValue();
                for (int i = 1; i < speedChartModel.getData().size(); i++) {
                    if (speedChartModel.getData().get(i).getSpeed().intValue() > maxY)
                        maxY = speedChartModel.getData().get(i).getSpeed().intValue();

                }
            }
        }else {
            if (!speedChartModel.getData().isEmpty()) {
                maxY = speedChartModel.getData().get(0).getTemp();
                for (int i = 1; i < speedChartModel.getData().size(); i++) {
                    if (speedChartModel.getData().get(i).getTemp() > maxY)
                        maxY = speedChartModel.getData().get(i).getTemp();

                }
            }
        }


        // Draws a single cubic green line without point markers; generateLineData later recolors
        // index 0 of this list.
        Line line = new Line(values);
        line.setColor(ChartUtils.COLOR_GREEN).setCubic(true);
        line.setHasPoints(false);



        List<Line> lines = new ArrayList<Line>();
        lines.add(line);

        lineData = new LineChartData(lines);

        Axis axisX = new Axis(axisValues).setHasLines(true);
        lineData.setAxisXBottom(axisX);

        // setMaxLabelChars(3) sizes the y labels for up to three characters.
        Axis axisY = new Axis().setHasLines(true).setMaxLabelChars(3);
        lineData.setAxisYLeft(axisY);

        chartTop.setLineChartData(lineData);

        // reset viewport:
        chartTop.setViewportCalculationEnabled(false);

        // Because viewport calculation is off, this hand-set window stays in place: left 0, top
        // maxY + 5, right numValues, bottom 0. For maxY 87 and 3 records that gives x 0 to 3 and y
        // 0 to 92. Setting it as both the maximum and the current viewport starts the chart fully
        // zoomed out.
        Viewport v = new Viewport(0, (int)maxY + 5, numValues, 0);
        chartTop.setMaximumViewport(v);
        chartTop.setCurrentViewport(v);
        

        // Horizontal-only zoom keeps the y range fixed while the user zooms into part of the time
        // axis.
        chartTop.setZoomType(ZoomType.HORIZONTAL);
    }


    /**
     * Moves each point of the existing line toward its record's value over one second. It needs
     * lineData from generateInitialLineData built on the same speedChartModel, because point i
     * reads record i.
     */
    private void generateLineData(int color, float range) {

        // Cancelling first stops any animation still running from an earlier call before new
        // targets are set.
        chartTop.cancelDataAnimation();

        // Update line
        List<Line> lines = lineData.getLines();
        Line line = lines.get(0);
        line.setColor(color);
        if (type.equals("speed")){
            for (int i = 0; i < line.getValues().size(); ++i) {
                PointValue value = line.getValues().get(i);
                // setTarget keeps x and sets the end y; startDataAnimation then moves each point
                // from its current y (0 on a fresh chart) to that target.
                value.setTarget(value.getX(), speedChartModel.getData().get(i).getSpeed().intValue());
            }
        }else {
            for (int i = 0; i < line.getValues().size(); ++i) {
                PointValue value = line.getValues().get(i);
                // The temperature goes through its string form into a float, so any reading that
                // prints as a number is plotted as that value.
                value.setTarget(value.getX(), Float.parseFloat(speedChartModel.getData().get(i).getTemp()+""));
            }
        }


        chartTop.startDataAnimation(1000);
    }

    /**
     * When registered on a column chart, selecting a subcolumn recolors the line with that
     * subcolumn's color and replays the animation; deselecting turns the line green again.
     */
    private class ValueTouchListener implements ColumnChartOnValueSelectListener {

        @Override
        public void onValueSelected(int columnIndex, int subcolumnIndex, SubcolumnValue value) {
            generateLineData(value.getColor(), 100);
        }

        @Override
        public void onValueDeselected() {

            generateLineData(ChartUtils.COLOR_GREEN, 0);

        }
    }

    /**
     * Highlights the tab that matches type with report_btn_on and dims the other with
     * report_btn_off.
     */
    private void handel_view(ViewHolder v){
        if (type.equals("speed")){
            v.textViewTimeChart.setBackgroundColor(getResources().getColor(R.color.report_btn_on));
            v.textViewTempChart.setBackgroundColor(getResources().getColor(R.color.report_btn_off));
        }else {
            v.textViewTempChart.setBackgroundColor(getResources().getColor(R.color.report_btn_on));
            v.textViewTimeChart.setBackgroundColor(getResources().getColor(R.color.report_btn_off));
        }
    }

    /**
     * Posts the query while a loading dialog is shown. Both the success and the error callbacks
     * hide the dialog first, so it closes whatever the outcome.
     */
    public void getSpeedChart_Request(final String url) throws JSONException {
        final DialogLoading dialogLoading = new DialogLoading(getActivity());
        dialogLoading.loading(true);

        StringRequest request = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                dialogLoading.loading(false);
                // Stops if the fragment left its activity while waiting, since getActivity and
                // getString need an attached fragment.
                if (!isAdded())
                    return;
                Log.e("chart", response);
                // Only the exact text "[]" counts as no data; any other body is handed to Gson.
                if (response.equals("[]")){
                    Toast.makeText(getActivity(), getString(R.string.message_data_notFound), Toast.LENGTH_LONG).show();
                }else {
                    Gson gson = new Gson();
                    // Wraps the raw array as the value of a "data" key so that it maps onto
                    // SpeedChartModel's data list.
                    String json = "{\"data\":" + response + "}";
                    speedChartModel = gson.fromJson(json, SpeedChartModel.class);

                    // The order matters here: the line and the viewport must exist before targets
                    // are set and animated.
                    generateInitialLineData();

                    generateLineData(Color.parseColor("#1A3CA0"), 100);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                dialogLoading.loading(false);
                try {
                    // This local variable shadows the loading dialog above. Its negative button
                    // ends this activity and the ones below it in the task through finishAffinity.
                    // Its positive button reruns the whole request with the same url, which reads
                    // the current text views again.
                    DialogLoading dialogLoading = new DialogLoading(getActivity()) {
                        @Override
                        public void setNegativeButton() {
                            getActivity().finishAffinity();
                        }

                        @Override
                        public void setPositiveButton() {
                            try {
                                getSpeedChart_Request(url);
                            } catch (JSONException e) {
                            }
                        }
                    };


                    // If building or showing the dialog throws, a toast with the same message is
                    // shown instead.
                    dialogLoading.showDialog(getString(R.string.message_error_1), getString(R.string.dialog_reTry), false);
                }catch (Exception e){
                    Toast.makeText(getActivity(), getString(R.string.message_error_1), Toast.LENGTH_LONG).show();
                }

            }
        }){

            @Override
            protected Map<String, String> getParams() {

                // These locals shadow the picked-time fields. Both bounds take their date from the
                // same from-date text view, so the window always falls within one day, for example
                // date D at 0:0 to date D at 23:59.
                String timeFrom = "";
                String timeTo = "";

                if (sp.getLanguage().equals("fa")){
                    // In Persian mode the combined date-time text is converted to Gregorian before
                    // sending; otherwise it is sent exactly as shown.
                    timeFrom = date.PersianToGregorian(v.textViewDateFromChart.getText().toString() + " " + v.textViewTimeFromChart.getText().toString(), true);
                    timeTo = date.PersianToGregorian(v.textViewDateFromChart.getText().toString() + " " + v.textViewTimeToChart.getText().toString(), true);
                }else {
                    timeFrom = v.textViewDateFromChart.getText().toString() + " " + v.textViewTimeFromChart.getText().toString();
                    timeTo = v.textViewDateFromChart.getText().toString() + " " + v.textViewTimeToChart.getText().toString();
                }

                Map<String, String> parameters = new HashMap<>();
                // deviceID is non-empty here because only the send button's non-empty branch
                // starts a request, and a retry repeats that same request.
                parameters.put("DeviceSerial", deviceID);
                parameters.put("LogDateTimeFrom", timeFrom);
                parameters.put("LogDateTimeTo", timeTo);

                return parameters;
            }
        };

        // Every call, including each retry, goes through the app's one queue.
        RequestQueue requestQueue = Utility.requestQueue(getActivity());
        requestQueue.add(request);
    }




    /**
     * Holds the widgets found once in the constructor; the chart view is looked up separately into
     * chartTop.
     */
    class ViewHolder{
        View view;
        TextView textViewTimeChart, textViewTempChart;
        TextView textViewTimeFromChart;
        CardView cardViewTimeFromChart;
        TextView textViewDateFromChart;
        CardView cardViewDateFromChart;
        TextView textViewTimeToChart;
        CardView cardViewTimeToChart;
        CardView cardViewTrackerChart;
        TextView textViewTrackerChart, textViewSendChart;




        /**
         * Each lookup uses an id from fragment_chart; an id missing from that layout would leave
         * its field null and fail on first use.
         */
        ViewHolder(View v){
            this.view = v;
            this.textViewTimeChart = (TextView)v.findViewById(R.id.textView_time_chart);
            this.textViewTempChart = (TextView)v.findViewById(R.id.textView_temp_chart);
            this.textViewTimeFromChart = (TextView)v.findViewById(R.id.textView_timeFrom_chart);
            this.cardViewTimeFromChart = (CardView) v.findViewById(R.id.cardView_timeFrom_chart);
            this.textViewDateFromChart = (TextView)v.findViewById(R.id.textView_dateFrom_chart);
            this.cardViewDateFromChart = (CardView) v.findViewById(R.id.cardView_dateFrom_chart);
            this.textViewTimeToChart = (TextView)v.findViewById(R.id.textView_timeTo_chart);
            this.cardViewTimeToChart = (CardView)v.findViewById(R.id.cardView_timeTo_chart);
            this.cardViewTrackerChart = (CardView) v.findViewById(R.id.cardView_tracker_chart);
            this.textViewTrackerChart = (TextView)v.findViewById(R.id.textView_tracker_chart);
            this.textViewSendChart = (TextView)v.findViewById(R.id.textView_send_chart);
        }

    }

}
