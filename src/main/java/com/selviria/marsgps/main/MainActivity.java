/*
 * Shows tracked devices on a Google map and an osmdroid map stacked in one screen, with a detail
 * card for the tapped device. A dialog picks one tracker or all trackers plus a date range, then a
 * Volley POST fetches the last position, a route polyline or stop points. Each response clears the
 * previous markers and overlays and draws on both maps. The selected index, the device serial and
 * stateAction tie together the dialog, the map listeners and a background loop that re-requests
 * the current view every 20 seconds. Tracker data is read from, and written back to,
 * TrackerListActivity.LIST_ALL.
 */
package com.selviria.marsgps.main;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.constraint.ConstraintLayout;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.NavigationView;
import android.support.v4.app.ActivityCompat;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.CardView;
import android.support.v7.widget.Toolbar;
import android.util.Base64;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.ajithvgiri.searchdialog.OnSearchItemSelected;
import com.ajithvgiri.searchdialog.SearchListItem;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.selviria.marsgps.AboutUsActivity;
import com.selviria.marsgps.AlarmActivity;
import com.selviria.marsgps.EditprofileActivity;
import com.selviria.marsgps.R;
import com.selviria.marsgps.definitions.ChangePasswordActivity;
import com.selviria.marsgps.definitions.DefinitionsActivity;
import com.selviria.marsgps.definitions.model.PNumber;
import com.selviria.marsgps.main.directionhelpers.StopPoint;
import com.selviria.marsgps.reports.ReportsActivity;
import com.selviria.marsgps.setting.SettingActivity;
import com.selviria.marsgps.tracker.TrackerListActivity;
import com.selviria.marsgps.utility.ContextLang;
import com.selviria.marsgps.utility.DateConvert;
import com.selviria.marsgps.utility.DialogLoading;
import com.selviria.marsgps.utility.PrefManage;
import com.selviria.marsgps.utility.SmsReceiver;
import com.selviria.marsgps.utility.Utility;
import com.selviria.marsgps.utility.Vars;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolylineOptions;
import com.google.gson.Gson;
import com.mohamadamin.persianmaterialdatetimepicker.date.DatePickerDialog;
import com.mohamadamin.persianmaterialdatetimepicker.time.RadialPickerLayout;
import com.mohamadamin.persianmaterialdatetimepicker.time.TimePickerDialog;
import com.mohamadamin.persianmaterialdatetimepicker.utils.PersianCalendar;
import com.squareup.picasso.Picasso;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONException;
import org.osmdroid.api.IMapController;
import org.osmdroid.config.Configuration;
import org.osmdroid.util.GeoPoint;
import org.osmdroid.views.MapView;
import org.osmdroid.views.overlay.ItemizedIconOverlay;
import org.osmdroid.views.overlay.ItemizedOverlayWithFocus;
import org.osmdroid.views.overlay.OverlayItem;
import org.osmdroid.views.overlay.Polyline;

import uk.co.chrisjenx.calligraphy.CalligraphyConfig;
import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

/**
 * Serves as its own drawer-menu listener, Google map-ready callback and click listener. onClick
 * dispatches the two floating buttons by view id, and onMapReady finishes the setup that onCreate
 * starts.
 */
public class MainActivity extends AppCompatActivity implements NavigationView.OnNavigationItemSelectedListener, OnMapReadyCallback, View.OnClickListener {

    /**
     * Set to this activity in the constructor, so dialogs, preferences, osmdroid overlays and
     * loading dialogs built later all receive the activity rather than the application context.
     */
    private Context context;
    protected DrawerLayout drawer;
    private ImageView imageViewProMain;
    private TextView textViewNameMain;
    private TextView textViewSpeedMain;
    private TextView textViewDateMain;
    private TextView textViewDeviceNameMain;
    private TextView textViewTempMain;
    private TextView textPelakMain;
    private FloatingActionButton mButton;
    private PrefManage sp;
    private ConstraintLayout constraintLayout;
    /**
     * Set to "timeTo" or "timeFrom" when the matching Persian time picker is opened.
     */
    private String time_dialog_state = "timeTo";

    private CardView parent;
    /**
     * Google marker for the single selected tracker. The marker-click listener compares a tapped
     * marker against it to choose the branch that shows LIST_ALL data for position.
     */
    private Marker marker;
    private MapView osmMap;
    /**
     * The osmdroid item overlay currently on the map. Each new result builds a replacement, and
     * markerRemove takes the old one off the map before new items are drawn.
     */
    private ItemizedOverlayWithFocus<OverlayItem> mOverlay;
    private TextView timeToEditText;
    private TextView dateToEditText, dateFromEditText;
    private TextView timeFromEditText;

    /**
     * Mode of the last action. "lastPosition" and "lastPositionAll" make the refresh loop poll,
     * "dir" marks a drawn route, and "stopPoint" is set once stop-point results arrive. The
     * marker-click listener chooses its branch from this value. The stop-point button sets
     * "stopPoints", which matches no loop branch, so polling pauses while that request runs.
     */
    private String stateAction = "";
    /**
     * Route range as "date time" strings, set by the tracking button (already Gregorian when the
     * language is "fa"). Route marker taps show these in the second card.
     */
    String dateTimeFrom, dateTimeTo;
    private TextView textViewTracker;
    private CardView dateToCardView;
    private CardView dateFromCardView;
    private CardView timeToCardView;
    private CardView timeFromCardView;
    private CardView cardViewTracker;
    private EditText stopPointEditText;
    /**
     * Becomes true once the refresh thread's run method starts, so a later currentLocationRefresh
     * call on this instance does not start a second loop.
     */
    private boolean threadState = false;
    private Thread refreshThread;
    /**
     * Stays null until onMapReady runs. Every path that adds Google markers, polylines or moves
     * the Google camera dereferences it.
     */
    private GoogleMap googleMap = null;
    private Polyline currentPolyline;
    /**
     * "" means no tracker is chosen and "all" means every tracker; any other value is a device
     * serial. The serial is sent as the "tracker" or "DeviceSerial" POST parameter, and the dialog
     * buttons test for the first two values before sending.
     */
    private String deviceId = "";
    private final String LAST_POSITION_URL = "https://www.tracking-portal.example/api/LastPosition.php";
    private final String LAST_POSITION_ALL_URL = "https://www.tracking-portal.example/api/LastPositionAll.php";

    private final String DRAW_POLY_LINE_URL = "https://www.tracking-portal.example/api/DrawPolyLine.php";

    private MarkerOptions markerOptions;
    private String markerTitle;
    private final String STOP_POINT_URL = "https://www.tracking-portal.example/api/StopPositions.php";
    /**
     * Filled by getSerials_Request: index 0 holds the all-trackers label and index i+1 holds the
     * title of serial i.
     */
    private String[] device;
    private GetSerialsModel list;
    private boolean stopPointMarker = false;
    /**
     * Google markers from the last multi-marker result: all trackers, the route start and end, or
     * the stop points. Each marker's tag is its row index in the matching data, and markerRemove
     * removes every entry.
     */
    private Marker[] markerAll = null;
    private LastPositionAllModel listPositionAll;
    /**
     * Tag of the marker whose detail card was last shown, kept as a string. showDetail and
     * showDetail2 compare the incoming tag with it, so a repeat tap on the same marker toggles the
     * card instead of just showing it.
     */
    private String markerPosition = "";
    private ConstraintLayout constraintLayout2;
    private TextView textViewName2Main;
    private TextView textViewDeviceName2Main;
    private TextView textViewPelak2Main;
    private TextView textViewFromMain;
    private TextView textViewToMain;
    private TextView textViewDurationMain;
    private TextView textView11;
    /**
     * osmdroid route line, created by drawPolyline_Request. markerRemove empties its points rather
     * than removing the overlay.
     */
    private Polyline lineOsm;
    private MarkerOptions place1, place2;
    private com.google.android.gms.maps.model.Polyline line = null;
    private CircleImageView imageViewPro2Main;
    private FloatingActionButton mButtonMapType;
    /**
     * OSM_MAP_TYPE and GOOGLE_MAP_TYPE are the two values stored through sp.setMapType.
     * initMapWidget and drawPolyline_Request compare the stored value with GOOGLE_MAP_TYPE.
     */
    private final String OSM_MAP_TYPE = "osm";
    public static final String GOOGLE_MAP_TYPE = "google";
    /**
     * Index into TrackerListActivity.LIST_ALL data for the selected tracker, read from the
     * Vars.POSITION extra. -1 means no tracker was passed. The search dialog sets it to the list
     * index minus one, so picking the all-trackers entry also gives -1.
     */
    int position;
    /**
     * Stop-point rows of 10 fields each. Columns 0 and 1 hold latitude and longitude, 2 is the
     * Google marker title and osmdroid snippet, 3 is the osmdroid title, and 5, 6 and 7 become the
     * from, to and duration texts in the second card.
     */
    private String[][] data;
    private DateConvert dateConvert;
    /**
     * Route rows of 5 fields each. Only columns 0 and 1, latitude and longitude, are read in this
     * class.
     */
    private String[][] dataDraw;
    private List<GeoPoint> geoPoints = null;
    private String deviceTitle = "";
    /**
     * dateFrom, timeFrom, dateTo and timeTo stay null until a picker sets them. They survive
     * between openings of the tracker dialog, so the dialog shows the last choice instead of the
     * defaults.
     */
    private String dateFrom;
    private String timeFrom;
    private String dateTo;
    private String timeTo;

    /**
     * Runs before onCreate. The activity is a Context from construction, so storing it here gives
     * the anonymous listeners and dialogs a single reference to use.
     */
    public MainActivity() {
        this.context = this;

    }


    /**
     * Navigation header view, looked up once; the null check in onCreate keeps the first lookup.
     */
    private View hView = null;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Loads osmdroid's settings from the default shared preferences before setContentView
        // inflates the layout that holds the MapView. onPause saves them back.
        Configuration.getInstance().load(getApplicationContext(), PreferenceManager.getDefaultSharedPreferences(getApplicationContext()));
        setContentView(R.layout.activity_main);
        sp = new PrefManage(context);
        dateConvert = new DateConvert();
        markerTitle = getString(R.string.main_markerTitle);
        // initView must run first: it binds osmMap and the card views that initMapWidget, the
        // position branch below and showDetail use. currentLocationRefresh then starts the polling
        // thread, which polls nothing until deviceId and stateAction are set.
        initView();
        initMapWidget();
        currentLocationRefresh();
        Resources resources = getResources();
        android.content.res.Configuration configuration = resources.getConfiguration();
        // Applies a layout direction from the stored language code, such as right-to-left for
        // "fa", and pushes the changed configuration into the resources for views created
        // afterwards.
        configuration.setLayoutDirection(new Locale(sp.getLanguage()));

        context.getResources().updateConfiguration(configuration, context.getResources().getDisplayMetrics());
        // -1 when the caller passed no tracker index; the branches below and onMapReady both test
        // for it.
        position = getIntent().getIntExtra(Vars.POSITION, -1);

