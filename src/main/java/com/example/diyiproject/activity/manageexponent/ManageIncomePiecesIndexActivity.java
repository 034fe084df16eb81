/*
 * Shows a ranked list of per-station index values titled 收入指数, fetched from the server and
 * filtered by area, time granularity (day, week or month), a date within that granularity, and
 * station type. Each filter is held as a Base64-encoded string field, and every filter change
 * re-encodes its field and calls requestRankData, which posts all of them and refills indexItems
 * for the adapter. onCreate loads the province and city tables from an XML asset and starts
 * separate requests for the week list and the user's stations; the area and week pickers are built
 * from their results. It then sends a first request with defaults: all areas, day data, the day
 * before now, all station types. Request outcomes go through the handler, which dismisses the
 * loading dialog, shows a toast, and sends the user to the login screen when the session has
 * expired.
 */
package com.example.diyiproject.activity.manageexponent;

import android.app.Activity;
import android.content.Intent;
import android.content.res.AssetManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Base64;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.example.diyiproject.R;
import com.example.diyiproject.ui.FormatUtils;
import com.example.diyiproject.activity.LoginActivity;
import com.example.diyiproject.activity.stationexponent.StationPiecesIndexDetailActivity;
import com.example.diyiproject.adapter.PaiJianRankAdapter;
import com.example.diyiproject.bean.CityModel;
import com.example.diyiproject.bean.PaiJianIndexBean;
import com.example.diyiproject.bean.ProvinceModel;
import com.example.diyiproject.bean.StationBean;
import com.example.diyiproject.bean.WeekBean;
import com.example.diyiproject.model.ParsedResponse;
import com.example.diyiproject.popwindow.ICSPopMenu;
import com.example.diyiproject.region.RegionXmlHandler;
import com.example.diyiproject.timeselectview.wheelview.OptionsPickerView;
import com.example.diyiproject.timeselectview.wheelview.OptionsPickerView.OnOptionsSelectListener;
import com.example.diyiproject.timeselectview.wheelview.PickerStateListener;
import com.example.diyiproject.timeselectview.wheelview.views.TimePickerView;
import com.example.diyiproject.timeselectview.wheelview.views.TimePickerView.OnTimeSelectListener;
import com.example.diyiproject.timeselectview.wheelview.views.TimePickerView.TimeType;
import com.example.diyiproject.util.ActivityNavigator;
import com.example.diyiproject.util.ApiUrls;
import com.example.diyiproject.util.DateFormatter;
import com.example.diyiproject.util.ResponseParser;
import com.example.diyiproject.util.SharedPrefsHelper;
import com.example.diyiproject.view.dialog.LoadingDialog;
import com.example.diyiproject.volley.StringRequestListener;
import com.example.diyiproject.volley.VolleyRequestManager;

