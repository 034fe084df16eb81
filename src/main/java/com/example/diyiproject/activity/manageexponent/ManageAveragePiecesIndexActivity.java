/*
 * Shows a ranked list of average index values for the stations the logged-in user manages,
 * filtered by area, time granularity, date and index type. onCreate reads the province and city
 * tables from the area.xml asset, binds views, starts two GET requests (the week calendar and the
 * user's stations), and posts a first ranking request for yesterday with every filter at its
 * default. Each picker or menu callback rewrites one of the encoded filter fields and then calls
 * requestRankData, so those fields are the state shared between callbacks. Network callbacks
 * report their outcome through messageHandler, which closes the loading dialog and shows a toast
 * chosen by message code.
 */
package com.example.diyiproject.activity.manageexponent;

import android.app.Activity;
import android.content.res.AssetManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Base64;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.example.diyiproject.R;
import com.example.diyiproject.ui.FormatUtils;
import com.example.diyiproject.activity.LoginActivity;
import com.example.diyiproject.adapter.PaiJianRankAdapter;
import com.example.diyiproject.bean.CityModel;
import com.example.diyiproject.bean.PaiJianIndexBean;
import com.example.diyiproject.bean.ProvinceModel;
import com.example.diyiproject.bean.StationBean;
import com.example.diyiproject.bean.WeekBean;
import com.example.diyiproject.region.RegionXmlHandler;
import com.example.diyiproject.util.ActivityNavigator;
import com.example.diyiproject.util.ApiUrls;
import com.example.diyiproject.util.DateFormatter;
import com.example.diyiproject.util.ResponseParser;
import com.example.diyiproject.util.SharedPrefsHelper;
import com.example.diyiproject.model.ParsedResponse;
import com.example.diyiproject.popwindow.ICSPopMenu;
import com.example.diyiproject.timeselectview.wheelview.OptionsPickerView;
import com.example.diyiproject.timeselectview.wheelview.OptionsPickerView.OnOptionsSelectListener;
import com.example.diyiproject.timeselectview.wheelview.PickerStateListener;
import com.example.diyiproject.timeselectview.wheelview.views.TimePickerView;
import com.example.diyiproject.timeselectview.wheelview.views.TimePickerView.OnTimeSelectListener;
import com.example.diyiproject.timeselectview.wheelview.views.TimePickerView.TimeType;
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

/**
 * 管理经营指数--平均指数
 *
 * 包括：
 * 	1：站点排名
 *  2：时间选择
 *  3：区域选择
 *  包含如下指数类型：
 *  派件、揽件、收入、综合
 */