        // Hides the first detail card until a marker tap or a fetched position shows it.
        constraintLayout.setVisibility(View.GONE);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        final ImageView imageView_alarm = (ImageView) findViewById(R.id.imageView_alarm1);
        imageView_alarm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(context, AlarmActivity.class));
            }
        });

        // The new-alert icon is shown only while an SMS body is stored in TrackerListActivity and
        // has not been marked read. Otherwise the plain alert icon is shown.
        if (!TrackerListActivity.SMS_BODY.equals("") && !TrackerListActivity.READ_STATE) {
            imageView_alarm.setBackgroundResource(R.drawable.alert_new);
        } else {
            imageView_alarm.setBackgroundResource(R.drawable.alert);
        }

        // A received SMS is stored in TrackerListActivity's static fields as unread, and the alarm
        // icon switches to the new-alert image at once, without reopening this screen.
        SmsReceiver.bindListener(new SmsReceiver.SmsListener() {
            @Override
            public void messageReceived(String messageText) {
                Log.e("Message", messageText);
                TrackerListActivity.READ_STATE = false;
                TrackerListActivity.SMS_BODY = messageText;
                imageView_alarm.setBackgroundResource(R.drawable.alert_new);
            }
        });



        drawer = findViewById(R.id.drawer_layout);
        NavigationView navigationView = findViewById(R.id.nav_view);
        // The toggle links the toolbar's drawer icon to the drawer, and syncState sets the icon to
        // match the drawer's current open or closed state.
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                this, drawer, toolbar, 
                R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawer.addDrawerListener(toggle);
        toggle.syncState();
        navigationView.setNavigationItemSelectedListener(this);


        // header view
        if (hView == null) {
            hView = navigationView.getHeaderView(0);
        }
        // The header shows the stored display name, trimmed, and the login user name.
        TextView textView_name_navHeader = (TextView) hView.findViewById(R.id.textView_name_navHeader);
        TextView textView_userName_navHeader = (TextView) hView.findViewById(R.id.textView_userName_navHeader);
        String name = sp.getName().trim();
        String userName = sp.getUser();

        textView_name_navHeader.setText(name);
        textView_userName_navHeader.setText(userName);

        SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager()
                .findFragmentById(R.id.map);
        // Google map setup continues asynchronously in onMapReady. The osmdroid map is set up
        // synchronously below.
        mapFragment.getMapAsync(this);


        if (position != -1) {

            // Setting a real serial and "lastPosition" here makes the refresh loop start polling
            // this tracker on its next cycle.
            deviceId = TrackerListActivity.LIST_ALL.getData().get(position).getDeviceSerial();
            stateAction = "lastPosition";

            List<OverlayItem> overlayItems = new ArrayList<>();
            // Builds one osmdroid item from the cached latitude and longitude strings. parseDouble
            // throws if either string is not a number.
            overlayItems.add(
                    new OverlayItem(
                            TrackerListActivity.LIST_ALL.getData().get(position).getDriverFullName(),
                            TrackerListActivity.LIST_ALL.getData().get(position).getDeviceTitle(),
                            new GeoPoint(Double.parseDouble(TrackerListActivity.LIST_ALL.getData().get(position).getLastLat()),
                                    Double.parseDouble(TrackerListActivity.LIST_ALL.getData().get(position).getLastLon()))));


            mOverlay = new ItemizedOverlayWithFocus<>
                    (overlayItems,
                            new ItemizedIconOverlay.OnItemGestureListener<OverlayItem>() {
                                @Override
                                public boolean onItemSingleTapUp(final int index, final OverlayItem item) {
                                    // The item index is passed as the marker tag; with a single
                                    // item it is "0", so repeated taps toggle the same card in
                                    // showDetail.
                                    showDetail(
                                            TrackerListActivity.LIST_ALL.getData().get(position).getDriverFullName(),
                                            TrackerListActivity.LIST_ALL.getData().get(position).getSpeed(),
                                            TrackerListActivity.LIST_ALL.getData().get(position).getLastdateTime(),
                                            TrackerListActivity.LIST_ALL.getData().get(position).getDeviceTitle(),
                                            TrackerListActivity.LIST_ALL.getData().get(position).getPhoto(),
                                            TrackerListActivity.LIST_ALL.getData().get(position).getCarNumber(),
                                            TrackerListActivity.LIST_ALL.getData().get(position).getTemp(),
                                            index + "",
                                            TrackerListActivity.LIST_ALL.getData().get(position).getDeviceSerial());

                                    return true;
                                }

                                @Override
                                public boolean onItemLongPress(final int index, final OverlayItem item) {
                                    return false;
                                }
                            }, context);
            // Stops osmdroid from focusing the tapped item, leaving the detail card as the only
            // response to a tap.
            mOverlay.setFocusItemsOnTap(false);

            osmMap.getOverlays().add(mOverlay);

            IMapController iMapController = osmMap.getController();
            // Zoom 15.5 centered on the tracker's last cached position.
            iMapController.setZoom(15.5);

            GeoPoint startPoint = new GeoPoint(Double.parseDouble(TrackerListActivity.LIST_ALL.getData().get(position).getLastLat())
                    , Double.parseDouble(TrackerListActivity.LIST_ALL.getData().get(position).getLastLon()));
            iMapController.setCenter(startPoint);

        } else {
            IMapController iMapController = osmMap.getController();
            // With no tracker selected, the osmdroid map shows a wide default view at zoom 5.5
            // around the fixed point (32, 53).
            iMapController.setZoom(5.5);
            GeoPoint startPoint = new GeoPoint(32.0, 53.0);
            iMapController.setCenter(startPoint);
        }
    }
    /**
     * Builds a Directions web service URL from two points and a travel mode. For example, origin
     * (1.5, 2.5), destination (3.0, 4.0) and mode "driving" give
     * "origin=1.5,2.5&destination=3.0,4.0&mode=driving", followed by "&key=" and the key from
     * R.string.google_maps_key.
     */
    private String getUrl(LatLng origin, LatLng dest, String directionMode) {
        // Origin of route
        String str_origin = "origin=" + origin.latitude + "," + origin.longitude;
        // Destination of route
        String str_dest = "destination=" + dest.latitude + "," + dest.longitude;
        // Mode
        String mode = "mode=" + directionMode;
        // Building the parameters to the web service
        String parameters = str_origin + "&" + str_dest + "&" + mode;
        String output = "https://maps.googleapis.com/maps/api/directions/json?";
        output += parameters + "&key=" + getString(R.string.google_maps_key);
        return output;
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // ContextLang.wrap is applied first and Calligraphy wraps the result, so the language
        // context is what Calligraphy decorates. Inflated views then get both the chosen locale
        // and the configured font.
        super.attachBaseContext(CalligraphyContextWrapper.wrap(ContextLang.wrap(newBase)));
    }


    /**
     * Called once the Google map is available: applies the saved map type, shows the
     * selected tracker and registers the click listeners.
     */
    @Override
    public void onMapReady(GoogleMap googleMap) {
        this.googleMap = googleMap;
        // Stored "0" selects the hybrid satellite map and any other value selects the normal map.
        // showMapTypeDialog writes these same values.
        if (sp.getGoogleMapType().equals("0")) {
            this.googleMap.setMapType(GoogleMap.MAP_TYPE_HYBRID);
        } else {
            this.googleMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
        }

        // The location layer is enabled only when fine or coarse location is already granted.
        // Otherwise, on Android 6 and later, both permissions are requested with request code 100
        // and the layer stays off for this session.
        if (ActivityCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                &&
                ActivityCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
                requestPermissions(new String[]{android.Manifest.permission.ACCESS_COARSE_LOCATION, android.Manifest.permission.ACCESS_FINE_LOCATION}, 100);
        } else {
            this.googleMap.setMyLocationEnabled(true);
        }
        if (position != -1) {
            LatLng latLng = new LatLng(Double.parseDouble(TrackerListActivity.LIST_ALL.getData().get(position).getLastLat()),
                    Double.parseDouble(TrackerListActivity.LIST_ALL.getData().get(position).getLastLon()));
            // The marker tag is position, so the marker-click listener can tell this marker apart
            // and showDetail receives the same tag string.
            marker = customMarker(latLng, R.drawable.marker_circle, markerTitle, position);
            // Zoom 14 on the tracker's cached position; the detail card is shown for the same row.
            CameraUpdate location = CameraUpdateFactory.newLatLngZoom(latLng, 14);
            googleMap.animateCamera(location);
            showDetail(
                    TrackerListActivity.LIST_ALL.getData().get(position).getDriverFullName(),
                    TrackerListActivity.LIST_ALL.getData().get(position).getSpeed(),
                    TrackerListActivity.LIST_ALL.getData().get(position).getLastdateTime(),
                    TrackerListActivity.LIST_ALL.getData().get(position).getDeviceTitle(),
                    TrackerListActivity.LIST_ALL.getData().get(position).getPhoto(),
                    TrackerListActivity.LIST_ALL.getData().get(position).getCarNumber(),
                    TrackerListActivity.LIST_ALL.getData().get(position).getTemp(),
                    position + "",
                    TrackerListActivity.LIST_ALL.getData().get(position).getDeviceSerial());

        } else {
            // Without a selected tracker the card stays hidden and the Google camera shows a
            // continent-scale view (zoom 3) at the same default point used for osmdroid.
            parent.setVisibility(View.GONE);
            googleMap.animateCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(32, 53), 3));

        }
        this.googleMap.setOnMapClickListener(new GoogleMap.OnMapClickListener() {
            @Override
            public void onMapClick(LatLng latLng2) {
                // The "-1" tag makes showDetail only hide both cards, so tapping empty map space
                // closes the detail. The other arguments are still read from LIST_ALL item 0, and
                // its pelak text is still parsed.
                showDetail(
                        TrackerListActivity.LIST_ALL.getData().get(0).getDriverFullName(),
                        TrackerListActivity.LIST_ALL.getData().get(0).getSpeed(),
                        TrackerListActivity.LIST_ALL.getData().get(0).getLastdateTime(),
                        TrackerListActivity.LIST_ALL.getData().get(0).getDeviceTitle(),
                        TrackerListActivity.LIST_ALL.getData().get(0).getPhoto(),
                        TrackerListActivity.LIST_ALL.getData().get(0).getCarNumber(),
                        TrackerListActivity.LIST_ALL.getData().get(0).getTemp(),
                        "-1", "");

            }

        });
        this.googleMap.setOnMarkerClickListener(new GoogleMap.OnMarkerClickListener() {
            @Override
            public boolean onMarkerClick(final Marker clickedMarker) {
                // The first branch matches only the single-tracker marker; any other tapped marker
                // is resolved through stateAction.
                if (clickedMarker.equals(marker)) {
                    showDetail(
                            TrackerListActivity.LIST_ALL.getData().get(position).getDriverFullName(),
                            TrackerListActivity.LIST_ALL.getData().get(position).getSpeed(),
                            TrackerListActivity.LIST_ALL.getData().get(position).getLastdateTime(),
                            TrackerListActivity.LIST_ALL.getData().get(position).getDeviceTitle(),
                            TrackerListActivity.LIST_ALL.getData().get(position).getPhoto(),
                            TrackerListActivity.LIST_ALL.getData().get(position).getCarNumber(),
                            TrackerListActivity.LIST_ALL.getData().get(position).getTemp(),
                            clickedMarker.getTag() + "",
                            TrackerListActivity.LIST_ALL.getData().get(position).getDeviceSerial());

                } else if (stateAction == "stopPoint") {
                    // Stop-point markers carry their row index as tag. The card shows the row's
                    // from, to and duration fields, columns 5 to 7 of data.
                    int index = Integer.parseInt(clickedMarker.getTag() + "");
                    showDetail2(
                            TrackerListActivity.LIST_ALL.getData().get(position).getDriverFullName(),
                            TrackerListActivity.LIST_ALL.getData().get(position).getDeviceTitle(),
                            TrackerListActivity.LIST_ALL.getData().get(position).getPhoto(),
                            TrackerListActivity.LIST_ALL.getData().get(position).getCarNumber(),
                            clickedMarker.getTag() + "",
                            data[index][5], data[index][6], data[index][7]);
                } else if (stateAction == "dir") {
                    // Route end markers carry tag 0 or 1; the card shows the range chosen in the
                    // dialog, with no duration.
                    int index = Integer.parseInt(clickedMarker.getTag() + "");

                    showDetail2(
                            TrackerListActivity.LIST_ALL.getData().get(position).getDriverFullName(),
                            TrackerListActivity.LIST_ALL.getData().get(position).getDeviceTitle(),
                            TrackerListActivity.LIST_ALL.getData().get(position).getPhoto(),
                            TrackerListActivity.LIST_ALL.getData().get(position).getCarNumber(),
                            clickedMarker.getTag() + "",
                            dateTimeFrom, dateTimeTo, "");
                } else {

                    // Remaining case: markers from the all-trackers result, whose tag is the row
                    // index in listPositionAll.
                    int index = (Integer) clickedMarker.getTag();
                    showDetail(listPositionAll.getData().get(index).getDriverFullName(),
                            listPositionAll.getData().get(index).getSpeed(),
                            listPositionAll.getData().get(index).getLastdateTime(),
                            listPositionAll.getData().get(index).getDeviceTitle(),
                            listPositionAll.getData().get(index).getPhoto(),
                            listPositionAll.getData().get(index).getCarNumber(),
                            listPositionAll.getData().get(index).getTemp(),
                            clickedMarker.getTag() + "",
                            listPositionAll.getData().get(index).getDeviceSerial());
                }

                // Returning false lets the Google map also do its default marker behavior
                // (centering the camera and opening the info window) after the card is updated.
                return false;
            }

        });


    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads osmdroid settings and resumes the MapView, matching the save and pause in
        // onPause.
        Configuration.getInstance().load(getApplicationContext(), PreferenceManager.getDefaultSharedPreferences(getApplicationContext()));
        if (osmMap != null) {
            osmMap.onResume();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        Configuration.getInstance().save(getApplicationContext(), PreferenceManager.getDefaultSharedPreferences(getApplicationContext()));
        if (osmMap != null) {
            osmMap.onPause();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Interrupting wakes the refresh thread from Thread.sleep with InterruptedException, which
        // ends its loop. Requests already queued still complete.
        if (refreshThread != null)
            refreshThread.interrupt();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.button:
                showDialog();
                break;
            case R.id.button_mapType:
                showMapTypeDialog();
                break;
        }
    }

    @Override
    public void onBackPressed() {
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        // Back closes an open drawer first; only when the drawer is closed does it leave the
        // activity.
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        } else {
            super.onBackPressed();
        }
    }

    @SuppressWarnings("StatementWithEmptyBody")
    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        // Handle navigation view item clicks here.
        int id = item.getItemId();

        if (id == R.id.nav_home) {
            startActivity(new Intent(getApplicationContext(), TrackerListActivity.class));
        } else if (id == R.id.nav_gallery) {
            startActivity(new Intent(getApplicationContext(), MainActivity.class));
        } else if (id == R.id.nav_slideshow) {
            startActivity(new Intent(getApplicationContext(), ReportsActivity.class));
        } else if (id == R.id.nav_definitions) {
            startActivity(new Intent(getApplicationContext(), DefinitionsActivity.class));
        } else if (id == R.id.nav_tools) {
            startActivity(new Intent(getApplicationContext(), SettingActivity.class));
        } else if (id == R.id.nav_profile) {
            startActivity(new Intent(getApplicationContext(), EditprofileActivity.class));
        } else if (id == R.id.nav_pass) {
            startActivity(new Intent(getApplicationContext(), ChangePasswordActivity.class));
        } else if (id == R.id.nav_share) {
            startActivity(new Intent(getApplicationContext(), AboutUsActivity.class));
        } else if (id == R.id.nav_send) {
            // Switches between "fa" and "en", each with its own font file. It restarts this
            // activity in a cleared task so the new language and direction apply from onCreate and
            // attachBaseContext.
            String font = "";
            if (sp.getLanguage().equals("fa")) {
                sp.setLanguage("en");
                font = "fonts/IRANSansMobile1.ttf";
            } else {
                sp.setLanguage("fa");
                font = "fonts/IRANSansMobile.ttf";
            }

            Intent intent = new Intent(getApplicationContext(), MainActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
            // Sets Calligraphy's default font path, which CalligraphyContextWrapper uses when it
            // inflates views.
            CalligraphyConfig.initDefault(new CalligraphyConfig.Builder()
                    .setDefaultFontPath(font)
                    .setFontAttrId(R.attr.fontPath)
                    .build()
            );
        } else if (id == R.id.nav_exit) {
            new DialogLoading(context) {
                @Override
                public void setPositiveButton() {

                    // On confirmation: stored status becomes 0, the static caches shared with the
                    // reports and tracker screens are cleared, and every activity in the task is
                    // finished.
                    sp.setStatus(0);
                    ReportsActivity.balanceModel = null;
                    TrackerListActivity.SMS_BODY = "";
                    TrackerListActivity.LIST_ALL = null;
                    finishAffinity();
                }
            }.showDialog(getString(R.string.message_exit), getString(R.string.dialog_no), getString(R.string.dialog_yes), true);

        }
        // Whichever item was chosen, the drawer is closed and the selection is reported as
        // handled.
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        drawer.closeDrawer(GravityCompat.START);
        return true;
    }

    /**
     * POSTs the login user name and fills list and device from the reply. A loading dialog shows
     * until the reply or the error arrives.
     */
    public void getSerials_Request(final String url) throws JSONException {
        final DialogLoading dialog = new DialogLoading(this);
        dialog.loading(true);
        StringRequest stringRequest = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                dialog.loading(false);
                Gson gson = new Gson();
                // The reply is a bare JSON array. Wrapping it as {"data": ...} lets Gson fill the
                // model's data list. The same wrapping is used for the other model replies in this
                // class.
                list = gson.fromJson("{\"data\":" + response + "}", GetSerialsModel.class);
                // Array length is one more than the serial count. With 2 serials, device has 3
                // entries: the all-trackers label, then titles 0 and 1 shifted to indexes 1 and 2.
                device = new String[list.getData().size() + 1];
                device[0] = getString(R.string.all_trackers);
                // fill device titles
                for (int i = 1; i <= list.getData().size(); i++) {
                    device[i] = list.getData().get(i - 1).getDeviceTitle();
                }
            }


        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                dialog.loading(false);
                try {
                    // The retry button re-sends the same request with the same URL, and the other
                    // button finishes every activity in the task. If building or showing the
                    // dialog throws, a toast with the same message is shown instead.
                    new DialogLoading(MainActivity.this) {
                        @Override
                        public void setPositiveButton() {
                            try {
                                getSerials_Request(url);
                            } catch (JSONException e) {
                            }
                        }

                        @Override
                        public void setNegativeButton() {
                            finishAffinity();
                        }


                    }.showDialog(getString(R.string.message_error_1), getString(R.string.dialog_reTry), false);
                } catch (Exception e) {
                    Toast.makeText(getApplicationContext(), getString(R.string.message_error_1), Toast.LENGTH_LONG).show();
                }
            }
        }) {
            @Override
            protected Map<String, String> getParams() {

                Map<String, String> params = new HashMap<>();
                params.put("LoginUserName", sp.getUser());
                return params;
            }

        };

        RequestQueue requestQueue = Utility.requestQueue(getApplicationContext());
        requestQueue.add(stringRequest);


    }

    /**
     * Fetches one tracker's last position, redraws it on both maps and zooms in closer than the
     * initial view. The fresh values are also written back into LIST_ALL at position, so position
     * must index the row for deviceId.
     */
    public void getLastPosition_Request(final String url, final String deviceId) throws JSONException {
        final DialogLoading dialog = new DialogLoading(context);
        dialog.loading(true);
        StringRequest stringRequest = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {

                dialog.loading(false);
                stopPointMarker = false;
                // Passing tag "-1" first hides both cards and clears nothing else; stopPointMarker
                // is reset since this result has no stop points.
                showDetail("", "", "", "", "", "", "","-1","");

                // The server answers "0" when it has no position; only a toast is shown, and the
                // previous markers stay on the map.
                if (response.equals("0")) {
                    Toast.makeText(getApplicationContext(), getString(R.string.message_location_notFound), Toast.LENGTH_LONG).show();
                } else {
                    Gson gson = new Gson();
                    final LastPositionModel list = gson.fromJson("{\"data\":" + response + "}", LastPositionModel.class);

                    LatLng latLng = new LatLng(Double.parseDouble(list.getData().get(0).getLastLat()), Double.parseDouble(list.getData().get(0).getLastLon()));


                    // remove all markers
                    markerRemove();

                    // Old markers, overlays and lines were removed just before. The new marker
                    // gets tag 0.
                    marker = customMarker(latLng, R.drawable.marker_circle, markerTitle, 0);
                    CameraUpdate location = CameraUpdateFactory.newLatLngZoom(latLng, 17);
                    googleMap.animateCamera(location);

                    List<OverlayItem> items = new ArrayList<>();
                    items.add(
                            new OverlayItem(
                                    list.getData().get(0).getDriverFullName(),
                                    list.getData().get(0).getDeviceTitle(),
                                    new GeoPoint(Double.parseDouble(list.getData().get(0).getLastLat()),
                                            Double.parseDouble(list.getData().get(0).getLastLon()))));

                    mOverlay = new ItemizedOverlayWithFocus<>
                            (items,
                                    new ItemizedIconOverlay.OnItemGestureListener<OverlayItem>() {
                                        @Override
                                        public boolean onItemSingleTapUp(final int index, final OverlayItem item) {
                                            showDetail(
                                                    list.getData().get(0).getDriverFullName(),
                                                    list.getData().get(0).getLastSpeed().toString(),
                                                    list.getData().get(0).getLastdateTime(),
                                                    list.getData().get(0).getDeviceTitle(),
                                                    list.getData().get(0).getPhoto(),
                                                    list.getData().get(0).getCarNumber(),
                                                    list.getData().get(0).getDigital()+"",index+"",deviceId);


                                            return true;
                                        }

                                        @Override
                                        public boolean onItemLongPress(final int index, final OverlayItem item) {
                                            return false;
                                        }
                                    }, context);
                    mOverlay.setFocusItemsOnTap(false);

                    osmMap.getOverlays().add(mOverlay);

                    IMapController iMapController = osmMap.getController();
                    iMapController.setZoom(16.5);

                    GeoPoint startPoint = new GeoPoint(Double.parseDouble(list.getData().get(0).getLastLat())
                            , Double.parseDouble(list.getData().get(0).getLastLon()));
                    iMapController.setCenter(startPoint);
                    // Setting markerPosition to "0" and hiding the card before calling showDetail
                    // with tag "0" forces the same-tag branch to find the card hidden, so it is
                    // shown, not toggled off.
                    markerPosition = "0";
                    constraintLayout.setVisibility(View.GONE);
                    showDetail(
                            list.getData().get(0).getDriverFullName(),
                            list.getData().get(0).getLastSpeed().toString(),
                            list.getData().get(0).getLastdateTime(),
                            list.getData().get(0).getDeviceTitle(),
                            list.getData().get(0).getPhoto(),
                            list.getData().get(0).getCarNumber(),
                            list.getData().get(0).getDigital()+"","0",deviceId);

                    // store the fresh values in the shared tracker list
                    DataPositionAll tracker = TrackerListActivity.LIST_ALL.getData().get(position);

                    // The driver name is copied only when the server sent one, so a cached name
                    // survives a reply without it. All other fields are overwritten.
                    if (list.getData().get(0).getDriverFullName() != null) {
                        tracker.setDriverFullName(list.getData().get(0).getDriverFullName());
                    }
                    tracker.setSpeed(list.getData().get(0).getLastSpeed().toString());
                    tracker.setLastdateTime(list.getData().get(0).getLastdateTime());
                    tracker.setDeviceTitle(list.getData().get(0).getDeviceTitle());
                    tracker.setPhoto(list.getData().get(0).getPhoto());
                    tracker.setCarNumber(list.getData().get(0).getCarNumber());

                    tracker.setTemp(list.getData().get(0).getDigital()+"");

                    // Storing the row back in the shared list lets later taps and the tracker list
                    // screen see the same fresh values.
                    TrackerListActivity.LIST_ALL.getData().set(position, tracker);
                }

            }


        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                dialog.loading(false);
                try {
                    new DialogLoading(MainActivity.this) {
                        @Override
                        public void setPositiveButton() {
                            try {
                                getLastPosition_Request(url, deviceId);
                            } catch (JSONException e) {
                            }
                        }

                        @Override
                        public void setNegativeButton() {
                            finishAffinity();
                        }


                    }.showDialog(getString(R.string.message_error_1), getString(R.string.dialog_reTry), false);
                } catch (Exception e) {
                    Toast.makeText(getApplicationContext(), getString(R.string.message_error_1), Toast.LENGTH_LONG).show();
                }
            }
        }) {
            @Override
            protected Map<String, String> getParams() {

                Map<String, String> params = new HashMap<>();
                params.put("tracker", deviceId);
                return params;
            }

        };

        RequestQueue requestQueue = Utility.requestQueue(getApplicationContext());
        requestQueue.add(stringRequest);


    }

    /**
     * Silent version of getLastPosition_Request used by the refresh loop. It shows no loading
     * dialog, ignores errors, keeps the current zoom on both maps and updates only the card's
     * texts, without changing card visibility.
     */
    public void getLastPosition_thread(final String url, final String deviceId) throws JSONException {

        StringRequest stringRequest = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.e("mapThread", "Last Position is run!!!");

                stopPointMarker = false;

                // A "0" reply leaves everything as it is, including the previous markers.
                if (!response.equals("0")) {
                    Gson gson = new Gson();
                    final LastPositionModel list = gson.fromJson("{\"data\":" + response + "}", LastPositionModel.class);

                    LatLng latLng = new LatLng(Double.parseDouble(list.getData().get(0).getLastLat()), Double.parseDouble(list.getData().get(0).getLastLon()));

                    // remove all markers
                    markerRemove();

                    marker = customMarker(latLng, R.drawable.marker_circle, markerTitle, 0);

                    // Keeps the user's current Google zoom and pans over 2 seconds, so a periodic
                    // refresh does not reset the view.
                    CameraUpdate location = CameraUpdateFactory.newLatLngZoom(latLng, googleMap.getCameraPosition().zoom);
                    googleMap.animateCamera(location, 2000, null);

                    List<OverlayItem> items = new ArrayList<>();
                    items.add(
                            new OverlayItem(
                                    list.getData().get(0).getDriverFullName(),
                                    list.getData().get(0).getDeviceTitle(),
                                    new GeoPoint(Double.parseDouble(list.getData().get(0).getLastLat()),
                                            Double.parseDouble(list.getData().get(0).getLastLon()))));

                    mOverlay = new ItemizedOverlayWithFocus<>
                            (items,
                                    new ItemizedIconOverlay.OnItemGestureListener<OverlayItem>() {
                                        @Override
                                        public boolean onItemSingleTapUp(final int index, final OverlayItem item) {
                                            showDetail(
                                                    list.getData().get(0).getDriverFullName(),
                                                    list.getData().get(0).getLastSpeed().toString(),
                                                    list.getData().get(0).getLastdateTime(),
                                                    list.getData().get(0).getDeviceTitle(),
                                                    list.getData().get(0).getPhoto(),
                                                    list.getData().get(0).getCarNumber(),
                                                    list.getData().get(0).getDigital()+"",index+"",deviceId);


                                            return true;
                                        }

                                        @Override
                                        public boolean onItemLongPress(final int index, final OverlayItem item) {
                                            return false;
                                        }
                                    }, context);
                    mOverlay.setFocusItemsOnTap(false);

                    osmMap.getOverlays().add(mOverlay);

                    IMapController iMapController = osmMap.getController();
                    // Reapplies osmdroid's current zoom so only the center moves to the new
                    // position.
                    iMapController.setZoom(osmMap.getZoomLevelDouble());

                    GeoPoint startPoint = new GeoPoint(Double.parseDouble(list.getData().get(0).getLastLat())
                            , Double.parseDouble(list.getData().get(0).getLastLon()));
                    iMapController.setCenter(startPoint);
                    // store the fresh values in the shared tracker list
                    DataPositionAll tracker = TrackerListActivity.LIST_ALL.getData().get(position);

                    if (list.getData().get(0).getDriverFullName() != null) {
                        tracker.setDriverFullName(list.getData().get(0).getDriverFullName());
                    }
                    tracker.setSpeed(list.getData().get(0).getLastSpeed().toString());
                    tracker.setLastdateTime(list.getData().get(0).getLastdateTime());
                    tracker.setDeviceTitle(list.getData().get(0).getDeviceTitle());
                    tracker.setPhoto(list.getData().get(0).getPhoto());
                    tracker.setCarNumber(list.getData().get(0).getCarNumber());

                    tracker.setTemp(list.getData().get(0).getDigital()+"");


                    TrackerListActivity.LIST_ALL.getData().set(position, tracker);

                    // Card fields are refreshed in place from the updated LIST_ALL row, using the
                    // same formatting as showDetail.
                    textViewSpeedMain.setText(TrackerListActivity.LIST_ALL.getData().get(position).getSpeed() + " km/h");
                    textViewTempMain.setText("");
                    if (sp.getLanguage().equals("fa")) {
                        textViewDateMain.setText(dateConvert.GregorianToPersian(
                                TrackerListActivity.LIST_ALL.getData().get(position).getLastdateTime()
                                , true));
                    } else {
                        textViewDateMain.setText(TrackerListActivity.LIST_ALL.getData().get(position).getLastdateTime());
                    }
                    // Temperature is shown only when the cached value is not blank, ser[0] is "s"
                    // or "S", and the value is neither "-100" nor "-101". Otherwise the field
                    // stays empty.
                    if (!TrackerListActivity.LIST_ALL.getData().get(position).getTemp().trim().equals("")) {
                        String[] ser = deviceId.trim().split("|");
                        if (ser[0].equals("s") || ser[0].equals("S")) {
                            if ((!TrackerListActivity.LIST_ALL.getData().get(position).getTemp().equals("-100")) &&
                                    (!TrackerListActivity.LIST_ALL.getData().get(position).getTemp().equals("-101"))) {
                                textViewTempMain.setText(TrackerListActivity.LIST_ALL.getData().get(position).getTemp() + " \u00B0C");
                            }
                        }


                    }
                }

            }


        }, new Response.ErrorListener() {
            // Errors are dropped here so the background loop shows no dialogs; the next cycle
            // simply tries again.
            @Override
            public void onErrorResponse(VolleyError error) {

            }
        }) {
            @Override
            protected Map<String, String> getParams() {

                Map<String, String> params = new HashMap<>();
                params.put("tracker", deviceId);
                return params;
            }

        };

        RequestQueue requestQueue = Utility.requestQueue(getApplicationContext());
        requestQueue.add(stringRequest);


    }

    /**
     * Fetches every tracker of the logged-in user and draws one marker per tracker on both maps.
     * It replaces listPositionAll, which marker taps then index by tag.
     */
    public void getLastPositionAll_Request(final String url) throws JSONException {
        final DialogLoading dialog = new DialogLoading(context);
        dialog.loading(true);
        StringRequest stringRequest = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {

                Log.e("mapThread", "Last Position All is run!!!");
                dialog.loading(false);
                // Both detail cards are hidden before any result is drawn, so no card describes a
                // marker that is about to be removed.
                constraintLayout.setVisibility(View.GONE);
                stopPointMarker = false;
                showDetail("", "", "", "", "", "", "","-1","");

                if (response.equals("0")) {
                    Toast.makeText(getApplicationContext(), getString(R.string.message_data_notFound), Toast.LENGTH_LONG).show();
                } else {
                    Gson gson = new Gson();
                    listPositionAll = gson.fromJson("{\"data\":" + response + "}", LastPositionAllModel.class);
                    // remove all markers
                    markerRemove();

                    // Each Google marker's tag is its row index i, matching listPositionAll and
                    // the osmdroid item index used by the tap listener.
                    markerAll = new Marker[listPositionAll.getData().size()];
                    for (int i = 0; i < listPositionAll.getData().size(); i++) {
                        LatLng latLng = new LatLng(Double.parseDouble(listPositionAll.getData().get(i).getLastLat()), Double.parseDouble(listPositionAll.getData().get(i).getLastLon()));
                        markerAll[i] = customMarker(latLng, R.drawable.marker_circle, listPositionAll.getData().get(i).getDeviceTitle(), i);


                    }



                    // The camera fits a bounding box around all markers with 100 px padding. For
                    // example, markers at latitudes 10 and 20 give a box spanning at least that
                    // range.
                    LatLngBounds.Builder builder = new LatLngBounds.Builder();
                    for (Marker marker : markerAll) {
                        builder.include(marker.getPosition());
                    }

                    CameraUpdate cu = CameraUpdateFactory.newLatLngBounds(builder.build(), 100);
                    googleMap.animateCamera(cu);
                    List<OverlayItem> items = new ArrayList<>();
                    for (int i = 0; i < listPositionAll.getData().size(); i++) {
                        items.add(
                                new OverlayItem(
                                        listPositionAll.getData().get(i).getDriverFullName(),
                                        listPositionAll.getData().get(i).getDeviceTitle(),
                                        new GeoPoint(Double.parseDouble(listPositionAll.getData().get(i).getLastLat()),
                                                Double.parseDouble(listPositionAll.getData().get(i).getLastLon()))));
                    }

                    // The osmdroid tap index is the item's position in items, built in the same
                    // order as listPositionAll, so the index selects the right row.
                    mOverlay = new ItemizedOverlayWithFocus<>
                            (items,
                                    new ItemizedIconOverlay.OnItemGestureListener<OverlayItem>() {
                                        @Override
                                        public boolean onItemSingleTapUp(final int index, final OverlayItem item) {
                                            showDetail(
                                                    listPositionAll.getData().get(index).getDriverFullName(),
                                                    listPositionAll.getData().get(index).getSpeed(),
                                                    listPositionAll.getData().get(index).getLastdateTime(),
                                                    listPositionAll.getData().get(index).getDeviceTitle(),
                                                    listPositionAll.getData().get(index).getPhoto(),
                                                    listPositionAll.getData().get(index).getCarNumber(),
                                                    listPositionAll.getData().get(index).getTemp(),
                                                    index+"",
                                                    listPositionAll.getData().get(index).getDeviceSerial());


                                            return true;
                                        }

                                        @Override
                                        public boolean onItemLongPress(final int index, final OverlayItem item) {
                                            return false;
                                        }
                                    }, context);
                    mOverlay.setFocusItemsOnTap(false);

                    osmMap.getOverlays().add(mOverlay);

                    IMapController iMapController = osmMap.getController();
                    // The osmdroid view resets to the wide default at zoom 5.5 around (32, 53)
                    // instead of fitting the markers.
                    iMapController.setZoom(5.5);
                    GeoPoint startPoint = new GeoPoint(32.0, 53.0);
                    iMapController.setCenter(startPoint);

                }

            }


        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                dialog.loading(false);
                try {
                    new DialogLoading(MainActivity.this) {
                        @Override
                        public void setPositiveButton() {
                            try {
                                getLastPositionAll_Request(url);
                            } catch (JSONException e) {
                            }
                        }

                        @Override
                        public void setNegativeButton() {
                            finishAffinity();
                        }


                    }.showDialog(getString(R.string.message_error_1), getString(R.string.dialog_reTry), false);
                } catch (Exception e) {
                    Toast.makeText(getApplicationContext(), getString(R.string.message_error_1), Toast.LENGTH_LONG).show();
                }
            }
        }) {
            @Override
            protected Map<String, String> getParams() {

                Map<String, String> params = new HashMap<>();
                params.put("LoginUserName", sp.getUser());
                return params;
            }

        };

        RequestQueue requestQueue = Utility.requestQueue(getApplicationContext());
        requestQueue.add(stringRequest);


    }

    /**
     * Fetches a tracker's logged points for a date range and draws them as a line with start and
     * end markers. The Google layer is drawn only in Google map mode; the osmdroid layer is built
     * in both modes.
     */
    public void drawPolyline_Request(final String url, final String deviceId, final String dateTimeFrom, final String dateTimeTo) throws JSONException {
        final DialogLoading dialog = new DialogLoading(context);
        dialog.loading(true);
        StringRequest stringRequest = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                dialog.loading(false);
                // showDetail with "-1" hides the first card, and its first step hides the second
                // card too. The showDetail2 call at the end therefore finds it hidden and shows
                // it, even if the tags match.
                showDetail("", "", "", "", "", "", "","-1","");

                markerRemove();
                Log.e("trac", response);
                if (response.trim().equals("0")) {
                    Toast.makeText(getApplicationContext(), getString(R.string.message_data_notFound), Toast.LENGTH_LONG).show();
                } else {

                    // each point is sent as 5 '|'-separated values
                    dataDraw = new String[response.split("\\|").length / 5][5];
                    // The reply is a flat '|' separated list, 5 values per point. For 12 tokens,
                    // 12 / 5 = 2 rows are kept, so tokens 0 to 9 fill dataDraw and tokens 10 and
                    // 11 are ignored.
                    String[] ar = response.split("\\|");
                    int temp = 0;

                    for (int i = 0; i < ar.length / 5; i++) {
                        for (int j = 0; j < 5; j++) {
                            dataDraw[i][j] = ar[temp];
                            temp++;
                        }

                    }
                    // for google map
                    if (sp.getMapType().equals(GOOGLE_MAP_TYPE)) {
                        PolylineOptions options = new PolylineOptions().width(5).color(Color.BLACK).geodesic(true);

                        for (int i = 0; i < ar.length / 5; i++) {
                            options.add(new LatLng(Double.parseDouble(dataDraw[i][0]), Double.parseDouble(dataDraw[i][1])));
                        }
                        line = googleMap.addPolyline(options);


                        // The camera fits all route points with 100 px padding.
                        LatLngBounds.Builder builder = new LatLngBounds.Builder();
                        for (LatLng latLng : options.getPoints()) {
                            builder.include(latLng);
                        }


                        CameraUpdate cu = CameraUpdateFactory.newLatLngBounds(builder.build(), 100);
                        googleMap.animateCamera(cu);
                        // markerAll holds just the two ends: tag 0 at the first point, with the
                        // green start style, and tag 1 at the last point, at index rows minus one.
                        markerAll = new Marker[2];
                        LatLng latLng1 = new LatLng(Double.parseDouble(dataDraw[0][0]), Double.parseDouble(dataDraw[0][1]));
                        markerAll[0] = customMarker(latLng1, R.drawable.marker_start, "Origin", 0);
                        latLng1 = new LatLng(Double.parseDouble(dataDraw[ar.length / 5 - 1][0]), Double.parseDouble(dataDraw[ar.length / 5 - 1][1]));
                        markerAll[1] = customMarker(latLng1, R.drawable.marker_end, "Destination", 1);
                    }

                    // for OSM map
                    List<OverlayItem> items = new ArrayList<>();
                    // Only the end item gets the osm_mar drawable; the start item keeps the
                    // overlay's default marker.
                    Drawable markerEnd = MainActivity.this.getResources().getDrawable(R.drawable.osm_mar);


                    items.add(
                            new OverlayItem(
                                    "",
                                    "",
                                    new GeoPoint(Double.parseDouble(dataDraw[0][0]), Double.parseDouble(dataDraw[0][1]))));

                    items.add(
                            new OverlayItem(
                                    "",
                                    "",
                                    new GeoPoint(Double.parseDouble(dataDraw[ar.length / 5 - 1][0]), Double.parseDouble(dataDraw[ar.length / 5 - 1][1]))));
                    items.get(1).setMarker(markerEnd);


                    mOverlay = new

                            ItemizedOverlayWithFocus<>

                            (items,
                                    new ItemizedIconOverlay.OnItemGestureListener<OverlayItem>() {
                                        @Override
                                        public boolean onItemSingleTapUp(final int index, final OverlayItem item) {
                                            // Tapping either end shows the route card with the
                                            // dialog's range; the item index (0 or 1) becomes the
                                            // card tag.
                                            showDetail2(
                                                    TrackerListActivity.LIST_ALL.getData().get(position).getDriverFullName(),
                                                    TrackerListActivity.LIST_ALL.getData().get(position).getDeviceTitle(),
                                                    TrackerListActivity.LIST_ALL.getData().get(position).getPhoto(),
                                                    TrackerListActivity.LIST_ALL.getData().get(position).getCarNumber(),
                                                    index + "",
                                                    MainActivity.this.dateTimeFrom, MainActivity.this.dateTimeTo, "");
                                            return true;
                                        }

                                        @Override
                                        public boolean onItemLongPress(final int index, final OverlayItem item) {
                                            return false;
                                        }
                                    }, context

                            );
                    mOverlay.

                            setFocusItemsOnTap(false);

                    osmMap.getOverlays().

                            add(mOverlay);
                    // add polyline in osm
                    geoPoints = new ArrayList<>();

                    // Points that fail to parse are skipped, so the osmdroid line may have fewer
                    // points than dataDraw has rows.
                    for (
                            int i = 0;
                            i < ar.length / 5; i++) {
                        try {

                            geoPoints.add(new GeoPoint(Double.parseDouble(dataDraw[i][0]), Double.parseDouble(dataDraw[i][1])));
                        } catch (Exception e) {

                        }

                    }

                    lineOsm = new Polyline();
                    lineOsm.setWidth(4f);
                    lineOsm.setPoints(geoPoints);
                    lineOsm.setOnClickListener(new Polyline.OnClickListener() {
                        @Override
                        public boolean onClick(final Polyline polyline, final MapView mapView, final GeoPoint eventPos) {
                            return false;
                        }
                    });

                    // The line goes through the overlay manager, separately from mOverlay, so
                    // removing mOverlay leaves it in place. markerRemove empties its points
                    // instead.
                    osmMap.getOverlayManager().add(lineOsm);

                    IMapController iMapController = osmMap.getController();
                    iMapController.setZoom(13.5);
                    // Centers on the middle point. With 7 points, index 7 / 2 = 3, the fourth
                    // point.
                    if (geoPoints.size() > 0) {
                        GeoPoint startPoint = new GeoPoint(geoPoints.get(geoPoints.size() / 2).getLatitude()
                                , geoPoints.get(geoPoints.size() / 2).getLongitude());
                        iMapController.setCenter(startPoint);
                    }
                    // Shows the route card for the selected tracker, with the range converted for
                    // display in showDetail2 since the duration is empty.
                    showDetail2(
                            TrackerListActivity.LIST_ALL.getData().get(position).getDriverFullName(),
                            TrackerListActivity.LIST_ALL.getData().get(position).getDeviceTitle(),
                            TrackerListActivity.LIST_ALL.getData().get(position).getPhoto(),
                            TrackerListActivity.LIST_ALL.getData().get(position).getCarNumber(),
                            position + "",
                            dateTimeFrom, dateTimeTo, "");
                }

            }


        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                dialog.loading(false);
                try {
                    new DialogLoading(MainActivity.this) {
                        @Override
                        public void setPositiveButton() {
                            try {
                                // Retry re-sends with the same serial and range captured by this
                                // call.
                                drawPolyline_Request(url, deviceId, dateTimeFrom, dateTimeTo);
                            } catch (JSONException e) {
                            }
                        }

                        @Override
                        public void setNegativeButton() {
                            finishAffinity();
                        }


                    }.showDialog(getString(R.string.message_error_1), getString(R.string.dialog_reTry), false);
                } catch (Exception e) {
                    Toast.makeText(getApplicationContext(), getString(R.string.message_error_1), Toast.LENGTH_LONG).show();
                }

            }
        }) {
            @Override
            protected Map<String, String> getParams() {

                Map<String, String> params = new HashMap<>();
                params.put("DeviceSerial", deviceId);
                params.put("LogDateTimeFrom", dateTimeFrom);
                params.put("LogDateTimeTo", dateTimeTo);
                return params;
            }

        };

        RequestQueue requestQueue = Utility.requestQueue(getApplicationContext());
        requestQueue.add(stringRequest);


    }

    /**
     * Fetches places where the tracker stopped longer than overMinutes within the range, and draws
     * one marker per stop on both maps. The rows are kept in data for the tap handlers.
     */
    public void stopPoint_Request(final String url, final String deviceId, final String dateFrom, final String dateTo, final String overMinutes) throws JSONException {
        final DialogLoading dialog = new DialogLoading(context);
        dialog.loading(true);
        StringRequest stringRequest = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                dialog.loading(false);
                constraintLayout.setVisibility(View.GONE);
                // Tag "-1" hides the second card; the first card was hidden just above.
                showDetail2("", "", "", "","-1", "", "", "");

                Log.e("trac", response);
                if (response.trim().equals("0")) {
                    Toast.makeText(getApplicationContext(), getString(R.string.message_data_notFound), Toast.LENGTH_LONG).show();
                } else {
                    LatLng latLng2 = null;
                    stopPointMarker = true;
                    // Marks the result so the Google marker-click listener reads stop rows from
                    // data.
                    stateAction = "stopPoint";

                    // each stop point is sent as 10 '|'-separated values
                    StopPoint stopPoint = (new Gson()).fromJson("{\"str\":" + response.trim() + "}", StopPoint.class);
                    // The reply is one JSON string, not an array. Wrapped as {"str": ...}, Gson
                    // unquotes it into stopPoint.str, which is then split on '|'. With 25 tokens,
                    // 25 / 10 = 2 full rows are built and the last 5 tokens are dropped.
                    String[] strings = stopPoint.str.split("\\|");
                    data = new String[(strings.length) / 10][10];
                    int n = 0;
                    for (int i = 0; i < ((strings.length) / 10); i++) {
                        for (int j = 0; j < 10; j++) {
                            data[i][j] = strings[n];
                            n++;

                        }
                    }
                    // Old markers and overlays are removed only after the new rows are parsed.
                    markerRemove();

                    // Each stop marker is tagged with its row index and titled from column 2.
                    markerAll = new Marker[(strings.length) / 10];
                    for (int i = 0; i < ((strings.length) / 10); i++) {
                        latLng2 = new LatLng(Double.parseDouble(data[i][0]), Double.parseDouble(data[i][1]));
                        markerAll[i] = customMarker(latLng2, R.drawable.marker_circle, data[i][2], i);
                    }
                    // Zooms to 9 on the last stop drawn. The try block keeps any failure here,
                    // such as latLng2 still null when no full row was parsed, from stopping the
                    // osmdroid steps below.
                    try {
                        CameraUpdate location = CameraUpdateFactory.newLatLngZoom(latLng2, 9);
                        googleMap.animateCamera(location);
                    } catch (Exception e2) {
                    }

                    List<OverlayItem> items = new ArrayList<>();

                    for (int i = 0; i < ((strings.length) / 10); i++) {

                        // Column 3 becomes the osmdroid item title when present; column 2 is used
                        // as the snippet.
                        if (data[i][3] != null) {
                            items.add(
                                    new OverlayItem(
                                            data[i][3],
                                            data[i][2],
                                            new GeoPoint(Double.parseDouble(data[i][0]), Double.parseDouble(data[i][1]))));
                        } else {
                            items.add(
                                    new OverlayItem(
                                            "",
                                            data[i][2],
                                            new GeoPoint(Double.parseDouble(data[i][0]), Double.parseDouble(data[i][1]))));

                        }
                    }


                    mOverlay = new

                            ItemizedOverlayWithFocus<>

                            (items,
                                    new ItemizedIconOverlay.OnItemGestureListener<OverlayItem>() {
                                        @Override
                                        public boolean onItemSingleTapUp(final int index, final OverlayItem item) {
                                            // The tap index equals the row index because items
                                            // were added in row order.
                                            showDetail2(
                                                    TrackerListActivity.LIST_ALL.getData().get(position).getDriverFullName(),
                                                    TrackerListActivity.LIST_ALL.getData().get(position).getDeviceTitle(),
                                                    TrackerListActivity.LIST_ALL.getData().get(position).getPhoto(),
                                                    TrackerListActivity.LIST_ALL.getData().get(position).getCarNumber(),
                                                    index+"",
                                                    data[index][5], data[index][6], data[index][7]);

                                            return true;
                                        }

                                        @Override
                                        public boolean onItemLongPress(final int index, final OverlayItem item) {
                                            return false;
                                        }
                                    }, context);
                    mOverlay.setFocusItemsOnTap(false);

                    osmMap.getOverlays().add(mOverlay);

                    IMapController iMapController = osmMap.getController();
                    iMapController.setZoom(11.5);
                    // Centers osmdroid on the middle stop: with 5 stops, data[5 / 2] is data[2].
                    GeoPoint startPoint = new GeoPoint(Double.parseDouble(data[((strings.length) / 10) / 2][0])
                            , Double.parseDouble(data[((strings.length) / 10) / 2][1]));
                    iMapController.setCenter(startPoint);

                }

            }


        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                dialog.loading(false);

                try {
                    new DialogLoading(MainActivity.this) {
                        @Override
                        public void setPositiveButton() {
                            try {
                                stopPoint_Request(url, deviceId, dateFrom, dateTo, overMinutes);
                            } catch (JSONException e) {
                            }
                        }

                        @Override
                        public void setNegativeButton() {
                            finishAffinity();
                        }


                    }.showDialog(getString(R.string.message_error_1), getString(R.string.dialog_reTry), false);
                } catch (Exception e) {
                    Toast.makeText(getApplicationContext(), getString(R.string.message_error_1), Toast.LENGTH_LONG).show();
                }
            }
        }) {
            @Override
            protected Map<String, String> getParams() {

                Map<String, String> params = new HashMap<>();
                params.put("DeviceSerial", deviceId);
                params.put("dateFrom", dateFrom);
                params.put("dateTo", dateTo);
                // overMinutes is sent as typed, for the server to compare against stop durations.
                params.put("Overminutes", overMinutes);
                return params;
            }

        };

        RequestQueue requestQueue = Utility.requestQueue(getApplicationContext());
        requestQueue.add(stringRequest);

    }

    /**
     * Builds the tracker and range dialog. It rebinds the dialog views into fields each time it
     * opens, sets defaults, and wires three actions: current position, route and stop points. Each
     * action checks deviceId and then calls one of the request methods.
     */
    public void showDialog() {
        final Dialog dialog = new Dialog(this, android.R.style.Theme_DeviceDefault_Light_Dialog_MinWidth);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(true);
        dialog.setContentView(R.layout.dialog_activity_main);

        cardViewTracker = (CardView) dialog.findViewById(R.id.cardView_tracker_dialog);
        Button button_correntPoint = (Button) dialog.findViewById(R.id.button_correntPoint_dialog);
        Button button_stopPoint = (Button) dialog.findViewById(R.id.button_stopPoint_dialog);
        Button button_tracking = (Button) dialog.findViewById(R.id.button_tracking_dialog);
        dateToEditText = (TextView) dialog.findViewById(R.id.editText_dateTo_dialog);
        dateFromEditText = (TextView) dialog.findViewById(R.id.editText_dateFrom_dialog);
        timeToEditText = (TextView) dialog.findViewById(R.id.editText_timeTo_dialog);
        timeFromEditText = (TextView) dialog.findViewById(R.id.editText_timeFrom_dialog);
        textViewTracker = (TextView) dialog.findViewById(R.id.textView_tracker_dialog);
        dateToCardView = (CardView) dialog.findViewById(R.id.cardView_dateTo_dialog);
        dateFromCardView = (CardView) dialog.findViewById(R.id.cardView_dateFrom_dialog);
        timeToCardView = (CardView) dialog.findViewById(R.id.cardView_timeTo_dialog);
        timeFromCardView = (CardView) dialog.findViewById(R.id.cardView_timeFrom_dialog);

        stopPointEditText = (EditText) dialog.findViewById(R.id.editText_stopPoint_dialog);
        final DateConvert dc = new DateConvert();
        // With a tracker already selected, the dialog shows its title and sets deviceId to its
        // serial, so the buttons can be used without choosing again.
        if (position != -1) {

            textViewTracker.setText(TrackerListActivity.LIST_ALL.getData().get(position).getDeviceTitle());
            deviceId = TrackerListActivity.LIST_ALL.getData().get(position).getDeviceSerial() + "";

        }
        // The searchable list has the all-trackers entry at index 0, so list index i maps to
        // LIST_ALL row i - 1.
        Utility.searchDialog(this, cardViewTracker, true).setOnItemSelected(new OnSearchItemSelected() {
            @Override
            public void onClick(int index, SearchListItem item) {
                deviceTitle = item.getTitle();
                // For index 0 this gives -1. That branch requests every tracker at once and closes
                // the dialog without waiting for a button.
                position = index-1;
                textViewTracker.setText(item.getTitle());
                // the first entry stands for all trackers
                if (index==0) {
                    deviceId = "all";
                    try {
                        getLastPositionAll_Request(LAST_POSITION_ALL_URL);
                    } catch (JSONException e) {
                    }
                    dialog.dismiss();
                    // stateAction is set after the request is queued but before its reply runs,
                    // because Volley delivers the reply on the main thread after this handler
                    // returns.
                    stateAction = "lastPositionAll";
                } else {
                    deviceId = TrackerListActivity.LIST_ALL.getData().get(position).getDeviceSerial() + "";

                }
                Log.e("main", deviceId);

            }
        });


        // A title picked earlier in this activity overrides the one set from position.
        if (!deviceTitle.equals("")){
            textViewTracker.setText(deviceTitle);
        }


        if (sp.getLanguage().equals("fa")) {
            // Defaults: today's date, in Persian or Gregorian form depending on the language, for
            // both dates; "0:0" as the start time and "23:59" as the end time. Values picked
            // earlier replace these.
            dc.split(dc.GetCurrentDatePersian());

            if (dateFrom == null)
                dateFromEditText.setText(dc.getDateSplit());
            else
                dateFromEditText.setText(dateFrom);
            if (timeFrom == null)
                timeFromEditText.setText("0:0");
            else
                timeFromEditText.setText(timeFrom);

            if (dateTo == null)
                dateToEditText.setText(dc.getDateSplit());
            else
                dateToEditText.setText(dateTo);
            if (timeTo == null)
                timeToEditText.setText("23:59");
            else
                timeToEditText.setText(timeTo);
        } else {
            dc.split(dc.GetCurrentDate());

            if (dateFrom == null)
                dateFromEditText.setText(dc.getDateSplit());
            else
                dateFromEditText.setText(dateFrom);
            if (timeFrom == null)
                timeFromEditText.setText("0:0");
            else
                timeFromEditText.setText(timeFrom);

            if (dateTo == null)
                dateToEditText.setText(dc.getDateSplit());
            else
                dateToEditText.setText(dateTo);
            if (timeTo == null)
                timeToEditText.setText("23:59");
            else
                timeToEditText.setText(timeTo);
        }


        dateToCardView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (sp.getLanguage().equals("fa")) {
                    PersianCalendar now = new PersianCalendar();
                    DatePickerDialog datePickerDialog = DatePickerDialog.newInstance(
                            new DatePickerDialog.OnDateSetListener() {
                                public void onDateSet(DatePickerDialog view, int year, int monthOfYear, int dayOfMonth) {
                                    // Pickers report zero-based months, hence monthOfYear + 1.
                                    // Values are not zero-padded: monthOfYear 0 and dayOfMonth 5
                                    // give a date ending in "-1-5".
                                    dateToEditText.setText(String.format("%s-%s-%s", year, monthOfYear + 1, dayOfMonth));
                                    dateTo = String.format("%s-%s-%s", year, monthOfYear + 1, dayOfMonth);
                                }
                            },
                            now.getPersianYear(),
                            now.getPersianMonth(),
                            now.getPersianDay()
                    );
                    datePickerDialog.show(getFragmentManager(), "dateTo");
                } else {
                    // Non-Persian languages use the Gregorian date picker, preset to today.
                    Calendar now = Calendar.getInstance();
                    com.wdullaer.materialdatetimepicker.date.DatePickerDialog datePickerDialog =
                            com.wdullaer.materialdatetimepicker.date.DatePickerDialog.newInstance(
                                    new com.wdullaer.materialdatetimepicker.date.DatePickerDialog.OnDateSetListener() {
                                        @Override
                                        public void onDateSet(com.wdullaer.materialdatetimepicker.date.DatePickerDialog view, int year, int monthOfYear, int dayOfMonth) {
                                            dateToEditText.setText(String.format("%s-%s-%s", year, monthOfYear + 1, dayOfMonth));
                                            dateTo = String.format("%s-%s-%s", year, monthOfYear + 1, dayOfMonth);
                                        }
                                    },
                                    now.get(Calendar.YEAR),
                                    now.get(Calendar.MONTH),
                                    now.get(Calendar.DAY_OF_MONTH)
                            );
                    datePickerDialog.show(getFragmentManager(), "dateTo");
                }
            }
        });


        dateFromCardView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (sp.getLanguage().equals("fa")) {
                    PersianCalendar now = new PersianCalendar();
                    DatePickerDialog datePickerDialog = DatePickerDialog.newInstance(
                            new DatePickerDialog.OnDateSetListener() {
                                public void onDateSet(DatePickerDialog view, int year, int monthOfYear, int dayOfMonth) {
                                    dateFromEditText.setText(String.format("%s-%s-%s", year, monthOfYear + 1, dayOfMonth));
                                    dateFrom = String.format("%s-%s-%s", year, monthOfYear + 1, dayOfMonth);
                                }
                            },
                            now.getPersianYear(),
                            now.getPersianMonth(),
                            now.getPersianDay()
                    );
                    datePickerDialog.show(getFragmentManager(), "dateFrom");
                } else {
                    Calendar now = Calendar.getInstance();
                    com.wdullaer.materialdatetimepicker.date.DatePickerDialog datePickerDialog =
                            com.wdullaer.materialdatetimepicker.date.DatePickerDialog.newInstance(
                                    new com.wdullaer.materialdatetimepicker.date.DatePickerDialog.OnDateSetListener() {
                                        @Override
                                        public void onDateSet(com.wdullaer.materialdatetimepicker.date.DatePickerDialog view, int year, int monthOfYear, int dayOfMonth) {
                                            dateFromEditText.setText(String.format("%s-%s-%s", year, monthOfYear + 1, dayOfMonth));
                                            dateFrom = String.format("%s-%s-%s", year, monthOfYear + 1, dayOfMonth);
                                        }
                                    },
                                    now.get(Calendar.YEAR),
                                    now.get(Calendar.MONTH),
                                    now.get(Calendar.DAY_OF_MONTH)
                            );
                    datePickerDialog.show(getFragmentManager(), "dateFrom");
                }
            }
        });
        timeToCardView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (sp.getLanguage().equals("fa")) {
                    TimePickerDialog timePickerDialog = TimePickerDialog.newInstance(
                            new TimePickerDialog.OnTimeSetListener() {
                                @Override
                                public void onTimeSet(RadialPickerLayout view, int hour, int minute) {
                                    // Times are unpadded "hour:minute": hour 9 and minute 5 give
                                    // "9:5". Both pickers open at 12:00, with the 24-hour flag set
                                    // to false.
                                    timeToEditText.setText(String.format("%s:%s", hour, minute));
                                    timeTo = String.format("%s:%s", hour, minute);
                                }
                            },
                            12,
                            0,
                            false
                    );
                    timePickerDialog.show(getFragmentManager(), "timeTo");
                    time_dialog_state = "timeTo";

                } else {
                    com.wdullaer.materialdatetimepicker.time.TimePickerDialog timePickerDialog =
                            com.wdullaer.materialdatetimepicker.time.TimePickerDialog.newInstance(
                                    new com.wdullaer.materialdatetimepicker.time.TimePickerDialog.OnTimeSetListener() {
                                        @Override
                                        public void onTimeSet(com.wdullaer.materialdatetimepicker.time.TimePickerDialog view, int hour, int minute, int second) {
                                            timeToEditText.setText(String.format("%s:%s", hour, minute));
                                            timeTo = String.format("%s:%s", hour, minute);
                                        }
                                    },
                                    12,
                                    0,
                                    false
                            );
                    timePickerDialog.show(getFragmentManager(), "timeTo");
                }
            }
        });


        timeFromCardView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                if (sp.getLanguage().equals("fa")) {
                    TimePickerDialog timePickerDialog = TimePickerDialog.newInstance(
                            new TimePickerDialog.OnTimeSetListener() {
                                @Override
                                public void onTimeSet(RadialPickerLayout view, int hour, int minute) {
                                    timeFromEditText.setText(String.format("%s:%s", hour, minute));
                                    timeFrom = String.format("%s:%s", hour, minute);
                                }
                            },
                            12,
                            0,
                            false
                    );
                    timePickerDialog.show(getFragmentManager(), "timeFrom");
                    time_dialog_state = "timeFrom";
                } else {
                    com.wdullaer.materialdatetimepicker.time.TimePickerDialog timePickerDialog =
                            com.wdullaer.materialdatetimepicker.time.TimePickerDialog.newInstance(
                                    new com.wdullaer.materialdatetimepicker.time.TimePickerDialog.OnTimeSetListener() {
                                        @Override
                                        public void onTimeSet(com.wdullaer.materialdatetimepicker.time.TimePickerDialog view, int hour, int minute, int second) {
                                            timeFromEditText.setText(String.format("%s:%s", hour, minute));
                                            timeFrom = String.format("%s:%s", hour, minute);
                                        }
                                    },
                                    12,
                                    0,
                                    false
                            );
                    timePickerDialog.show(getFragmentManager(), "timeFrom");
                }
            }
        });
        button_correntPoint.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // No tracker gives a toast. "all" requests every tracker. Otherwise only the
                // chosen serial is requested. The two request paths set stateAction to the
                // matching refresh-loop mode.
                if (deviceId.equals("")) {
                    Toast.makeText(getApplicationContext(), getString(R.string.message_trackerChoose), Toast.LENGTH_LONG).show();
                } else if (deviceId.equals("all")) {
                    stateAction = "lastPositionAll";
                    try {
                        getLastPositionAll_Request(LAST_POSITION_ALL_URL);
                    } catch (JSONException e) {
                    }
                    dialog.dismiss();
                } else {
                    stateAction = "lastPosition";
                    try {
                        getLastPosition_Request(LAST_POSITION_URL, deviceId);
                    } catch (JSONException e) {
                    }
                    dialog.dismiss();
                }


            }
        });

        button_tracking.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // "dir" is set even if the checks below reject the request; that also stops the
                // refresh loop from polling.
                stateAction = "dir";
                if (sp.getLanguage().equals("fa")) {
                    // With "fa", the Persian date and time text is converted to a Gregorian
                    // date-time string. Otherwise the Gregorian text is joined as "date time". The
                    // results are stored in the fields that route taps show later.
                    dateTimeFrom = dc.PersianToGregorian(dateFromEditText.getText().toString() + " " + timeFromEditText.getText().toString(), true);
                    dateTimeTo = dc.PersianToGregorian(dateToEditText.getText().toString() + " " + timeToEditText.getText().toString(), true);


                } else {
                    dateTimeFrom = dateFromEditText.getText().toString() + " " + timeFromEditText.getText().toString();
                    dateTimeTo = dateToEditText.getText().toString() + " " + timeToEditText.getText().toString();
                }


                // A route needs a single tracker; both "" and "all" only show a toast.
                if (deviceId.equals("")) {
                    Toast.makeText(getApplicationContext(), getString(R.string.message_trackerChoose), Toast.LENGTH_LONG).show();
                } else if (!deviceId.equals("all")) {

                    try {
                        drawPolyline_Request(DRAW_POLY_LINE_URL, deviceId, dateTimeFrom, dateTimeTo);
                    } catch (JSONException e) {
                    }
                    dialog.dismiss();

                } else {
                    Toast.makeText(getApplicationContext(), getString(R.string.message_trackerChoose), Toast.LENGTH_LONG).show();
                }
            }
        });

        button_stopPoint.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                stateAction = "stopPoints";
                // Local variables shadow the route fields here, so picking stop points leaves the
                // route range shown by route taps unchanged.
                String dateTimeFrom, dateTimeTo;
                if (sp.getLanguage().equals("fa")) {
                    dateTimeFrom = dc.PersianToGregorian(dateFromEditText.getText().toString() + " " + timeFromEditText.getText().toString(), true);
                    dateTimeTo = dc.PersianToGregorian(dateToEditText.getText().toString() + " " + timeToEditText.getText().toString(), true);


                } else {
                    dateTimeFrom = dateFromEditText.getText().toString() + " " + timeFromEditText.getText().toString();
                    dateTimeTo = dateToEditText.getText().toString() + " " + timeToEditText.getText().toString();
                }


                if (deviceId.equals("")) {
                    Toast.makeText(getApplicationContext(), getString(R.string.message_trackerChoose), Toast.LENGTH_LONG).show();
                } else if (!deviceId.equals("all")) {
                    String overMinutes = stopPointEditText.getText().toString().trim();
                    // The minutes value must not be blank. The check uses the trimmed text, while
                    // the request receives the field text as typed.
                    if (!overMinutes.equals("")) {

                        try {
                            stopPoint_Request(STOP_POINT_URL, deviceId, dateTimeFrom, dateTimeTo, stopPointEditText.getText().toString());
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        dialog.dismiss();
                    } else {
                        Toast.makeText(getApplicationContext(), getString(R.string.message_stopPoint), Toast.LENGTH_LONG).show();
                    }
                } else {
                    Toast.makeText(getApplicationContext(), getString(R.string.message_trackerChoose), Toast.LENGTH_LONG).show();
                }

            }
        });

        dialog.show();
    }

    public void showMapTypeDialog() {
        final Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(true);
        dialog.setContentView(R.layout.dialog_main_select_map);

        Button buttonGoogle = (Button) dialog.findViewById(R.id.button_google_mainDialog);
        Button buttonOsm = (Button) dialog.findViewById(R.id.button_osm_mainDialog);
        Button buttonSatellite = (Button) dialog.findViewById(R.id.button_satellite_mainDialog);

        buttonGoogle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Google normal stores map kind "1" and satellite stores "0", the same codes
                // onMapReady reads. initMapWidget then hides or shows the osmdroid view over the
                // Google map.
                sp.setMapType(GOOGLE_MAP_TYPE);
                sp.setGoogleMapType("1");
                googleMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
                initMapWidget();
                dialog.dismiss();
            }
        });
        buttonOsm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Choosing osmdroid leaves the stored Google map kind and the Google map's type
                // unchanged.
                sp.setMapType(OSM_MAP_TYPE);
                initMapWidget();
                dialog.dismiss();
            }
        });
        buttonSatellite.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sp.setMapType(GOOGLE_MAP_TYPE);
                sp.setGoogleMapType("0");
                googleMap.setMapType(GoogleMap.MAP_TYPE_HYBRID);

                initMapWidget();
                dialog.dismiss();
            }
        });
        dialog.show();


    }


    /**
     * Binds the card and map views. The osmdroid map gets pinch zoom without its built-in buttons
     * and a zoom-3.5 start view at (32, 53), which onCreate may replace.
     */
    private void initView() {
        mButton = (FloatingActionButton) findViewById(R.id.button);
        mButton.setOnClickListener(this);

        imageViewProMain = (ImageView) findViewById(R.id.imageView_pro_main);
        textViewNameMain = (TextView) findViewById(R.id.textView_name_main);
        textViewSpeedMain = (TextView) findViewById(R.id.textView_speed_main);
        textViewDateMain = (TextView) findViewById(R.id.textView_date_main);
        textViewDeviceNameMain = (TextView) findViewById(R.id.textView_deviceName_main);
        textViewTempMain = (TextView) findViewById(R.id.textView_temp_main);
        textPelakMain = (TextView) findViewById(R.id.textView_pelak_main);

        constraintLayout = (ConstraintLayout) findViewById(R.id.constraintLayout);
        parent = (CardView) findViewById(R.id.cardViewMain);
        osmMap = (MapView) findViewById(R.id.mapView);

        osmMap.setBuiltInZoomControls(false);
        osmMap.setMultiTouchControls(true);

        IMapController iMapController = osmMap.getController();
        iMapController.setZoom(3.5);
        GeoPoint startPoint = new GeoPoint(32.0, 53.0);
        iMapController.setCenter(startPoint);

        mButtonMapType = (FloatingActionButton) findViewById(R.id.button_mapType);
        mButtonMapType.setOnClickListener(this);

        textView11 = (TextView) findViewById(R.id.textView11);

        textViewFromMain = (TextView) findViewById(R.id.textView_from_main);
        textViewToMain = (TextView) findViewById(R.id.textView_to_main);
        textViewDurationMain = (TextView) findViewById(R.id.textView_duration_main);
        imageViewPro2Main = (CircleImageView) findViewById(R.id.imageView_pro2_main);
        textViewName2Main = (TextView) findViewById(R.id.textView_name2_main);
        textViewDeviceName2Main = (TextView) findViewById(R.id.textView_deviceName2_main);
        textViewPelak2Main = (TextView) findViewById(R.id.textView_pelak2_main);
        constraintLayout2 = (ConstraintLayout) findViewById(R.id.constraintLayout2);


    }

    /**
     * Adds a Google marker at latLng and tags it with tag, which the click listeners turn back
     * into a row index. The marker_start icon gets the green default marker; any other icon gets
     * the standard default marker.
     */
    private Marker customMarker(LatLng latLng, int icon, String wTitle, int tag) {
        Bitmap bmp = Bitmap.createBitmap(85, 85, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bmp);
        wTitle.split(" ");

        Paint paint = new Paint();
        paint.setTextSize(35);
        paint.setColor(Color.BLACK);

        int width = 80;
        int height = 80;
        Bitmap iconBitmap = BitmapFactory.decodeResource(getResources(), icon);
        Bitmap scaledIcon = Bitmap.createScaledBitmap(iconBitmap, width, height, true);
        canvas.drawBitmap(scaledIcon, 0, 0, paint);

        Marker marker2;
        if (icon == R.drawable.marker_start) {
            marker2 = googleMap.addMarker(new MarkerOptions()
                    .position(latLng)
                    .icon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_GREEN)));
            marker2.setTag(tag);
        } else {
            marker2 = googleMap.addMarker(new MarkerOptions().position(latLng));
            marker2.setTag(tag);
        }


        return marker2;

    }

    /**
     * Clears everything drawn by the request methods: the single marker, every marker in
     * markerAll, the osmdroid overlay, the Google route line and the osmdroid route points. Any
     * exception ends the remaining steps without being reported.
     */
    private void markerRemove() {
        try {
            if (marker != null) {
                marker.remove();
            }
            if (markerAll != null) {
                for (int i = 0; i < markerAll.length; i++) {
                    markerAll[i].remove();
                }
            }
            if (mOverlay != null) {
                osmMap.getOverlays().remove(mOverlay);
                // invalidate redraws the osmdroid map at once, so the removed overlay disappears
                // without waiting for the next gesture.
                osmMap.invalidate();
            }
            if (line != null) {
                line.remove();
            }
            if (geoPoints != null) {
                geoPoints.clear();
                // Clearing geoPoints and resetting the line's points empties the osmdroid route
                // while leaving the Polyline in the overlay manager.
                lineOsm.setPoints(geoPoints);
            }
        } catch (Exception r) {

        }

    }

    /**
     * Fills the first card with one tracker's live details and shows, hides or toggles it by
     * marker tag. Tag "-1" only hides both cards. The second card is hidden in every case, so only
     * one card is shown at a time.
     */
    private void showDetail(
            String name, String speed, String date, String deviceName, String photo, String pelak, String temp, String markerPosition,String serials) {

        constraintLayout2.setVisibility(View.GONE);

        String pelak2 = "";
        // A non-empty pelak is JSON for a PNumber. plaqueChar is parsed as an int, and minus one
        // indexes Vars.ALPHABET: "3" selects ALPHABET[2]. The display text is "city | code2 letter
        // code1".
        if (!pelak.equals("")) {
            PNumber pNumber = (new Gson()).fromJson(pelak, PNumber.class);
            pelak2 = String.format("%s | %s %s %s",
                    pNumber.plaqueCityCode,
                    pNumber.plaqueCode2,
                    Vars.ALPHABET[Integer.parseInt(pNumber.plaqueChar) - 1],
                    pNumber.plaqueCode1);

        }
        if (markerPosition.equals("-1")) {
            constraintLayout.setVisibility(View.GONE);
            parent.setVisibility(View.GONE);
        } else {
            // tapping the same marker again toggles the detail card
            if (this.markerPosition.equals(markerPosition)) {
                // Example: tapping tag "2" after tag "0" shows the card and stores "2". Tapping
                // "2" again finds the card visible and hides it. A third tap shows it again.
                if (constraintLayout.getVisibility() == View.INVISIBLE || constraintLayout.getVisibility() == View.GONE) {
                    constraintLayout.setVisibility(View.VISIBLE);
                    parent.setVisibility(View.VISIBLE);
                } else {
                    constraintLayout.setVisibility(View.GONE);
                    parent.setVisibility(View.GONE);
                }
            } else {
                constraintLayout.setVisibility(View.VISIBLE);
                parent.setVisibility(View.VISIBLE);
            }

            this.markerPosition = markerPosition;

            textViewDeviceNameMain.setText(deviceName);
            if (name != null) {
                textViewNameMain.setText(name);
            }
            if (pelak !=null){
                textPelakMain.setText(pelak2);
            }
            textViewSpeedMain.setText(speed + " km/h");
            textViewTempMain.setText("");
            // With "fa", the Gregorian date-time from the server is shown converted to the Persian
            // calendar.
            if (sp.getLanguage().equals("fa")) {
                textViewDateMain.setText(dateConvert.GregorianToPersian(
                        date
                        , true));
            } else {
                textViewDateMain.setText(date);
            }
            // Temperature shows only when temp is not blank, ser[0] is "s" or "S", and temp is
            // neither "-100" nor "-101". Otherwise the field stays empty.
            if (!temp.trim().equals("")) {
                String[] ser = serials.trim().split("|");
                if (ser[0].equals("s") || ser[0].equals("S")) {
                    if ((!temp.equals("-100")) &&
                            (!temp.equals("-101"))) {
                        textViewTempMain.setText(temp + " \u00B0C");
                    }
                }


            }
            // photo is appended as a path to the server's base address; the user placeholder image
            // shows while Picasso loads it.
            Picasso.get()
                    .load("https://www.tracking-portal.example"+photo)
                    .placeholder(R.drawable.user)
                    .into(imageViewProMain);
        }
    }

    /**
     * Fills the second card, used for routes and stop points, with the from, to and an optional
     * duration. The show, hide and toggle rules are the same as in showDetail, and it shares the
     * same markerPosition.
     */
    private void showDetail2(String name, String deviceName, String photo, String pelak, String markerPosition, String dateFrom, String dateTo, String duration) {
        // Hiding the first card keeps only one card visible at a time.
        constraintLayout.setVisibility(View.GONE);

        String pelak2 = "";
        if (!pelak.equals("")) {
            PNumber pNumber = (new Gson()).fromJson(pelak, PNumber.class);
            pelak2 = String.format("%s | %s %s %s",
                    pNumber.plaqueCityCode,
                    pNumber.plaqueCode2,
                    Vars.ALPHABET[Integer.parseInt(pNumber.plaqueChar) - 1],
                    pNumber.plaqueCode1);

        }
        if (markerPosition.equals("-1")) {
            constraintLayout2.setVisibility(View.GONE);
            parent.setVisibility(View.GONE);
        } else {
            if (this.markerPosition.equals(markerPosition)) {
                if (constraintLayout2.getVisibility() == View.INVISIBLE || constraintLayout2.getVisibility() == View.GONE) {
                    constraintLayout2.setVisibility(View.VISIBLE);
                    parent.setVisibility(View.VISIBLE);
                } else {
                    constraintLayout2.setVisibility(View.GONE);
                    parent.setVisibility(View.GONE);
                }
            } else {
                constraintLayout2.setVisibility(View.VISIBLE);
                parent.setVisibility(View.VISIBLE);
            }

            this.markerPosition = markerPosition;
            textViewDurationMain.setVisibility(View.VISIBLE);
            textView11.setVisibility(View.VISIBLE);
            // An empty duration means a route: the duration views become invisible but keep their
            // space. The from and to dates are converted to Persian for "fa". Stop-point rows are
            // shown as the server sent them.
            if (duration.equals("")) {
                textViewDurationMain.setVisibility(View.INVISIBLE);
                textView11.setVisibility(View.INVISIBLE);
                if (sp.getLanguage().equals("fa")) {
                    textViewFromMain.setText(dateConvert.GregorianToPersian(
                            dateFrom
                            , true));
                    textViewToMain.setText(dateConvert.GregorianToPersian(
                            dateTo
                            , true));
                } else {
                    textViewFromMain.setText(dateFrom);
                    textViewToMain.setText(dateTo);
                }
            } else {
                textViewFromMain.setText(dateFrom);
                textViewToMain.setText(dateTo);
            }
            textViewDurationMain.setText(duration);
            textViewDeviceName2Main.setText(deviceName);
            if (name != null) {
                textViewName2Main.setText(name);
            }
            if (!pelak.equals("")) {
                textViewPelak2Main.setText(pelak2);
            }
            Picasso.get()
                    .load("https://www.tracking-portal.example"+photo)
                    .placeholder(R.drawable.user)
                    .into(imageViewPro2Main);
        }
    }

    /**
     * Decodes Base64 text into a Bitmap. Input that Base64.decode rejects makes it return null;
     * bytes BitmapFactory cannot read also give null.
     */
    public Bitmap StringToBitMap(String encodedString) {
        try {
            byte[] encodeByte = Base64.decode(encodedString, Base64.DEFAULT);
            Bitmap bitmap = BitmapFactory.decodeByteArray(encodeByte, 0, encodeByte.length);
            return bitmap;
        } catch (Exception e) {
            e.getMessage();
            return null;
        }
    }


    /**
     * Both maps sit in the layout together; osmdroid is simply hidden in Google mode and shown
     * otherwise. The Google map stays underneath either way.
     */
    private void initMapWidget() {
        if (sp.getMapType().equals(GOOGLE_MAP_TYPE)) {
            osmMap.setVisibility(View.INVISIBLE);
        } else {
            osmMap.setVisibility(View.VISIBLE);
        }
    }

    private void mapAction(int id) {
        switch (id) {
            case 0:
                sp.getMapType().equals(GOOGLE_MAP_TYPE);
                break;
            case 1:
                break;
            case 2:
                sp.getMapType().equals(GOOGLE_MAP_TYPE);
                break;
           
        }
    }


    /**
     * Starts one background loop that re-requests the current view every 20 seconds. A single
     * tracker uses the silent request and all trackers use the full request with its loading
     * dialog. The Volley replies come back on the main thread, where the views are updated.
     */
    private void currentLocationRefresh() {
        if (!threadState) {

            refreshThread = new Thread() {

                @Override
                public void run() {
                    // threadState is set only when run begins, so two calls in quick succession
                    // could both pass the check before it is set.
                    threadState = true;
                    try {

                        // refresh the shown position every 20 seconds
                        while (true) {
                            // Reads deviceId and stateAction each cycle, so a dialog choice
                            // changes what the next cycle requests. "dir", "stopPoint" and
                            // "stopPoints" match neither branch and leave drawn results untouched.
                            if (!deviceId.equals("") && stateAction.equals("lastPosition")) {
                                getLastPosition_thread(LAST_POSITION_URL, deviceId);
                            } else if (stateAction.equals("lastPositionAll")) {
                                getLastPositionAll_Request(LAST_POSITION_ALL_URL);
                            }

                            // Sleeps after each request; the first request therefore goes out as
                            // soon as the loop starts and a valid mode is set. onDestroy's
                            // interrupt ends the sleep and the loop.
                            Thread.sleep(20000);
                        }
                    } catch (InterruptedException e2) {
                        e2.printStackTrace();
                    } catch (JSONException e3) {
                        e3.printStackTrace();
                    }

                }
            };
            refreshThread.start();
        }
    }


}