import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ManageIncomePiecesIndexActivity extends Activity implements
		OnClickListener, AdapterView.OnItemClickListener {
	/**
	 * Passed as the request tag to every VolleyRequestManager call in this activity.
	 */
	private static final String TAG = ManageIncomePiecesIndexActivity.class
			.getName();
	private ImageView backIcon;
	private TextView titleText;
	private LinearLayout areaSelectLayout, timeTypeSelectLayout,
			timeSelectLayout, rankLayout;
	private TextView areaText, timeTypeText, timeSelectText, stationTypeText;
	private ListView rankListView;
	private PaiJianRankAdapter rankAdapter;
	private OptionsPickerView areaPicker, weekPicker, dateTypePicker;
	private TimePickerView monthPicker, dayPicker;
	private LoadingDialog loadingDialog;
	private ICSPopMenu stationTypeMenu;
	private String openId;

	/**
	 * Set in onCreate to the current time minus 86,400,000 ms (24 hours), giving the default date
	 * shown and sent.
	 */
	private long startTime;
	/**
	 * Filled by loadAreas as parallel lists: provinceNames[i], provinceIds[i], cityNames[i] and
	 * cityIds[i] all describe the same province, and the inner city lists share their indexes too.
	 */
	protected static ArrayList<String> provinceNames;
	protected static ArrayList<String> provinceIds;
	static ArrayList<ArrayList<String>> cityNames;
	static ArrayList<ArrayList<String>> cityIds;
	/**
	 * Rebuilt on each call to showAreaPicker from the loaded stations. After it, index 0 of every
	 * level holds the 全部 / All entry, and the other entries are only the provinces and cities that
	 * have at least one station.
	 */
	protected static ArrayList<String> filterProvinceNames = new ArrayList<String>();
	protected static ArrayList<String> filterProvinceIds = new ArrayList<String>();
	static ArrayList<ArrayList<String>> filterCityNames = new ArrayList<ArrayList<String>>();
	static ArrayList<ArrayList<String>> filterCityIds = new ArrayList<ArrayList<String>>();

	/**
	 * Per-instance third level, indexed [province][city][station] the same way as the filter lists
	 * above; each city's station list also starts with 全部 / All.
	 */
	ArrayList<ArrayList<ArrayList<String>>> filterStationNames = new ArrayList<ArrayList<ArrayList<String>>>();
	ArrayList<ArrayList<ArrayList<String>>> filterStationCodes = new ArrayList<ArrayList<ArrayList<String>>>();

	/**
	 * Name and id of the first province and of its first city read by loadAreas; they stay null
	 * when the asset has no provinces.
	 */
	protected String defaultProvinceName;
	protected String defaultProvinceId;
	protected String defaultCityName;
	protected String defaultCityId;

	/**
	 * Request parameters, each kept already Base64-encoded with the trailing newline trimmed. For
	 * example, "All" becomes "QWxs" and "0" becomes "MA==".
	 */
	private String provinceParam, cityParam, timeTypeParam, dateParam,
			stationTypeParam;

	/**
	 * weeks holds the raw entries from requestWeeks. weekYears lists each distinct year once, in
	 * first-seen order. The three per-year lists are parallel: weekDisplayLists[y][k] is the label
	 * shown, weekDateLists[y][k] is the raw date sent, and weekNumberLists[y][k] is the week
	 * number shown after a pick.
	 */
	private List<WeekBean> weeks = new ArrayList<WeekBean>();
	private ArrayList<String> weekYears = new ArrayList<String>();
	private ArrayList<ArrayList<String>> weekDisplayLists = new ArrayList<ArrayList<String>>();
	private ArrayList<StationBean> stations = new ArrayList<StationBean>();
	private ArrayList<ArrayList<String>> weekDateLists = new ArrayList<ArrayList<String>>();
	private ArrayList<ArrayList<String>> weekNumberLists = new ArrayList<ArrayList<String>>();

	/**
	 * Rows shown by rankAdapter. It is cleared and refilled in place by parseRankData and reversed
	 * in place by the rank header click.
	 */
	private ArrayList<PaiJianIndexBean> indexItems = new ArrayList<PaiJianIndexBean>();
	/**
	 * Selected granularity, matching the index in the date type picker: 0 day, 1 week, 2 month. It
	 * is sent only after a date is picked, through encodeTimeType.
	 */
	private int dateType;
	/**
	 * Last state reported to the date type picker's onStateChanged; it decides whether onDismiss
	 * opens the matching date picker.
	 */
	private boolean pickerShowing;

	/**
	 * Every message is posted with a 500 ms delay. Message 1 means no data, 2 dismisses the dialog
	 * only, 3 is a network error, 4 is a station parse failure, 5 means the server returned a
	 * non-OK code, and 6 means the session expired. Each one dismisses the loading dialog if it is
	 * showing.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				if (loadingDialog.isShowing()) {
					loadingDialog.dismiss();
				}
				Toast.makeText(ManageIncomePiecesIndexActivity.this, "没有数据",
						Toast.LENGTH_SHORT).show();
				break;
			case 2:
				if (loadingDialog.isShowing()) {
					loadingDialog.dismiss();
				}
				break;
			case 3:
				if (loadingDialog.isShowing()) {
					loadingDialog.dismiss();
				}
				Toast.makeText(ManageIncomePiecesIndexActivity.this, "网络错误",
						Toast.LENGTH_SHORT).show();
				break;
			case 4:
				if (loadingDialog.isShowing()) {
					loadingDialog.dismiss();
				}
				Toast.makeText(ManageIncomePiecesIndexActivity.this, "解析数据失败",
						Toast.LENGTH_SHORT).show();
				break;
			case 5:
				if (loadingDialog.isShowing()) {
					loadingDialog.dismiss();
				}
				Toast.makeText(ManageIncomePiecesIndexActivity.this, "获取数据失败",
						Toast.LENGTH_SHORT).show();
				break;
			case 6:
				if (loadingDialog.isShowing()) {
					loadingDialog.dismiss();
				}
				Toast.makeText(ManageIncomePiecesIndexActivity.this, "登录超时，请重新登录",
						Toast.LENGTH_SHORT).show();
				// After the session-expired toast, starts LoginActivity through the helper's
				// new-task start.
				ActivityNavigator.startNewTaskActivity(
						ManageIncomePiecesIndexActivity.this,
						LoginActivity.class);
				break;
			}
		}
	};

	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_station_send_pieces_index);
		loadingDialog = new LoadingDialog(this);
		// The stored value under login_userinfo is used as the OpenId parameter and appended to
		// the station URL; it falls back to an empty string.
		openId = SharedPrefsHelper.getString2(this, "login_userinfo",
				"");
		startTime = System.currentTimeMillis() - 1000 * 3600 * 24;
		Date startDate = new Date(startTime);
		final String theDate = DateFormatter.formatDate(startDate);
		// loadAreas runs first so the province tables exist before any picker opens. initViews
		// must come before bindListeners and before the texts set below, because both use the
		// views it looks up.
		loadAreas();
		initViews();
		bindListeners();
		// Both requests are asynchronous: weekPicker stays null and stations stays empty until
		// their responses arrive.
		requestWeeks();
		requestStations();
		dateType = 0;
		// Base64.DEFAULT output ends with a newline, which trim removes before the value is sent.
		try {
			provinceParam = Base64.encodeToString("All".getBytes("UTF-8"),
					Base64.DEFAULT).trim();
			cityParam = Base64.encodeToString("All".getBytes("UTF-8"),
					Base64.DEFAULT).trim();
			timeTypeParam = Base64.encodeToString("0".getBytes("UTF-8"),
					Base64.DEFAULT).trim();
			dateParam = Base64.encodeToString(theDate.getBytes("UTF-8"),
					Base64.DEFAULT).trim();
			stationTypeParam = Base64.encodeToString("0".getBytes("UTF-8"),
					Base64.DEFAULT).trim();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		areaText.setText("全部");
		timeTypeText.setText("日数据");
		timeSelectText.setText(theDate);
		// The first request uses the defaults just encoded. Its result replaces whatever the
		// adapter shows.
		requestRankData();
	}

	/**
	 * 绑定控件的事件监听器
	 */
	private void bindListeners() {
		areaSelectLayout.setOnClickListener(this);
		timeTypeSelectLayout.setOnClickListener(this);
		timeSelectLayout.setOnClickListener(this);
		rankLayout.setOnClickListener(this);
		backIcon.setOnClickListener(this);
		stationTypeText.setOnClickListener(this);
		// Passes the tapped row's station name and account to the detail screen as the extras name
		// and code. Because reversal changes indexItems itself, position still matches the row
		// that was tapped.
		rankListView.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent intent = new Intent();
				intent.putExtra("name", indexItems.get(position)
						.getStationName());
				intent.putExtra("code", indexItems.get(position)
						.getStationAccount());
				intent.setClass(ManageIncomePiecesIndexActivity.this,
						StationPiecesIndexDetailActivity.class);
				startActivity(intent);
			}
		});
	}

	/**
	 * 初始化全部视图控件
	 */
	private void initViews() {
		stationTypeText = (TextView) findViewById(R.id.tv_type);
		backIcon = (ImageView) findViewById(R.id.iv_back);
		titleText = (TextView) findViewById(R.id.tv_title);
		titleText.setText("收入指数");
		areaSelectLayout = (LinearLayout) findViewById(R.id.ll_area_select);
		timeTypeSelectLayout = (LinearLayout) findViewById(R.id.ll_time_type_select);
		timeSelectLayout = (LinearLayout) findViewById(R.id.ll_time_select);
		rankLayout = (LinearLayout) findViewById(R.id.ll_rank);
		areaText = (TextView) findViewById(R.id.tv_area);
		timeTypeText = (TextView) findViewById(R.id.tv_time_type);
		timeSelectText = (TextView) findViewById(R.id.tv_time_select);
		rankListView = (ListView) findViewById(R.id.lv_paijian_rank);
		// indexItems is handed to the adapter here. Later code changes that list in place and then
		// calls notifyDataSetChanged.
		rankAdapter = new PaiJianRankAdapter(indexItems,this,2);
		rankListView.setAdapter(rankAdapter);
		monthPicker = new TimePickerView(this, TimeType.YEAR_MONTH);
		monthPicker.setTime(new Date(System.currentTimeMillis()));
		monthPicker.setTime(new Date());
		monthPicker.setCyclic(false);
		monthPicker.setShowTitle(true);
		dayPicker = new TimePickerView(this, TimeType.YEAR_MONTH_DAY);
		dayPicker.setTime(new Date(System.currentTimeMillis()));
		dayPicker.setTime(new Date());
		dayPicker.setCyclic(false);
		dayPicker.setShowTitle(true);
		stationTypeMenu = new ICSPopMenu(this);
		stationTypeMenu.setOnItemClickListener(this);
		// The menu position of each entry becomes the station type code in onItemClick: 0 全部, 1
		// 智能柜站点, 2 人工站点.
		String[] items = { "全部", "智能柜站点", "人工站点" };
		stationTypeMenu.setItems(items);
	}

	/**
	 * 显示日期类型选择器
	 */
	private void showDateTypePicker() {
		// A new single-column picker is built on every call. Its index doubles as the dateType
		// value.
		final ArrayList<String> dateTypeNames = new ArrayList<String>();
		dateTypeNames.add("日数据");
		dateTypeNames.add("周数据");
		dateTypeNames.add("月数据");
		dateTypePicker = new OptionsPickerView(this);
		dateTypePicker.setTitle("选择日期类型");
		dateTypePicker.setPicker(dateTypeNames, null, null, true);
		dateTypePicker.setCyclic(false, false, false);
		dateTypePicker.setSelectOptions(0, 0, 0);
		dateTypePicker.show();
		// When this picker closes while pickerShowing is still true, the date picker for the
		// current dateType opens next. The week choice does nothing if the week list has not
		// loaded yet.
		dateTypePicker.setPickerStateListener(new PickerStateListener() {
			@Override
			public void onDismiss(Object obj) {
				if(pickerShowing){
					if (dateType == 0) {
						if(dayPicker!=null){
							dayPicker.show();
						}
					}else if(1 == dateType){
						if(weekPicker!=null){
							weekPicker.show();
						}
					}else if(2 == dateType){
						if(monthPicker!=null){
							monthPicker.show();
						}
					}
				}
				
			}

			@Override
			public void onStateChanged(boolean isShow) {
				pickerShowing = isShow;
			}
		});
		dateTypePicker.setOnOptionsSelectListener(new OnOptionsSelectListener() {
			@Override
			public void onOptionsSelect(int options1, int option2, int options3) {
				// Choosing a type changes only the label, dateType and the date picker's listener.
				// No request is sent, and timeTypeParam keeps its old value until a date is
				// picked.
				timeTypeText.setText(dateTypeNames.get(options1));
				dateType = options1;
				if (1 == options1) {
					// 周数据尚未加载完成时不设置监听
					if (weekPicker != null) {
						weekPicker.setOnOptionsSelectListener(new OnOptionsSelectListener() {
									@Override
									public void onOptionsSelect(int option1,
											int option2, int option3) {
										// Encodes the new dateType only now, so the type and date
										// reach the server together.
										encodeTimeType();
										// Takes the raw date of week option2 in year option1. The
										// label below shows the year and week number instead; for
										// example, year Y and week 3 give "Y年第3周".
										dateParam = weekDateLists.get(option1).get(
												option2);
										String dateStr = weekYears.get(option1)+ "年第" + weekNumberLists.get(option1).get(option2)+ "周";
										timeSelectText.setText(dateStr);

										try {
											dateParam = Base64.encodeToString(
													dateParam.getBytes("UTF-8"),
													Base64.DEFAULT).trim();
										} catch (UnsupportedEncodingException e) {
											e.printStackTrace();
										}
										requestRankData();
									}
								});
					}

				} else if (options1 == 0) {
					dayPicker.setOnTimeSelectListener(new OnTimeSelectListener() {
						@Override
						public void onTimeSelect(Date date) {
							encodeTimeType();
							// Day mode sends the formatDate text, the same format as the default
							// date set in onCreate.
							dateParam = DateFormatter.formatDate(date);
							timeSelectText.setText(dateParam);
							try {
								dateParam = Base64.encodeToString(
										dateParam.getBytes("UTF-8"),
										Base64.DEFAULT).trim();
							} catch (UnsupportedEncodingException e) {
								e.printStackTrace();
							}
							requestRankData();
						}
					});
				} else if (2 == options1) {
					monthPicker.setOnTimeSelectListener(new OnTimeSelectListener() {
						@Override
						public void onTimeSelect(Date date) {
							encodeTimeType();
							// Month mode sends the year-month text from formatYearMonth.
							dateParam = DateFormatter.formatYearMonth(date);
							timeSelectText.setText(dateParam);
							try {
								dateParam = Base64.encodeToString(
										dateParam.getBytes("UTF-8"),
										Base64.DEFAULT).trim();
							} catch (UnsupportedEncodingException e) {
								e.printStackTrace();
							}
							requestRankData();
						}
					});
				}
			}
		});
	}

	/**
	 * 获取各站点对应的指数数据
	 */
	private void requestRankData() {
		// Shows the loading dialog unless it is already up. Each handler message later dismisses
		// it.
		if (!loadingDialog.isShowing()) {
			loadingDialog.show();
		}
		// All values except OpenId are the Base64 fields kept by the filter callbacks. The keys
		// are sent exactly as written here.
		Map<String, String> paramMap = new HashMap<String, String>();
		paramMap.put("OpenId", openId);
		paramMap.put("ProvinceId", provinceParam);
		paramMap.put("CityId", cityParam);
		paramMap.put("TimeType", timeTypeParam);
		paramMap.put("Date", dateParam);
		paramMap.put("StationTpye", stationTypeParam);
		VolleyRequestManager.postString(ApiUrls.areaShouRuUrl, TAG,
				true, paramMap, new StringRequestListener() {
					@Override
					public void requestSuccess(String result) {
						ParsedResponse parsedResponse = ResponseParser
								.parseMessage(result);
						String code = parsedResponse.getCode();
						String data = parsedResponse.getData();
						if ("OK".equals(code)) {
							// A data string of "[]" has length 2, so an empty JSON array is
							// treated as no data: the list is cleared and the 没有数据 toast is shown.
							if (!data.equals("") && data.length() > 2) {
								parseRankData(data);
							} else {
								indexItems.clear();
								rankAdapter.notifyDataSetChanged();
								handler.sendEmptyMessageDelayed(1, 500);
							}
						} else if ("A00003".equals(code)) {
							handler.sendEmptyMessageDelayed(6, 500);
						} else {
							handler.sendEmptyMessageDelayed(5, 500);
						}
					}

					@Override
					public void requestError(VolleyError arg0) {
						handler.sendEmptyMessageDelayed(3, 500);
					}

				});
	}

	/**
	 * 解析站点的指数排行数据
	 */
	private void parseRankData(String data) {
		// Rows are rebuilt from scratch on each response.
		if (indexItems.size() > 0) {
			indexItems.clear();
		}
		try {
			JSONArray array = new JSONArray(data);
			for (int i = 0; i < array.length(); i++) {
				JSONObject jsonObject = array.getJSONObject(i);
				String stationCode = jsonObject.getString("StationAccount");
				String stationName = jsonObject.getString("Name");
				String paiJianIndex = jsonObject.getString("Index");
				// The rank is the 1-based position in the server's array, so the first element
				// gets rank 1. Reversing the list later keeps each row's rank.
				PaiJianIndexBean item = new PaiJianIndexBean(stationCode,
						stationName, paiJianIndex, i + 1);
				indexItems.add(item);
			}
			rankAdapter.notifyDataSetChanged();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// Sent after the try block, so the dialog is dismissed even when the JSON fails to parse.
		// In that case no toast is shown and the adapter is not notified.
		handler.sendEmptyMessageDelayed(2, 500);
	}

	/**
	 * 显示城市选择器
	 */
	private void showAreaPicker() {
		// The static filter lists are cleared before the rebuild, so repeated opens do not pile up
		// entries.
		if (filterProvinceNames.size() > 0) {
			filterProvinceNames.clear();
			filterProvinceIds.clear();
		}
		if (filterCityNames.size() > 0) {
			filterCityNames.clear();
			filterCityIds.clear();
		}

		if (filterStationNames.size() > 0) {
			filterStationNames.clear();
			filterStationCodes.clear();
		}

		// Groups stations into parallel lists indexed [province][city][station], in the order each
		// province and city first appears. A station whose province id is not in provinceIds, or
		// whose city id is not in that province's cityIds, is left out.
		for (int i = 0; i < stations.size(); i++) {
			int provinceIndex = provinceIds.indexOf(stations.get(i)
					.getProvince());
			if (provinceIndex < 0 || cityIds.get(provinceIndex).indexOf(stations.get(i).getCity()) < 0) {
				continue;
			}
			// Provinces and cities are matched by name when grouping, and the id is taken from the
			// same index as the name. The first station of a province creates its city list and
			// station list with that station's city and station.
			if (!filterProvinceNames.contains(provinceNames.get(provinceIndex))) {
				filterProvinceNames.add(provinceNames.get(provinceIndex));
				filterProvinceIds.add(provinceIds.get(provinceIndex));

				ArrayList<String> cityNameList = new ArrayList<String>();
				ArrayList<String> cityIdList = new ArrayList<String>();
				ArrayList<ArrayList<String>> stationNamesList = new ArrayList<ArrayList<String>>();
				ArrayList<ArrayList<String>> stationCodesList = new ArrayList<ArrayList<String>>();

				int cityIndex = cityIds.get(provinceIndex).indexOf(
						stations.get(i).getCity());
				cityIdList.add(cityIds.get(provinceIndex).get(cityIndex));
				cityNameList.add(cityNames.get(provinceIndex).get(cityIndex));

				filterCityNames.add(cityNameList);
				filterCityIds.add(cityIdList);

				ArrayList<String> stationNameList = new ArrayList<String>();
				ArrayList<String> stationCodeList = new ArrayList<String>();

				stationNameList.add(stations.get(i).getName());
				stationCodeList.add(stations.get(i).getAccount());

				stationNamesList.add(stationNameList);
				stationCodesList.add(stationCodeList);

				filterStationNames.add(stationNamesList);
				filterStationCodes.add(stationCodesList);

			} else {
				// A province already seen: find its slot in the filter lists, then either add a
				// new city with a one-station list or append the station to an existing city.
				int filterProvinceIndex = filterProvinceNames
						.indexOf(provinceNames.get(provinceIndex));

				int cityIndex;
				cityIndex = cityIds.get(provinceIndex).indexOf(
						stations.get(i).getCity());
				// Example: stations A (p1,c1), B (p1,c2) and C (p1,c1) produce cities [c1,c2] and
				// stations [[A,C],[B]] for p1.
				if (!filterCityNames.get(filterProvinceIndex).contains(
						cityNames.get(provinceIndex).get(cityIndex))) {
					filterCityNames.get(filterProvinceIndex).add(
							cityNames.get(provinceIndex).get(cityIndex));
					filterCityIds.get(filterProvinceIndex).add(
							cityIds.get(provinceIndex).get(cityIndex));

					ArrayList<String> stationNameList = new ArrayList<String>();
					ArrayList<String> stationCodeList = new ArrayList<String>();

					stationNameList.add(stations.get(i).getName());
					stationCodeList.add(stations.get(i).getAccount());

					filterStationNames.get(filterProvinceIndex).add(
							stationNameList);
					filterStationCodes.get(filterProvinceIndex).add(
							stationCodeList);

				} else {
					cityIndex = cityIds.get(provinceIndex).indexOf(
							stations.get(i).getCity());

					int filterCityIndex = filterCityNames.get(
							filterProvinceIndex).indexOf(
									cityNames.get(provinceIndex).get(cityIndex));

					filterStationNames.get(filterProvinceIndex)
					.get(filterCityIndex).add(stations.get(i).getName());
					filterStationCodes.get(filterProvinceIndex)
					.get(filterCityIndex).add(stations.get(i).getAccount());
				}
			}
		}

		// The 全部 / All entry is added at index 0 of every level only after grouping, so the
		// grouping indexes above were not shifted by it.
		filterProvinceNames.add(0, "全部");
		filterProvinceIds.add(0, "All");
		// From here to the end of the method, these locals hide the static cityIds and cityNames.
		// They hold only the single 全部 / All entry for the overall slot.
		ArrayList<String> cityIds = new ArrayList<String>();
		ArrayList<String> cityNames = new ArrayList<String>();
		cityNames.add("全部");
		cityIds.add("All");
		filterCityIds.add(0, cityIds);
		filterCityNames.add(0, cityNames);

		ArrayList<ArrayList<String>> arrstationName = new ArrayList<ArrayList<String>>();
		ArrayList<ArrayList<String>> arrstationCode = new ArrayList<ArrayList<String>>();
		ArrayList<String> stationNames = new ArrayList<String>();
		ArrayList<String> stationCodes = new ArrayList<String>();
		stationNames.add("全部");
		stationCodes.add("All");
		arrstationName.add(stationNames);
		arrstationCode.add(stationCodes);
		filterStationNames.add(0, arrstationName);
		filterStationCodes.add(0, arrstationCode);

		// Starting at 1 skips the overall slot. Each real province gets a leading 全部 city and a
		// matching ["全部"] station list, so city y and station list y stay aligned.
		for (int i = 1; i < filterProvinceNames.size(); i++) {
			filterCityNames.get(i).add(0, "全部");
			filterCityIds.get(i).add(0, "All");

			ArrayList<String> stationNames2 = new ArrayList<String>();
			ArrayList<String> stationCodes2 = new ArrayList<String>();
			stationNames2.add("全部");
			stationCodes2.add("All");
			filterStationNames.get(i).add(0, stationNames2);
			filterStationCodes.get(i).add(0, stationCodes2);
		}

		// For each real city (y ≥ 1), 全部 / All is inserted at the front of its station list.
		// Continuing the example above, p1's stations become [[全部],[全部,A,C],[全部,B]].
		for (int i = 1; i < filterCityNames.size(); i++) {

			for (int y = 1; y < filterCityNames.get(i).size(); y++) {

				filterStationNames.get(i).get(y).add(0, "全部");
				filterStationCodes.get(i).get(y).add(0, "All");

			}

		}

		areaPicker = new OptionsPickerView(this);
		areaPicker.setTitle("选择城市");
		// Only two columns are passed, so the station lists built above are not shown in this
		// picker.
		areaPicker.setPicker(filterProvinceNames, filterCityNames, null, true);
		areaPicker.setCyclic(false, false, false);
		areaPicker.setSelectOptions(0, 0, 0);
		areaPicker.show();
		areaPicker.setOnOptionsSelectListener(new OnOptionsSelectListener() {
			@Override
			public void onOptionsSelect(int options1, int option2, int options3) {
				// There are three cases: the overall 全部 sends All for both; a province's 全部 city
				// sends that province id with city All; any other pick sends both ids. The plain
				// values are then encoded below.
				if ("全部".equals(filterProvinceNames.get(options1))) {
					areaText.setText(filterProvinceNames.get(options1));
					provinceParam = "All";
					cityParam = "All";
				} else {
					if ("全部".equals(filterCityNames.get(options1).get(option2))) {
						areaText.setText(filterProvinceNames.get(options1));
						provinceParam = filterProvinceIds.get(options1);
						cityParam = "All";
					} else {
						areaText.setText(filterCityNames.get(options1).get(
								option2));
						cityParam = filterCityIds.get(options1).get(option2);
						provinceParam = filterProvinceIds.get(options1);
					}
				}

				try {
					provinceParam = Base64.encodeToString(provinceParam
							.getBytes("UTF-8"), Base64.DEFAULT).trim();
					cityParam = Base64.encodeToString(
							cityParam.getBytes("UTF-8"), Base64.DEFAULT)
							.trim();
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
				requestRankData();
			}
		});
	}

	/**
	 * 加载省市信息
	 */
	protected void loadAreas() {
		// Reads assets/area.xml with a SAX parser and RegionXmlHandler, then copies the provinces
		// into the parallel static lists.
		AssetManager am = getAssets();
		try {
			InputStream is = am.open("area.xml");
			SAXParserFactory factory = SAXParserFactory.newInstance();
			SAXParser parser = factory.newSAXParser();
			RegionXmlHandler handler = new RegionXmlHandler();
			parser.parse(is, handler);
			is.close();
			List<ProvinceModel> provinceList = null;
			provinceList = handler.getProvinces();
			if (provinceList != null && !provinceList.isEmpty()) {
				defaultProvinceName = provinceList.get(0).getName();
				defaultProvinceId = provinceList.get(0).getId();
				List<CityModel> cityList = provinceList.get(0).getCityList();
				if (cityList != null && !cityList.isEmpty()) {
					defaultCityName = cityList.get(0).getName();
					defaultCityId = cityList.get(0).getId();
				}
			}
			// The lists are replaced, not cleared, so each call rebuilds them fully from the
			// asset.
			provinceNames = new ArrayList<String>();
			provinceIds = new ArrayList<String>();
			cityNames = new ArrayList<ArrayList<String>>();
			cityIds = new ArrayList<ArrayList<String>>();

			for (int i = 0; i < provinceList.size(); i++) {
				provinceNames.add(provinceList.get(i).getName());
				provinceIds.add(provinceList.get(i).getId());
			}
			for (int i = 0; i < provinceList.size(); i++) {
				List<CityModel> listCity = provinceList.get(i).getCityList();
				ArrayList<String> cities = new ArrayList<String>();
				ArrayList<String> cityId = new ArrayList<String>();
				for (int m = 0; m < listCity.size(); m++) {

					cities.add(listCity.get(m).getName());
					cityId.add(listCity.get(m).getId());
				}
				cityNames.add(cities);
				cityIds.add(cityId);
			}

		} catch (Throwable e) {
			e.printStackTrace();
		}
	}

	/**
	 * Example: dateType 1 is sent as the Base64 form of "1".
	 */
	private void encodeTimeType() {
		timeTypeParam = FormatUtils.encodeBase64(String.valueOf(dateType));
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_back:
			finish();
			break;
		case R.id.ll_area_select:
			showAreaPicker();
			break;
		case R.id.ll_time_type_select:
			showDateTypePicker();
			break;
		case R.id.ll_time_select:
			// Each tap on the date area opens the picker for the current dateType and attaches a
			// new selection listener. In week mode nothing opens until requestWeeks has built
			// weekPicker.
			if (1 == dateType) {
				if(weekPicker!=null){
					weekPicker.show();
					weekPicker.setOnOptionsSelectListener(new OnOptionsSelectListener() {
								@Override
								public void onOptionsSelect(int options1,
										int option2, int options3) {
									encodeTimeType();
									dateParam = weekDateLists.get(options1).get(
											option2);
									String dateStr = weekYears.get(options1)+ "年第" + weekNumberLists.get(options1).get(option2)+ "周";
									timeSelectText.setText(dateStr);

									try {
										dateParam = Base64.encodeToString(
												dateParam.getBytes("UTF-8"),
												Base64.DEFAULT).trim();
									} catch (UnsupportedEncodingException e) {
										e.printStackTrace();
									}
									requestRankData();
								}
							});
				}
				break;
			}
			if (0 == dateType) {
				if(dayPicker!=null){
					dayPicker.show();
					dayPicker.setOnTimeSelectListener(new OnTimeSelectListener() {
						@Override
						public void onTimeSelect(Date date) {
							encodeTimeType();
							dateParam = DateFormatter.formatDate(date);
							timeSelectText.setText(dateParam);
							try {
								dateParam = Base64.encodeToString(dateParam
										.getBytes("UTF-8"), Base64.DEFAULT)
										.trim();
							} catch (UnsupportedEncodingException e) {
								e.printStackTrace();
							}
							requestRankData();
						}
					});
				}
				break;
			}
			if (2 == dateType) {
				if(monthPicker!=null){
					monthPicker.show();
					monthPicker.setOnTimeSelectListener(new OnTimeSelectListener() {
						@Override
						public void onTimeSelect(Date date) {
							encodeTimeType();
							dateParam = DateFormatter.formatYearMonth(date);
							timeSelectText.setText(dateParam);
							try {
								dateParam = Base64.encodeToString(dateParam
										.getBytes("UTF-8"), Base64.DEFAULT)
										.trim();
							} catch (UnsupportedEncodingException e) {
								e.printStackTrace();
							}
							requestRankData();
						}
					});
				
				}
				break;
			}
			break;
		case R.id.ll_rank:
			// Reverses the shown order in place, switching between ascending and descending rank
			// on each tap.
			Collections.reverse(indexItems);
			rankAdapter.notifyDataSetChanged();
			break;

		case R.id.tv_type:
			// Opens the station type menu anchored to its label. The choice comes back through
			// onItemClick below.
			stationTypeMenu.show(stationTypeText);
			break;
		}
	}

	
	/**
	 * Receives picks from the station type menu, the only view in this class registered with the
	 * activity itself. The position is sent as the station type code.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		if (position == 0) {
			stationTypeText.setText("全部");
			try {
				stationTypeParam = Base64.encodeToString(String.valueOf(0)
						.getBytes("UTF-8"), Base64.DEFAULT).trim();
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		} else if (position == 1) {
			stationTypeText.setText("智能柜站点");
			try {
				stationTypeParam = Base64.encodeToString(String.valueOf(1)
						.getBytes("UTF-8"), Base64.DEFAULT).trim();
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		} else if (position == 2) {
			stationTypeText.setText("人工站点");
			try {
				stationTypeParam = Base64.encodeToString(String.valueOf(2)
						.getBytes("UTF-8"), Base64.DEFAULT).trim();
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		}
		// A request is sent after any pick, even if the chosen type did not change.
		requestRankData();
	}

	/**
	 * Fetches the user's stations by appending openId to the URL. Only showAreaPicker uses the
	 * result, so the area picker lists no provinces until this response arrives.
	 */
	private void requestStations() {
		VolleyRequestManager.getString(ApiUrls.userStationUrl
				+ openId, TAG, new StringRequestListener() {
			@Override
			public void requestSuccess(String result) {
				ParsedResponse parsedResponse = ResponseParser.parseMessage(result);
				String code = parsedResponse.getCode();
				String data = parsedResponse.getData();
				if ("OK".equals(code)) {
					// As with rank data, "[]" or an empty string counts as no data and shows the
					// no-data toast.
					if (!data.equals("") && data.length() > 2) {
						parseStations(data);
					} else {
						handler.sendEmptyMessageDelayed(1, 500);
					}
				} else {
					handler.sendEmptyMessageDelayed(5, 500);
				}
			}
		

			@Override
			public void requestError(VolleyError error) {
				handler.sendEmptyMessageDelayed(3, 500);
			}
			
			/**
			 * 解析返回站点的数据
			 */
			private void parseStations(String data) {
				try {
					// The list is cleared before parsing, so a repeated response replaces the
					// stations rather than adding to them.
					if (stations.size() > 0) {
						stations.clear();
					}
					JSONArray array = new JSONArray(data);
					for (int i = 0; i < array.length(); i++) {
						JSONObject jsonObject = array.getJSONObject(i);
						String account = jsonObject.getString("Account");
						String city = jsonObject.getString("City");
						String cityCode = jsonObject.getString("Id");
						String name = jsonObject.getString("Name");
						String province = jsonObject.getString("Province");
						// The Id field is passed as the constructor's fourth argument, and an
						// empty string as its third.
						StationBean stationBean = new StationBean(account, city,
								"", cityCode, name, province);
						stations.add(stationBean);
					}
				} catch (Exception e) {
					handler.sendEmptyMessageDelayed(4, 500);
				}
			}
		}, true);
	}
	
	/**
	 * Loads the selectable weeks once, groups them by year, and only then creates weekPicker.
	 * Entries are appended to weeks without clearing, and this runs only from onCreate.
	 */
	private void requestWeeks(){
		VolleyRequestManager.getString(ApiUrls.dateUtilUrl, TAG, 
				new StringRequestListener() {
			@Override
			public void requestSuccess(String s) {
				try {
					JSONArray array = new JSONArray(s);
					
					for(int i = 0;i<array.length();i++){
						JSONObject jsonObject = array.getJSONObject(i);
	                     String WeekTmp = null,YearTmp = null,DateTmp = null;
	                     
	                     // optString returns an empty string for a missing key, so each field
	                     // falls back to empty text.
	                     if(jsonObject.optString("Week") == null)
	                     {
	                    	 WeekTmp = "";
	                     }else{
	                    	 WeekTmp = jsonObject.optString("Week");
	                     }
	                     
	                     if(jsonObject.optString("Year") == null)
	                     {
	                    	 YearTmp = "";
	                     }else{
	                    	 YearTmp = jsonObject.optString("Year");
	                     }
	                     
	                     if(jsonObject.optString("Date") == null)
	                     {
	                    	 DateTmp = "";
	                     }else{
	                    	 DateTmp = jsonObject.optString("Date");
	                     }
	                     
	                     WeekBean weekBean = new WeekBean(WeekTmp, DateTmp, YearTmp);
	                     
	                     weeks.add(weekBean);
	                     
	                     
					}
					
					// Collects each distinct year in first-seen order. For example, entries in
					// years Y1, Y1, Y2 give weekYears [Y1, Y2].
					for(int n = 0;n<weeks.size();n++){
						if(!weekYears.contains(weeks.get(n).getYear())){
							String year = weeks.get(n).getYear();
							weekYears.add(year);
						}
					}
					
					for (int i = 0; i < weekYears.size(); i++) {
						ArrayList<String> weekList = new ArrayList<String>();
						ArrayList<String> dateList = new ArrayList<String>();
						ArrayList<String> weekNumberList = new ArrayList<String>();
						// The inner scan keeps the server's order within each year, so index k
						// matches across the display, date and week-number lists.
						for (int j = 0; j < weeks.size(); j++) {
							if (weekYears.get(i).equals(weeks.get(j).getYear())) {
								long begin = Long.valueOf(DateFormatter
										.parseDateToMillis(weeks.get(j)
												.getDate()));
								String beginDate = DateFormatter
										.formatMonthDay(begin+"");
								// The end of the label is the start plus 518,400,000 ms (six
								// days). A week starting on the 1st of a month therefore shows the
								// 1st to the 7th.
								String endDate = DateFormatter
										.formatMonthDay(begin
												+ 1000 * 3600 * 24 * 6 +""	);
								String formatedDate = "第" +weeks.get(j).getWeek() + "周 "
										+ beginDate + "至" + endDate;
								weekList.add(formatedDate);
								dateList.add(weeks.get(j).getDate());
								weekNumberList.add(weeks.get(j).getWeek());
							}
						}
						weekDisplayLists.add(weekList);
						weekDateLists.add(dateList);
						weekNumberLists.add(weekNumberList);
					}

					// The picker is created only after all lists are built, which is why other
					// code checks weekPicker for null before use. Unlike the other pickers, its
					// columns are cyclic.
					weekPicker = new OptionsPickerView(ManageIncomePiecesIndexActivity.this, 1);
					weekPicker.setTitle("选择周数据");
					weekPicker.setPicker(weekYears, weekDisplayLists, null, true);
					weekPicker.setCyclic(true, true, true);
					weekPicker.setSelectOptions(0);
					
					
				} catch (JSONException e) {
					e.printStackTrace();
				}
				// Sent whether or not parsing succeeded, which dismisses any loading dialog still
				// showing.
				handler.sendEmptyMessageDelayed(2, 500);
			}
			
			@Override
			public void requestError(VolleyError error) {
				handler.sendEmptyMessageDelayed(3, 500);
			}
		}, false);
	}
}