public class ManageAveragePiecesIndexActivity extends Activity implements
		View.OnClickListener, AdapterView.OnItemClickListener {

	/**
	 * Passed as the request tag to every VolleyRequestManager call made by this activity.
	 */
	private static final String logTag = ManageIncomePiecesIndexActivity.class.getName();

	// 标题
	private TextView titleText;
	// 返回键
	private ImageView backIcon;

	// 区域、时间类型、时间选择、排名的布局
	private LinearLayout areaSelectLayout;
	private LinearLayout timeTypeLayout;
	private LinearLayout timeSelectLayout;
	private LinearLayout rankLayout;
	/**
	 * Created in onCreate before the first request, so every later call can use it without a null
	 * check. requestRankData shows it, and every messageHandler code dismisses it.
	 */
	private LoadingDialog dialog;

	// 显示区域列表默认的（省、市）
	protected String defaultProvinceName;
	/**
	 * Filled by loadAreaData from the first province in area.xml and that province's first city,
	 * but only when those lists are non-empty.
	 */
	protected String defaultProvinceId;
	protected String defaultCityName;
	protected String defaultCityId;
	// 城市、时间类型、时间选择选项
	private TextView areaText;
	private TextView timeTypeText;
	private TextView timeSelectText;
	/**
	 * Shows the current index type; tapping it opens typePopMenu, whose choice lands in
	 * onItemClick.
	 */
	private TextView typeText;

	// 排名列表控件、控制器、数据源
	private ListView rankListView;
	private PaiJianRankAdapter rankAdapter;
	/**
	 * Backing list handed to rankAdapter, so it is only ever mutated in place (cleared, refilled
	 * or reversed) and followed by notifyDataSetChanged. Assigning a new list here would leave the
	 * adapter showing the old one.
	 */
	private ArrayList<PaiJianIndexBean> rankItems = new ArrayList<PaiJianIndexBean>();

	// 用于区域省、市级的列表的联动
	protected static ArrayList<String> provinceNames;
	/**
	 * Parallel tables built by loadAreaData: provinceNames.get(i) and provinceIds.get(i) describe
	 * the same province, and cityNames.get(i) and cityIds.get(i) list that province's cities in
	 * the same order. Being static, they are replaced for every instance when any instance reloads
	 * area.xml.
	 */
	protected static ArrayList<String> provinceIds;
	static ArrayList<ArrayList<String>> cityNames;
	static ArrayList<ArrayList<String>> cityIds;

	// 存放有登录用户所管理的点上的省、市、站点的账号、名称
	protected static ArrayList<String> selectedProvinceNames = new ArrayList<String>();
	/**
	 * Hierarchy rebuilt by showAreaPicker from the user's stations. Index 0 at each level is the
	 * 全部/All entry. selectedCityNames.get(p) holds the cities of selectedProvinceNames.get(p), and
	 * stationNames.get(p).get(c) holds the stations of that city. Each name list stays parallel to
	 * its id or account list.
	 */
	protected static ArrayList<String> selectedProvinceIds = new ArrayList<String>();
	static ArrayList<ArrayList<String>> selectedCityNames = new ArrayList<ArrayList<String>>();
	static ArrayList<ArrayList<String>> selectedCityIds = new ArrayList<ArrayList<String>>();
	ArrayList<ArrayList<ArrayList<String>>> stationNames = new ArrayList<ArrayList<ArrayList<String>>>();
	ArrayList<ArrayList<ArrayList<String>>> stationAccounts = new ArrayList<ArrayList<ArrayList<String>>>();

	// 传入服务器的值，经过转码
	private String encodedProvinceId;
	private String encodedCityId;
	private String encodedTimeType;
	private String encodedDate;
	private String encodedExponentType;
	/**
	 * Read from shared preferences in onCreate. It is appended to the station URL and sent as
	 * OpenId with each ranking request.
	 */
	private String openId;
	// 昨天的时间
	private long yesterdayMillis;

	// 正常加载、自定列表选择的控件
	private OptionsPickerView areaPicker;
	/**
	 * Stays null until loadWeeks has parsed the server's week calendar, so every place that shows
	 * it or sets its listener checks for null first.
	 */
	private OptionsPickerView weekPicker;
	private OptionsPickerView dateTypePicker;
	private TimePickerView dayPicker;
	private TimePickerView monthPicker;
	// 类型菜单
	private ICSPopMenu typePopMenu;

	/**
	 * Appended to by loadWeeks and read back to build the per-year week lists.
	 */
	private List<WeekBean> weekBeans = new ArrayList<WeekBean>();
	// 从服务器获取到的周数的集合，内部是年份
	private ArrayList<String> weekYears = new ArrayList<String>();
	// 存放周数的标签
	private ArrayList<ArrayList<String>> weekLabels = new ArrayList<ArrayList<String>>();
	// 保存有登录用户的站点信息
	private ArrayList<StationBean> stationBeans = new ArrayList<StationBean>();
	// 存放周数的日期
	private ArrayList<ArrayList<String>> weekDates = new ArrayList<ArrayList<String>>();
	// 存放周数的数字
	private ArrayList<ArrayList<String>> weekNumbers = new ArrayList<ArrayList<String>>();
	// 日期类型选择器是否设置可用，默认不可用
	private boolean pickerEnabled;
	// 时间类型的索引值
	private int dateTypeIndex;


	/**
	 * Codes 1 to 6 mean no data, success, network error, parse failure, other server code, and
	 * session code A00003. Code 2 only closes the dialog, and code 6 also leaves for
	 * LoginActivity. Callers post with a 500 ms delay. Each dismiss is guarded by isShowing
	 * because the station, week and ranking requests each post a code, and the dialog may already
	 * be closed.
	 */
	private Handler messageHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				if (dialog.isShowing()) {
					dialog.dismiss();
				}
				Toast.makeText(ManageAveragePiecesIndexActivity.this, "没有数据", Toast.LENGTH_SHORT).show();
				break;
			case 2:
				if (dialog.isShowing()) {
					dialog.dismiss();
				}
				break;
			case 3:
				if (dialog.isShowing()) {
					dialog.dismiss();
				}
				Toast.makeText(ManageAveragePiecesIndexActivity.this, "网络错误", Toast.LENGTH_SHORT).show();
				break;
			case 4:
				if (dialog.isShowing()) {
					dialog.dismiss();
				}
				Toast.makeText(ManageAveragePiecesIndexActivity.this, "解析数据失败", Toast.LENGTH_SHORT).show();
				break;
			case 5:
				if (dialog.isShowing()) {
					dialog.dismiss();
				}
				Toast.makeText(ManageAveragePiecesIndexActivity.this, "获取数据失败", Toast.LENGTH_SHORT).show();
				break;
			case 6:
				if (dialog.isShowing()) {
					dialog.dismiss();
				}
				Toast.makeText(ManageAveragePiecesIndexActivity.this, "登录超时，请重新登录", Toast.LENGTH_SHORT).show();
				// Session expiry ends on the login screen through ActivityNavigator rather than
				// staying on this one.
				ActivityNavigator.startNewTaskActivity(ManageAveragePiecesIndexActivity.this, LoginActivity.class);
				break;
			}
		}
	};


	/*
	 * 解析获取站点信息的数据
	 */
	private void parseStation(String data) {
		try {
			// Clearing first means a repeated load replaces the stations instead of appending
			// duplicates.
			if (stationBeans.size() > 0) {
				stationBeans.clear();
			}

			// getString throws when a key is missing. A record lacking any of the five keys
			// therefore stops the loop and posts code 4, while stations added before it stay in
			// the list.
			JSONArray array = new JSONArray(data);
			for (int i = 0; i < array.length(); i++) {
				JSONObject object = array.getJSONObject(i);
				String Account = object.getString("Account");
				String City = object.getString("City");
				String Id = object.getString("Id");
				String Name = object.getString("Name");
				String Province = object.getString("Province");

				StationBean stationBean = new StationBean(Account, City, "", Id, Name, Province);
				stationBeans.add(stationBean);
			}

		} catch (Exception e) {
			messageHandler.sendEmptyMessageDelayed(4, 500);
		}

	}

	/*
	 * 加载站点信息
	 */
	private void loadStations() {

        // Fills only stationBeans, which showAreaPicker reads later. Until this response arrives,
        // the area picker offers just the 全部 entry.
        VolleyRequestManager.getString(ApiUrls.userStationUrl+openId, logTag, new StringRequestListener() {
            @Override
            public void requestError(VolleyError e) {
                messageHandler.sendEmptyMessageDelayed(3, 500);
            }


            @Override
            public void requestSuccess(String result) {

                ParsedResponse resp = ResponseParser.parseMessage(result);
                String code = resp.getCode();
                String data = resp.getData();

                if ("OK".equals(code)) {
                    // Length greater than 2 rejects both an empty string and the two-character
                    // empty JSON array "[]", and both are reported as code 1 (no data).
                    if (!data.equals("") && data.length() > 2) {
                        parseStation(data);
                    } else {
                        messageHandler.sendEmptyMessageDelayed(1, 500);
                    }

                }else if("A00003".equals(code)){
                    messageHandler.sendEmptyMessageDelayed(6, 500);
                } else {
                    messageHandler.sendEmptyMessageDelayed(5, 500);
                }
            }



        },true);

	}


	// 获取服务器时间的周数据
	private void loadWeeks() {
		// Unlike the station and ranking requests, this response is parsed directly as a JSON
		// array, without going through ResponseParser.
		VolleyRequestManager.getString(ApiUrls.dateUtilUrl, logTag, new StringRequestListener() {
            @Override
            public void requestError(VolleyError error) {
                messageHandler.sendEmptyMessageDelayed(3, 500);
            }

            @Override
            public void requestSuccess(String result) {
                try {
                    // Each element becomes a WeekBean holding its Week, Date and Year strings, in
                    // server order.
                    JSONArray array = new JSONArray(result);
                    for (int i = 0; i < array.length(); i++) {
                        JSONObject object = array.getJSONObject(i);

                        String week = (object.optString("Week") == null ? ""
                                : object.optString("Week"));
                        String year = (object.optString("Year") == null ? ""
                                : object.optString("Year"));
                        String date = (object.optString("Date") == null ? ""
                                : object.optString("Date"));

                        // 构造WeekBean对象，并加入存储它的列表
                        WeekBean weekBean = new WeekBean(week, date, year);
                        weekBeans.add(weekBean);

                    }

                    // 声明并初始化年份的的集合,用于获取显示的年份
                    for (int i = 0; i < weekBeans.size(); i++) {
                        if (!weekYears.contains(weekBeans.get(i).getYear())) {
                            String year = weekBeans.get(i)
                                    .getYear();
                            weekYears.add(year);
                        }
                    }

                    // 根据年份的数量，生成内部集合
                    for (int i = 0; i < weekYears.size(); i++) {
                        // 存放周数的标签（序号、日期范围）
                        ArrayList<String> labels = new ArrayList<String>();
                        // 存放周数的日期
                        ArrayList<String> dates = new ArrayList<String>();
                        // 存放周数的名称（1,2,3,4,5 ...）
                        ArrayList<String> number = new ArrayList<String>();

                        // Groups the weeks of year i into three parallel lists, so a picker
                        // position (year index, week index) addresses the same week in weekLabels,
                        // weekDates and weekNumbers.
                        for (int j = 0; j < weekBeans.size(); j++) {
                            if (weekYears.get(i).equals(
                                    weekBeans.get(j).getYear())) {

                                // 获取日期对应的毫秒，参数为日期字符串
                                long dateMillis = Long.valueOf(DateFormatter
                                        .parseDateToMillis(weekBeans.get(j)
                                                .getDate()));
                                // 根据这个毫秒数，生成周一的标签
                                String monday = DateFormatter
                                        .formatMonthDay(dateMillis + "");
                                // 根据周一的时间+6天，生成开始时间到周日的日期字符串
                                String sunday = DateFormatter
                                        .formatMonthDay(dateMillis + 6 * 86400000L + "");
                                // The label reads 第{week}周 {monday}至{sunday}. Sunday is the week's
                                // Date in milliseconds plus 6 × 86 400 000 ms, which is six days
                                // later.
                                String item = "第"
                                        + weekBeans.get(j).getWeek()
                                        + "周 " + monday + "至"
                                        + sunday;

                                labels.add(item);
                                dates.add(weekBeans.get(j).getDate());
                                number.add(weekBeans.get(j).getWeek());

                            }
                        }

                        weekLabels.add(labels);
                        weekDates.add(dates);
                        weekNumbers.add(number);
                    }

                    // Built only after all three week lists are complete. The first column lists
                    // years and the second lists that year's labels, with the first year
                    // preselected.
                    weekPicker = new OptionsPickerView<String>(
                            ManageAveragePiecesIndexActivity.this,
                            1);
                    weekPicker.setTitle("选择周数据");

                    weekPicker.setPicker(weekYears, weekLabels, null,
                            true);
                    weekPicker.setCyclic(true, true, true);
                    weekPicker.setSelectOptions(0);

                } catch (JSONException e) {
                    // A malformed calendar is only logged, and weekPicker then stays null, so the
                    // week option never opens a picker.
                    e.printStackTrace();
                }
                // Posted whether or not parsing succeeded; code 2 only closes the dialog.
                messageHandler.sendEmptyMessageDelayed(2, 500);
            }


        },false);

	}

	/**
	 * Must run after bindViews, because it dereferences the views that method looks up.
	 */
	private void bindListeners() {
		areaSelectLayout.setOnClickListener(ManageAveragePiecesIndexActivity.this);
		timeTypeLayout.setOnClickListener(ManageAveragePiecesIndexActivity.this);
		timeSelectLayout.setOnClickListener(ManageAveragePiecesIndexActivity.this);
		rankLayout.setOnClickListener(ManageAveragePiecesIndexActivity.this);
		backIcon.setOnClickListener(ManageAveragePiecesIndexActivity.this);
		typeText.setOnClickListener(this);
	}

	// 绑定控件
	private void bindViews() {
		typeText=(TextView) findViewById(R.id.tv_type);
		// The default 派件 label matches the exponent type "0" set in onCreate and position 0 in
		// onItemClick.
		typeText.setText("派件");
		backIcon = (ImageView) findViewById(R.id.iv_back);
		titleText = (TextView) findViewById(R.id.tv_title);
		titleText.setText("平均指数");
		areaSelectLayout = (LinearLayout) findViewById(R.id.ll_area_select);
		timeTypeLayout = (LinearLayout) findViewById(R.id.ll_time_type_select);
		timeSelectLayout = (LinearLayout) findViewById(R.id.ll_time_select);
		rankLayout = (LinearLayout) findViewById(R.id.ll_rank);

		areaText = (TextView) findViewById(R.id.tv_area);
		timeTypeText = (TextView) findViewById(R.id.tv_time_type);
		timeSelectText = (TextView) findViewById(R.id.tv_time_select);

		rankListView = (ListView) findViewById(R.id.lv_paijian_rank);
		// Rank type 1 matches what onItemClick sets for 派件 and 揽件, so the initial display agrees
		// with the default type.
		rankAdapter = new PaiJianRankAdapter(rankItems, ManageAveragePiecesIndexActivity.this,
				1);
		rankListView.setAdapter(rankAdapter);

		// 初始化日期选择器
		monthPicker = new TimePickerView(ManageAveragePiecesIndexActivity.this, TimeType.YEAR_MONTH);
		// 设置时间选择器的时间
		monthPicker.setTime(new Date(System.currentTimeMillis()));
		monthPicker.setTime(new Date());
		monthPicker.setCyclic(false);
		monthPicker.setCancelable(true);

		// 初始化日期选择器
		dayPicker = new TimePickerView(ManageAveragePiecesIndexActivity.this, TimeType.YEAR_MONTH_DAY);
		// 设置时间选择器的时间
		dayPicker.setTime(new Date(System.currentTimeMillis()));
		dayPicker.setTime(new Date());
		dayPicker.setCyclic(false);
		dayPicker.setCancelable(true);

		// The item order defines the positions onItemClick receives: 0 派件, 1 揽件, 2 收入, 3 综合.
		typePopMenu=new ICSPopMenu(this);
		typePopMenu.setOnItemClickListener(this);
		String[] s={"派件","揽件","收入","综合"};
		typePopMenu.setItems(s);
	}

	/**
	 * 显示时间类型选择器
	 */
	private void showDateTypePicker() {
		// 生成日期类型集合
		final ArrayList<String> dateTypes = new ArrayList<String>();
		// The chosen list position becomes dateTypeIndex, and encodeTimeType sends that position
		// as the time type, so this order is part of the request format.
		dateTypes.add("日数据");
		dateTypes.add("周数据");
		dateTypes.add("月数据");

		//初始化时间类型选择器
		dateTypePicker = new OptionsPickerView<String>(this);
		dateTypePicker.setTitle("选择日期类型");
		dateTypePicker.setPicker(dateTypes, null, null, true);
		//设置列表是否循环
		dateTypePicker.setCyclic(false, false, false);
		//设置默认选中第一项
		dateTypePicker.setSelectOptions(0, 0, 0);
		dateTypePicker.show();
		// pickerEnabled is updated only through onStateChanged, so whether closing this picker
		// chains to a date picker depends on what the picker reports.
		dateTypePicker.setPickerStateListener(new PickerStateListener() {
			@Override
			public void onDismiss(Object picker) {
				// While pickerEnabled is true, closing this picker also opens the date picker for
				// the current dateTypeIndex, which is 0 for day, 1 for week and 2 for month.
				if (pickerEnabled) {
					if (dateTypeIndex == 0) {
						if (dayPicker != null) {
							dayPicker.show();
						}
					} else if (1 == dateTypeIndex) {
						if (weekPicker != null) {
							weekPicker.show();
						}
					} else if (2 == dateTypeIndex) {
						if (monthPicker != null) {
							monthPicker.show();
						}
					}
				}
			}

			@Override
			public void onStateChanged(boolean enabled) {
				pickerEnabled = enabled;
			}
		});

		// Choosing a type only updates the label and dateTypeIndex and installs the matching date
		// listener. No request is sent until a date is actually picked, so the list keeps showing
		// the previous result meanwhile.
		dateTypePicker.setOnOptionsSelectListener(new OnOptionsSelectListener() {

			@Override
			public void onOptionsSelect(int options1, int option2, int options3) {
				// 设置显示的时间类型
				timeTypeText.setText(dateTypes.get(options1));
				dateTypeIndex = options1;

				if (1 == options1) {
					// If the week calendar has not loaded, no listener is installed and picking
					// the week type changes only the label.
					if (weekPicker != null)
					weekPicker.setOnOptionsSelectListener(new OnOptionsSelectListener() {
						@Override
						public void onOptionsSelect(int options1, int options2, int options3) {
							// Encodes dateTypeIndex at the moment a date is chosen, so the time
							// type and the date in the same request describe the same granularity.
							encodeTimeType();
							// 将标签中的日期经过的转码
							encodedDate =  weekDates.get(options1).get(options2);
							// The label shows the year and week number, while the value sent is
							// the week's Date string from the server, taken from the parallel
							// weekDates list.
							String date =  weekYears.get(options1) + "年第" + weekNumbers.get(options1).get(options2) + "周";
							// 设置显示的时间
							timeSelectText.setText(date);
							try {
								// Base64.DEFAULT ends its output with a line break, which trim
								// removes before the value is sent.
								encodedDate = Base64.encodeToString(encodedDate.getBytes("UTF-8"),Base64.DEFAULT).trim();
							} catch (UnsupportedEncodingException e) {
								e.printStackTrace();
							}
							requestRankData();
						}
					});
				} else if (0 == options1) {
					dayPicker.setOnTimeSelectListener(new OnTimeSelectListener() {
						@Override
						public void onTimeSelect(Date date) {
							encodeTimeType();
							// The plain formatted day is displayed first; only afterwards is
							// encodedDate replaced by its Base64 form.
							encodedDate = DateFormatter.formatDate(date);
							// 设置显示的时间
							timeSelectText.setText(encodedDate);
							try {
								encodedDate = Base64.encodeToString(encodedDate.getBytes("UTF-8"),Base64.DEFAULT).trim();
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
							// A month choice is reduced to year and month through
							// DateFormatter.formatYearMonth before being shown and encoded.
							encodedDate = DateFormatter.formatYearMonth(date);
							timeSelectText.setText(encodedDate);

							try {
								encodedDate = Base64.encodeToString(encodedDate.getBytes("UTF-8"),Base64.DEFAULT).trim();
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
	 * Replaces the ranking with the server's records in server order. Each record's Name and Index
	 * are stored with rank i + 1, so the third record gets rank 3.
	 */
	private void parseRankData(String data) {
		if (rankItems.size() > 0) {
			rankItems.clear();
		}

		try {
			JSONArray array = new JSONArray(data);
			for (int i = 0; i < array.length(); i++) {
				JSONObject object = array.getJSONObject(i);
				String name = object.getString("Name");
				String exponent = object.getString("Index");
				PaiJianIndexBean averageBean = new PaiJianIndexBean("", name, exponent, i + 1);
				rankItems.add(averageBean);
			}

			rankAdapter.notifyDataSetChanged();

		} catch (JSONException e) {
			// On a malformed record the list keeps whatever was added before the failure; the
			// error is only logged.
			e.printStackTrace();
		}

		// Posted on both success and parse failure, closing the dialog either way.
		messageHandler.sendEmptyMessageDelayed(2, 500);
	}

	// 发送网络请求，请求数据
	private void requestRankData() {
		// Guarded so that overlapping requests do not show the same dialog twice.
		if (!dialog.isShowing()) {
			dialog.show();
		}

		// 发送网络请求，请求数据
		Map<String, String> paramMap = new HashMap<String, String>();
		paramMap.put("OpenId", openId);
		paramMap.put("ProvinceId", encodedProvinceId);
		paramMap.put("CityId", encodedCityId);
		paramMap.put("TimeType", encodedTimeType);
		paramMap.put("Date", encodedDate);
		paramMap.put("ExponentType", encodedExponentType);

        // Response codes are handled as in loadStations: OK with data, OK without data, A00003,
        // and anything else.
        VolleyRequestManager.postString(ApiUrls.areaAverageUrl, logTag, true,paramMap, new StringRequestListener() {
            @Override
            public void requestError(VolleyError error) {
                messageHandler.sendEmptyMessageDelayed(3, 500);
            }

            @Override
            public void requestSuccess(String result) {
                ParsedResponse resp = ResponseParser.parseMessage(result);
                String code = resp.getCode();
                String data = resp.getData();

                if ("OK".equals(code)) {
                    if (!data.equals("") && data.length() > 2) {
                        parseRankData(data);
                    } else {
                        // An empty result clears the list so that the ranking for the previous
                        // filter is not left on screen.
                        rankItems.clear();
                        rankAdapter.notifyDataSetChanged();

                        messageHandler.sendEmptyMessageDelayed(1, 500);
                    }
                } else if("A00003".equals(code)){
                    messageHandler.sendEmptyMessageDelayed(6, 500);
                }else {
                    messageHandler.sendEmptyMessageDelayed(5, 500);
                }

            }

        });
	}

	/**
	 * Rebuilds the static selection lists from scratch on every opening, so stations loaded since
	 * the last opening are picked up and nothing is duplicated.
	 */
	private void showAreaPicker() {
		// 前期准备动作，初始化创建的列表数组
		if (selectedProvinceNames.size() > 0) {
			selectedProvinceNames.clear();
			selectedProvinceIds.clear();
		}

		if (selectedCityNames.size() > 0) {
			selectedCityNames.clear();
			selectedCityIds.clear();
		}

		if (stationNames.size() > 0) {
			stationNames.clear();
			stationAccounts.clear();
		}

		// 根据用户所管理的用户的地址信息来生成省市的层级列表
		for (int i = 0; i < stationBeans.size(); i++) {
			// Each station's Province value is looked up as an id in provinceIds from area.xml,
			// and its City value in cityIds of that province. A station whose ids are not listed
			// there is left out.
			int index = provinceIds.indexOf(stationBeans.get(i).getProvince());
			// Relies on loadAreaData having filled provinceIds and cityIds. A station is skipped
			// unless both its Province id and its City id are listed in area.xml.
			if (index < 0 || cityIds.get(index).indexOf(stationBeans.get(i).getCity()) < 0) {
				continue;
			}
			// The first station seen in a province creates the province entry together with its
			// first city and a one-station list for that city.
			if (!selectedProvinceNames.contains(provinceNames.get(index))) {

				selectedProvinceNames.add(provinceNames.get(index));
				selectedProvinceIds.add(provinceIds.get(index));
				// 添加省数据
				ArrayList<String> cityNameItem = new ArrayList<String>();
				ArrayList<String> cityIdItem = new ArrayList<String>();
				ArrayList<ArrayList<String>> stationNameZoneItem = new ArrayList<ArrayList<String>>();
				ArrayList<ArrayList<String>> accountZoneItem = new ArrayList<ArrayList<String>>();
				// 获取响应城区的下标
				int cityIndex = cityIds.get(index).indexOf(stationBeans.get(i).getCity());
				cityIdItem.add(cityIds.get(index).get(cityIndex));
				cityNameItem.add(cityNames.get(index).get(cityIndex));
				selectedCityNames.add(cityNameItem);
				selectedCityIds.add(cityIdItem);

				ArrayList<String> stationNameItem = new ArrayList<String>();
				ArrayList<String> stationAccountItem = new ArrayList<String>();
				stationNameItem.add(stationBeans.get(i).getName());
				stationAccountItem.add(stationBeans.get(i).getAccount());
				stationNameZoneItem.add(stationNameItem);
				accountZoneItem.add(stationAccountItem);
				stationNames.add(stationNameZoneItem);
				stationAccounts.add(accountZoneItem);

			} else {

				// 选择的该省在已有选择的名称数组中的位置
				int provinceSelectedIndex = selectedProvinceNames
						.indexOf(provinceNames.get(index));
				// 获取城区的下标
				int cityFirstIndex = cityIds.get(index).indexOf(
						stationBeans.get(i).getCity());
				// 存储选中的市的Id
				if (!selectedCityNames.get(provinceSelectedIndex)
						.contains(cityNames.get(index).get(cityFirstIndex))) {
					// Stations S1 (P, C1), S2 (P, C2) and S3 (P, C1) give selectedCityNames[P] =
					// [C1, C2] and stationNames[P] = [[S1, S3], [S2]]; S3 takes the branch below
					// because C1 already exists.
					selectedCityNames.get(provinceSelectedIndex).add(
							cityNames.get(index).get(cityFirstIndex));
					selectedCityIds.get(provinceSelectedIndex).add(
							cityIds.get(index).get(cityFirstIndex));

					ArrayList<String> stationNameSecondItem = new ArrayList<String>();
					ArrayList<String> stationAccountsecondItem = new ArrayList<String>();
					stationNameSecondItem.add(stationBeans.get(i).getName());
					stationAccountsecondItem.add(stationBeans.get(i).getAccount());
					stationNames.get(provinceSelectedIndex).add(stationNameSecondItem);
					stationAccounts.get(provinceSelectedIndex).add(stationAccountsecondItem);

				} else {
					int zoneLastIndex = cityIds.get(index).indexOf(
							stationBeans.get(i).getCity());
					int cityLastIndex = selectedCityNames.get(provinceSelectedIndex).indexOf(
							cityNames.get(index).get(zoneLastIndex));

					// 获取选中市的站点列表，在站点列表中增加站点
					stationNames.get(provinceSelectedIndex).get(cityLastIndex).add(stationBeans.get(i).getName());
					stationAccounts.get(provinceSelectedIndex).get(cityLastIndex).add(stationBeans.get(i).getAccount());
				}
			}
		}

		// 增加全部选项
		selectedProvinceNames.add(0, "全部");
		selectedProvinceIds.add(0, "All");

		ArrayList<String> countyItemNames = new ArrayList<String>();
		ArrayList<String> countyItemIds = new ArrayList<String>();
		countyItemNames.add("全部");
		countyItemIds.add("All");
		selectedCityIds.add(0, countyItemIds);
		selectedCityNames.add(0, countyItemNames);

		ArrayList<ArrayList<String>> stationNameFirstItem = new ArrayList<ArrayList<String>>();
		ArrayList<ArrayList<String>> stationAccountFirstItem = new ArrayList<ArrayList<String>>();
		ArrayList<String> first = new ArrayList<String>();
		ArrayList<String> firstAccount = new ArrayList<String>();
		first.add("全部");
		firstAccount.add("All");
		stationNameFirstItem.add(first);
		stationAccountFirstItem.add(firstAccount);
		stationNames.add(0, stationNameFirstItem);
		stationAccounts.add(0, stationAccountFirstItem);

		// Gives each real province a leading 全部/All city together with a matching single-entry
		// station list, so the three levels stay aligned.
		for (int i = 1; i < selectedProvinceNames.size(); i++) {
			// 增加全部选项
			selectedCityNames.get(i).add(0, "全部");
			selectedCityIds.get(i).add(0, "All");

			ArrayList<String> stationNameSecondItem = new ArrayList<String>();
			ArrayList<String> stationAccountSecondItem = new ArrayList<String>();
			stationNameSecondItem.add("全部");
			stationAccountSecondItem.add("All");
			stationNames.get(i).add(0, stationNameSecondItem);
			stationAccounts.get(i).add(0, stationAccountSecondItem);
		}

		// j starts at 1 to skip the 全部 city just inserted, whose station list already holds only
		// 全部. The example above becomes [[全部], [全部, S1, S3], [全部, S2]].
		for (int i = 1; i < selectedCityNames.size(); i++) {
			// 最后第三层增加全部选项
			for (int j = 1; j < selectedCityNames.get(i).size(); j++) {
				stationNames.get(i).get(j).add(0, "全部");
				stationAccounts.get(i).get(j).add(0, "All");
			}
		}



		// 生成城市列表对象
		 areaPicker = new OptionsPickerView<String>(ManageAveragePiecesIndexActivity.this);
		areaPicker.setTitle("选择城市");
		// Only the province level is handed to the picker; the city and station columns are passed
		// as null.
		areaPicker.setPicker(selectedProvinceNames, null, null, true);
		// 设置列表是否循环
		areaPicker.setCyclic(false,false,false);
		areaPicker.setSelectOptions(0, 0, 0);
		areaPicker.show();
		areaPicker.setOnOptionsSelectListener(new OnOptionsSelectListener() {
			@Override
			public void onOptionsSelect(int options1, int options2, int options3) {
				// 根据选中的省、市设置请求的字段值
				if (("全部").equals(selectedProvinceNames.get(options1))) {
					// 设置被选中的内容
					areaText.setText(selectedProvinceNames.get(options1));
					// Index 0 is the inserted 全部 province, so both filters become All.
					encodedProvinceId = "All";
					encodedCityId = "All";
				} else if (("全部").equals(selectedCityNames.get(options1)
						.get(options2))) {
					// 设置被选中的内容
					areaText.setText(selectedProvinceNames.get(options1));
					// selectedProvinceIds runs parallel to the names, so the same index yields the
					// chosen province's id.
					encodedProvinceId = selectedProvinceIds.get(options1);
					encodedCityId = "All";
				} else {
					// 设置被选中的内容
					areaText.setText(selectedProvinceNames.get(options1));
					encodedCityId = "All";
					encodedProvinceId = selectedProvinceIds.get(options1);
				}

				// 对传入值 转码
				try {
					// Both ids are encoded only after the branch above has chosen their plain
					// values, then the ranking is requested with the new area.
					encodedProvinceId = Base64.encodeToString(
							encodedProvinceId.getBytes("UTF-8"), Base64.DEFAULT).trim();
					encodedCityId = Base64.encodeToString(
							encodedCityId.getBytes("UTF-8"), Base64.DEFAULT).trim();
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
				requestRankData();
			}
		});
	}

	/**
	 * 读取显示城市的数据
	 */
	protected void loadAreaData() {

		// Parses assets/area.xml with SAX through RegionXmlHandler and flattens the province
		// models into the static name and id tables. Any Throwable is only logged.
		AssetManager asset = getAssets();
		try {
			InputStream input = asset.open("area.xml");

			// 创建一个解析xml的工厂对象
			SAXParserFactory spf = SAXParserFactory.newInstance();
			// 获得SAXParser实例
			SAXParser parser = spf.newSAXParser();
			// 创建解析省市数据的处理器
			RegionXmlHandler handler = new RegionXmlHandler();
			// 解析流
			parser.parse(input, handler);
			input.close();

			List<ProvinceModel> xmlList = handler.getProvinces();
			// Defaults are set only when the file yields at least one province, and the city
			// defaults only when that province has cities.
			if (xmlList != null && !xmlList.isEmpty()) {
				defaultProvinceName = xmlList.get(0).getName();
				defaultProvinceId = xmlList.get(0).getId();
				List<CityModel> cityInfoList = xmlList.get(0).getCityList();
				if (cityInfoList != null && !cityInfoList.isEmpty()) {
					defaultCityName = cityInfoList.get(0).getName();
					defaultCityId = cityInfoList.get(0).getId();

				}
			}

			// 声明一个省市区域选择列表的存储名称和Id列表
			provinceNames = new ArrayList<String>();
			// Fresh lists are assigned on every call, so the tables always reflect the last
			// successful read.
			provinceIds = new ArrayList<String>();
			cityNames = new ArrayList<ArrayList<String>>();
			cityIds = new ArrayList<ArrayList<String>>();

			// 加入省的列表
			for (int i = 0; i < xmlList.size(); i++) {
				provinceNames.add(xmlList.get(i).getName());
				provinceIds.add(xmlList.get(i).getId());
			}

			// 获取每个省包含的市列表，设置市级列表数据
			for (int i = 0; i < xmlList.size(); i++) {
				List<CityModel> inCityList = xmlList.get(i).getCityList();
				ArrayList<String> inCityNames = new ArrayList<String>();
				ArrayList<String> inCityIds = new ArrayList<String>();
				// Cities keep their file order, so index j in inCityNames and inCityIds refers to
				// the same city.
				for (int j = 0; j < inCityList.size(); j++) {
					inCityNames.add(inCityList.get(j).getName());
					inCityIds.add(inCityList.get(j).getId());
				}

				cityNames.add(inCityNames);
				cityIds.add(inCityIds);
			}

		} catch (Throwable e) {
			e.printStackTrace();
		}
	}

	private void encodeTimeType() {
		// Sends the decimal position of the chosen type ("0", "1" or "2") through
		// FormatUtils.encodeBase64. onCreate writes the day default "0" directly.
		encodedTimeType = FormatUtils.encodeBase64(String.valueOf(dateTypeIndex));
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
			// Tapping the time field shows the picker for the current type and installs its
			// listener. This works before any type is chosen, because dateTypeIndex starts at 0
			// (day).
			if (1 == dateTypeIndex) {
				if (weekPicker != null) {
					weekPicker.show();
					weekPicker.setOnOptionsSelectListener(new OnOptionsSelectListener() {
						@Override
						public void onOptionsSelect(int options1,
								int options2, int options3) {
							encodeTimeType();
							// 将标签中的日期经过的转码
							encodedDate = weekDates.get(options1).get(options2);
							String date =  weekYears.get(options1) + "年第" + weekNumbers.get(options1).get(options2) + "周";
							// 设置显示的时间
							timeSelectText.setText(date);
							try {
								encodedDate = Base64.encodeToString(encodedDate.getBytes("UTF-8"),Base64.DEFAULT).trim();
							} catch (UnsupportedEncodingException e) {
								e.printStackTrace();
							}

							requestRankData();
						}
					});
				}
			} else if (0 == dateTypeIndex) {
				if (dayPicker != null) {
					dayPicker.show();
					dayPicker.setOnTimeSelectListener(new OnTimeSelectListener() {
						@Override
						public void onTimeSelect(Date date) {
							encodeTimeType();
							encodedDate = DateFormatter.formatDate(date);
							// 设置显示的时间
							timeSelectText.setText(encodedDate);
							try {
								encodedDate = Base64.encodeToString(encodedDate.getBytes("UTF-8"),Base64.DEFAULT).trim();
							} catch (UnsupportedEncodingException e) {
								e.printStackTrace();
							}

							requestRankData();
						}
					});
				}
			} else if (2 == dateTypeIndex) {
				if (monthPicker != null) {
					monthPicker.show();
					monthPicker.setOnTimeSelectListener(new OnTimeSelectListener() {
						@Override
						public void onTimeSelect(Date date) {
							encodeTimeType();
							encodedDate = DateFormatter.formatYearMonth(date);
							// 设置显示的时间
							timeSelectText.setText(encodedDate);

							try {
								encodedDate = Base64.encodeToString(encodedDate.getBytes("UTF-8"),Base64.DEFAULT).trim();
							} catch (UnsupportedEncodingException e) {
								e.printStackTrace();
							}

							requestRankData();
						}
					});
				}
			}
			break;
		case R.id.tv_type:
			typePopMenu.show(typeText);
			break;
		case R.id.ll_rank:
			// Reverses the displayed order in place; each bean keeps its stored rank, so the
			// last-ranked station moves to the top with its number unchanged.
			Collections.reverse(rankItems);
			rankAdapter.notifyDataSetChanged();
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout must be set before bindViews calls findViewById.
		setContentView(R.layout.activity_manage_average_pieces_index);
		dialog = new LoadingDialog(this);
		// An empty string is used when no login info is stored.
		openId = SharedPrefsHelper.getString2(this, "login_userinfo", "");
		String date;
		// Yesterday is 24 × 3600 × 1000 = 86 400 000 ms before now, formatted as the default day.
		yesterdayMillis = System.currentTimeMillis() - 24 * 3600 * 1000;
		date = DateFormatter.formatDate(new Date(yesterdayMillis));
		// 加载城市数据
		loadAreaData();
		bindViews();
		bindListeners();
		loadWeeks();
		loadStations();
		// 设置默认选项
		dateTypeIndex = 0;
		try {
			// These defaults match the texts set below and in bindViews: area All, city All, day
			// type "0", yesterday's date, and 派件 as exponent type "0".
			encodedProvinceId = Base64.encodeToString("All".getBytes("UTF-8"), Base64.DEFAULT).trim();
			encodedCityId = Base64.encodeToString("All".getBytes("UTF-8"),Base64.DEFAULT).trim();
			encodedTimeType = Base64.encodeToString("0".getBytes("UTF-8"),Base64.DEFAULT).trim();
			encodedDate = Base64.encodeToString(date.getBytes("UTF-8"),Base64.DEFAULT).trim();
			encodedExponentType = Base64.encodeToString("0".getBytes("UTF-8"),Base64.DEFAULT).trim();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}

		// 设置文字显示
		areaText.setText("全部");
		timeTypeText.setText("日数据");
		timeSelectText.setText(date);

		// The first ranking is requested immediately, without waiting for the week or station
		// responses.
		requestRankData();
	}

	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// The exponent type sent is the menu position as a string. 派件 and 揽件 share rank type 1,
		// while 收入 and 综合 use 2 and 3.
		if(position==0){
			typeText.setText("派件");
			rankAdapter.setRankType(1);
			try {
				encodedExponentType=Base64.encodeToString("0".getBytes("UTF-8"),Base64.DEFAULT).trim();
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		}else if(position==1){
			typeText.setText("揽件");
			rankAdapter.setRankType(1);
			try {
				encodedExponentType=Base64.encodeToString("1".getBytes("UTF-8"),Base64.DEFAULT).trim();
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		}else if(position==2){
			typeText.setText("收入");
			rankAdapter.setRankType(2);
			try {
				encodedExponentType=Base64.encodeToString("2".getBytes("UTF-8"),Base64.DEFAULT).trim();
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		}else if(position==3){
			typeText.setText("综合");
			rankAdapter.setRankType(3);
			try {
				encodedExponentType=Base64.encodeToString("3".getBytes("UTF-8"),Base64.DEFAULT).trim();
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		}
		
		// Re-requests with only the exponent type changed; area and date filters keep their
		// current values.
		requestRankData();
	}

}
