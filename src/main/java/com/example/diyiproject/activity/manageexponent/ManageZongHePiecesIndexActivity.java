/*
 * Shows a ranked list of stations by composite index, filtered by province and city, by day, week
 * or month, and by station type. On creation it parses the bundled area.xml into static province
 * and city lists. It then starts two GET requests, one for the week calendar and one for the
 * user's stations, and posts a first ranking request for yesterday with every other filter set to
 * all. Each picker or menu choice rewrites one Base64-encoded filter field and calls
 * requestRankData again, whose response refills rankItems, the list the adapter displays. Network
 * callbacks report their outcome through messageHandler with codes 1 to 6. The area picker is
 * rebuilt on each open by matching the loaded stations against the XML ids.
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
import com.example.diyiproject.timeselectview.wheelview.PickerStateListener;
import com.example.diyiproject.timeselectview.wheelview.views.TimePickerView;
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

/**
 * Serves as the click listener for the header views and as the item listener for the station-type
 * pop menu; the rank list uses its own anonymous listener.
 */
public class ManageZongHePiecesIndexActivity extends Activity implements
		View.OnClickListener,AdapterView.OnItemClickListener{
	private TextView titleText;
	
	// 获取第一层数据——省的名字
    protected static ArrayList<String> provinceNames;
    // 获取第一层数据——省的ID
    protected static ArrayList<String> provinceIds;
    
    // 获取第二层数据——市的名字
    static ArrayList<ArrayList<String>> cityNames;// 存放各省的市
    // 获取第二层数据——市的ID
    static ArrayList<ArrayList<String>> cityIds;
    
    /**
     * Filtered copies of the XML lists that hold only provinces and cities containing at least one
     * of the user's stations, each with a "全部"/"All" entry at index 0. They are rebuilt in
     * showAreaPicker and read by its selection listener, so their indices match the picker's
     * columns. Being static, they are shared by every instance of this activity.
     */
    protected static ArrayList<String> areaProvinceNames = new ArrayList<String>();
    protected static ArrayList<String> areaProvinceIds = new ArrayList<>();
    
    /**
     * Indexed like areaProvinceNames: areaCityNames.get(p) holds the cities under area province p,
     * with "全部" first. The names and ids lists are always changed in pairs so they stay parallel.
     */
    static ArrayList<ArrayList<String>> areaCityNames = new ArrayList<ArrayList<String>>();
    static ArrayList<ArrayList<String>> areaCityIds = new ArrayList<ArrayList<String>>();
    
	private LinearLayout areaSelectLayout;
	private LinearLayout timeTypeSelectLayout;
	private LinearLayout timeSelectLayout;
	private LinearLayout rankLayout;
	// 排行榜ListView控件
	private ListView rankListView;
	
	private ImageView backImage;
	
	private TextView areaText;
	private TextView timeTypeText;
	private TextView timeSelectText;
	
	/**
	 * Every Volley request from this screen is sent with this class-name tag.
	 */
	private static final String requestTag = ManageZongHePiecesIndexActivity.class.getName();
	
	private LoadingDialog loadingDialog;
	
	private PaiJianRankAdapter rankAdapter;
	
	// 城市选择控件
	private OptionsPickerView areaPicker;
	// 周数据选择控件
	private OptionsPickerView weekPicker;
	
	/**
	 * Recreated each time the time type selector is opened.
	 */
	private OptionsPickerView timeTypePicker;
	// 日数据选择控件
	private TimePickerView dayPicker;
	// 月数据选择控件
	private TimePickerView monthPicker;

	
	// 4个参数
	protected String defaultProvinceName;
	/**
	 * Together with defaultProvinceName, filled by loadAreaXml from the first province in area.xml
	 * and its first city; left null when the file yields no provinces or cities.
	 */
	protected String defaultProvinceId;
	protected String defaultCityName;
	protected String defaultCityId;
	// 时间类型：0-日数据、1-周数据、2-月数据
	private int timeTypeIndex;
	
	/**
	 * Request filter values, each held as Base64 text of UTF-8 bytes and trimmed because
	 * Base64.DEFAULT ends its output with a newline. Province and city hold "All" or an XML id.
	 * Date holds the formatted day, a week start date from the server, or the formatted month.
	 * Station type holds "0", "1" or "2".
	 */
	private String encodedProvinceId;
	private String encodedCityId;
	private String encodedTimeType;
	private String encodedDate;
	private String encodedStationType;
	
	/**
	 * Read from shared preferences under "login_userinfo" in onCreate. It is sent unencoded as
	 * OpenId and appended as-is to the station list URL.
	 */
	private String openId;
	
	/**
	 * Written by the time type picker's state listener and read when that picker is dismissed, to
	 * decide whether the matching date picker opens.
	 */
	private boolean timeSelectEnabled;
	/**
	 * Set to now minus 1000 * 60 * 60 * 24 = 86,400,000 ms, so the first request and the date
	 * label show yesterday.
	 */
	private long startTime;
	
	
	// 各省市下的站点名称与账号
	ArrayList<ArrayList<ArrayList<String>>> areaStationNames = new ArrayList<ArrayList<ArrayList<String>>>();
	/**
	 * Together with areaStationNames, indexed [area province][area city][station], the same shape
	 * as the area lists; after showAreaPicker, index 0 at every level holds "全部" or "All".
	 */
	ArrayList<ArrayList<ArrayList<String>>> areaStationAccounts = new ArrayList<ArrayList<ArrayList<String>>>();
	
	/**
	 * Raw week records from the server, appended by loadWeeks in response order. The list is never
	 * cleared, and loadWeeks is called only from onCreate.
	 */
	private List<WeekBean> weeks = new ArrayList<WeekBean>();
	/**
	 * Distinct years in first-seen order; they form the week picker's first column.
	 */
	private ArrayList<String> weekYears = new ArrayList<>();
	/**
	 * weekLabels, weekDates and weekNumbers are parallel lists indexed [year index][week index],
	 * so a picker selection (options1, option2) reads the label, server date and week number at
	 * the same position.
	 */
	private ArrayList<ArrayList<String>> weekLabels = new ArrayList<ArrayList<String>>();
	/**
	 * Filled by parseStations and used as the source for the area picker.
	 */
	private ArrayList<StationBean> stations = new ArrayList<StationBean>();
	
	private ArrayList<ArrayList<String>> weekDates = new ArrayList<ArrayList<String>>();
	
	private ArrayList<ArrayList<String>> weekNumbers = new ArrayList<ArrayList<String>>();
	
	/**
	 * This is the list object handed to rankAdapter. It is only changed in place (clear, add,
	 * reverse) and never reassigned, so notifyDataSetChanged is enough to refresh the list view.
	 */
	private ArrayList<PaiJianIndexBean> rankItems = new ArrayList<PaiJianIndexBean>();

	private TextView stationTypeText;

	/**
	 * Pop menu for the station type; its item positions 0 to 2 map to the type codes sent to the
	 * server.
	 */
	private ICSPopMenu stationTypeMenu;
	
	/**
	 * Each case first closes the loading dialog if it is showing. Codes: 1 empty result, 2 success
	 * with no toast, 3 network error, 4 parse failure, 5 non-OK server code, 6 login expired.
	 * Every sender posts its code with a 500 ms delay.
	 */
	private Handler messageHandler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    if (loadingDialog.isShowing())
                    	loadingDialog.dismiss();
                	Toast.makeText(ManageZongHePiecesIndexActivity.this, "没有数据",Toast.LENGTH_SHORT).show();
                    break;
                case 2:
                	if (loadingDialog.isShowing())
                    	loadingDialog.dismiss();
                	break;
                case 3:
                	if (loadingDialog.isShowing()) {
                    	loadingDialog.dismiss();
                    }
                	Toast.makeText(ManageZongHePiecesIndexActivity.this, "网络错误",Toast.LENGTH_SHORT).show();
                	break;
                case 4:
                	if (loadingDialog.isShowing()) {
                    	loadingDialog.dismiss();
                    }
                	Toast.makeText(ManageZongHePiecesIndexActivity.this, "解析数据失败",Toast.LENGTH_SHORT).show();
                	break;
                case 5:
                	if (loadingDialog.isShowing()) {
                    	loadingDialog.dismiss();
                    }
                	Toast.makeText(ManageZongHePiecesIndexActivity.this, "获取数据失败",Toast.LENGTH_SHORT).show();
                	break;
                case 6:
                	if (loadingDialog.isShowing()) {
                    	loadingDialog.dismiss();
                    }
                	Toast.makeText(ManageZongHePiecesIndexActivity.this, "登录超时，请重新登录",Toast.LENGTH_SHORT).show();
                	// Opens LoginActivity through startNewTaskActivity; this activity is not
                	// finished here.
                	ActivityNavigator.startNewTaskActivity(ManageZongHePiecesIndexActivity.this, LoginActivity.class);
                	break;
            }
        };
    };
    
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_station_send_pieces_index);// 设置当前activity的视图文件
		
		loadingDialog = new LoadingDialog(ManageZongHePiecesIndexActivity.this);
		
		openId = SharedPrefsHelper.getString2(ManageZongHePiecesIndexActivity.this, "login_userinfo", "");
		startTime = System.currentTimeMillis() - 1000 * 60 * 60 * 24L;
		// Yesterday's date in DateFormatter's day format, used both as the label text and as the
		// first request date.
		String time = DateFormatter.formatDate(new Date(startTime));
		
		// showAreaPicker later reads the static province and city lists filled here.
		loadAreaXml();// 从XML文件中加载省市数据
		// initViews must run before bindListeners, which sets listeners on the views it looks up,
		// and before requestRankData, whose callbacks refresh the adapter it creates.
		initViews();
		bindListeners();
		
		// Both requests are asynchronous. Until loadWeeks succeeds, weekPicker stays null. Until
		// loadStations succeeds, the area picker offers only "全部".
		loadWeeks();
		loadStations();
		
		// These defaults match the labels set below: province and city "All", time type 0 (day),
		// yesterday's date, and station type "0", which onItemClick also uses for "全部".
		timeTypeIndex = 0;
		try {
			encodedProvinceId = Base64.encodeToString("All".getBytes("UTF-8"), Base64.DEFAULT).trim();
			encodedCityId = Base64.encodeToString("All".getBytes("UTF-8"), Base64.DEFAULT).trim();
			this.encodedTimeType = Base64.encodeToString("0".getBytes("UTF-8"), Base64.DEFAULT).trim();
			this.encodedDate = Base64.encodeToString(time.getBytes("UTF-8"), Base64.DEFAULT).trim();
			this.encodedStationType = Base64.encodeToString("0".getBytes("UTF-8"), Base64.DEFAULT).trim();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		
		areaText.setText("全部");
		timeTypeText.setText("日数据");
		timeSelectText.setText(time);
		
		// The first ranking request uses these defaults and shows the loading dialog, which a
		// handler message later closes.
		requestRankData();
	}

	/**
	 * 解析排行榜信息JSON格式数据
	 * @param jsonString
	 */
	private void parseRankJson(String jsonString) {
		// Expects a JSON array of objects with StationAccount, Name and Index. Each item's rank is
		// its 1-based position in the server's order; for example, the third object gets rank 3.
		// Old items are dropped first so results for different filters never mix.
		if(this.rankItems.size()>0) this.rankItems.clear();
		try {
			JSONArray jsonArray = new JSONArray(jsonString);// 存放JSONArray
			for (int i = 0; i < jsonArray.length(); i++) {
				JSONObject jsonObj = jsonArray.getJSONObject(i);
				String StationAccount = jsonObj.getString("StationAccount");
				String StationName = jsonObj.getString("Name");
				String PaiJianIndex = jsonObj.getString("Index");
				PaiJianIndexBean rankItem = new PaiJianIndexBean(StationAccount, StationName, PaiJianIndex, i + 1);
				this.rankItems.add(rankItem);
			}
			this.rankAdapter.notifyDataSetChanged();
		} catch (JSONException e) {
			e.printStackTrace();
			this.rankAdapter.notifyDataSetChanged();
			this.messageHandler.sendEmptyMessageDelayed(4, 500);
		}
		
		// Posted on success and on failure alike, to close the loading dialog.
		this.messageHandler.sendEmptyMessageDelayed(2, 500);
	}
	/**
	 * 获取周数据
	 */
	private void loadWeeks() {
		// Expects a JSON array of objects carrying Week, Year and Date.
		String url = ApiUrls.dateUtilUrl;// Api接口地址
		VolleyRequestManager.getString(url, requestTag, new StringRequestListener() {
				@Override
				public void requestSuccess(String response) {
					try {
						JSONArray jsonArray = new JSONArray(response);// 存放JSONArray
						String week, date, year;
						for (int i = 0; i < jsonArray.length(); i++) {
							JSONObject jsonObj = jsonArray.getJSONObject(i);
							week = jsonObj.optString("Week") == null ? "" : jsonObj.optString("Week");
							year = jsonObj.optString("Year") == null ? "" : jsonObj.optString("Year");
							date = jsonObj.optString("Date") == null ? "" : jsonObj.optString("Date");
							
							WeekBean weekBean = new WeekBean(week, date, year);
							weeks.add(weekBean);
						}
						
						// Adds each year once, in the order it first appears.
						for (int i = 0; i < weeks.size(); i++) {
							if (!weekYears.contains(weeks.get(i).getYear())) {
								String weekYear = weeks.get(i).getYear();
								weekYears.add(weekYear);
							}
						}
						
						// Groups weeks by year. For each year the inner loop scans all weeks and
						// appends the matching ones, so weeks within a year keep the server's
						// order.
						for (int i = 0; i < weekYears.size(); i++) {
							ArrayList<String> weekDate = new ArrayList<String>();
							ArrayList<String> child = new ArrayList<String>();
							ArrayList<String> weekNumberList = new ArrayList<String>();
							for (int j = 0; j < weeks.size(); j++) {
								if (weekYears.get(i).equals(weeks.get(j).getYear())) {
									// The label's end day is the start plus 6 * 24 * 3600 * 1000 =
									// 518,400,000 ms, six days later, so a week starting on the
									// 1st is labelled from the 1st to the 7th.
									long now = Long.valueOf(DateFormatter.parseDateToMillis(weeks.get(j).getDate()));
									String begin_time = DateFormatter.formatMonthDay(""+now);
									String end_time = DateFormatter.formatMonthDay(""+(now+6*24*3600*1000L));
									child.add("第" + weeks.get(j).getWeek() + "周 "+begin_time+"至"+end_time);
									// The raw server Date string is stored here; it is what gets
									// Base64-encoded as the request date when this week is picked.
									weekDate.add(weeks.get(j).getDate());
									weekNumberList.add(weeks.get(j).getWeek());
								}
							}
							weekLabels.add(child);
							weekDates.add(weekDate);
							weekNumbers.add(weekNumberList);
						}
						
						// The picker is created only after the data is ready, so weekPicker is
						// null before this point or when parsing fails, and callers check for
						// null. Its two columns are the years and that year's week labels.
						weekPicker = new OptionsPickerView(ManageZongHePiecesIndexActivity.this,1);
						weekPicker.setTitle("选择周数据");
						weekPicker.setPicker(weekYears, weekLabels, null, true);
						weekPicker.setCyclic(true, true, true);
						weekPicker.setSelectOptions(0);
						
					} catch (JSONException e) {
						e.printStackTrace();
					}
					// Sent even after a parse failure, only to close the dialog.
					messageHandler.sendEmptyMessageDelayed(2, 500);
				}

				@Override
				public void requestError(VolleyError error) {
					messageHandler.sendEmptyMessageDelayed(3, 500);
				}
			},
			false
		);
	}
	
	/**
	 * 加载用户的站点列表
	 */
	private void loadStations() {
		// The user's station list is requested by appending openId to the base URL.
		String url = ApiUrls.userStationUrl + openId;
		VolleyRequestManager.getString(url, requestTag, new StringRequestListener() {
				@Override
				public void requestSuccess(String response) {
					// 解析返回值
					ParsedResponse parsed = ResponseParser.parseMessage(response);
					String statueCode = parsed.getCode();
					String message = parsed.getData();
					if ("OK".equals(statueCode)) {
						// An empty payload, or one of at most two characters such as an empty JSON
						// array "[]", counts as no data.
						if (message.equals("") || message.length() <= 2) {
							messageHandler.sendEmptyMessageDelayed(1, 500);
						} else {
							parseStations(message);
						}
						return;
					} 
					// 登录失效
					if("A00003".equals(statueCode)){
						messageHandler.sendEmptyMessageDelayed(6, 500);
					} else {
						// Any status code other than OK and A00003 is reported as a generic fetch
						// failure.
						messageHandler.sendEmptyMessageDelayed(5, 500);
					}
				}
				@Override
				public void requestError(VolleyError error) {
					messageHandler.sendEmptyMessageDelayed(3, 500);
				}
			},
			true
		);
	}
	
	/**
	 * 解析站点信息JSON格式数据
	 * @param jsonString
	 */
	private void parseStations(String jsonString) {
		// Expects objects with Account, City, Id, Name and Province. getString throws on a missing
		// key, which jumps to the catch and leaves stations holding only the entries parsed before
		// the bad one.
		try {
			if(this.stations.size()>0) this.stations.clear();
			JSONArray jsonArray = new JSONArray(jsonString);// 存放JSONArray
			for (int i = 0; i < jsonArray.length(); i++) {
				JSONObject jsonObj = jsonArray.getJSONObject(i);
				String Account = jsonObj.getString("Account");
				String City = jsonObj.getString("City");
				String Id = jsonObj.getString("Id");
				String Name = jsonObj.getString("Name");
				String Province = jsonObj.getString("Province");
				StationBean station = new StationBean(Account, City, "", Id, Name, Province);
				this.stations.add(station);
			}
		} catch (Exception e) {
			messageHandler.sendEmptyMessageDelayed(4, 500);
		}
	}
	
	/**
	 * 设置监听
	 */
	private void bindListeners() {
		areaSelectLayout.setOnClickListener(this);// 城市选择布局
		timeTypeSelectLayout.setOnClickListener(this);// 时间类型选择布局
		timeSelectLayout.setOnClickListener(this);// 时间选择布局
		rankLayout.setOnClickListener(this);// 排行
		backImage.setOnClickListener(this);// 返回
		stationTypeText.setOnClickListener(this);// 站点过滤选择

		// listview监听
		rankListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int position,
									long arg3) {
				Intent intent = new Intent();
				// Passes the station's name and account to the detail screen as "name" and "code".
				intent.putExtra("name",rankItems.get(position).getStationName());
				intent.putExtra("code",rankItems.get(position).getStationAccount());
				intent.setClass(ManageZongHePiecesIndexActivity.this, StationPiecesIndexDetailActivity.class);
				startActivity(intent);
			}
		});
	}
	
	/**
	 * 控件初始化
	 */
	private void initViews() {
		
		stationTypeText = (TextView) findViewById(R.id.tv_type);
		
		backImage = (ImageView) findViewById(R.id.iv_back);

		titleText = (TextView) findViewById(R.id.tv_title);
		titleText.setText("综合指数");
		
		areaSelectLayout = (LinearLayout) findViewById(R.id.ll_area_select);
		timeTypeSelectLayout = (LinearLayout) findViewById(R.id.ll_time_type_select);
		timeSelectLayout = (LinearLayout) findViewById(R.id.ll_time_select);
		rankLayout = (LinearLayout) findViewById(R.id.ll_rank);
		
		areaText = (TextView) findViewById(R.id.tv_area);
		timeTypeText = (TextView) findViewById(R.id.tv_time_type);
		timeSelectText = (TextView) findViewById(R.id.tv_time_select);
		
		rankListView = (ListView) findViewById(R.id.lv_paijian_rank);
		rankAdapter = new PaiJianRankAdapter(rankItems, ManageZongHePiecesIndexActivity.this,3);
		rankListView.setAdapter(rankAdapter);
		
		// The month and day pickers are created once here and never reassigned. Their select
		// listeners are attached later, when a time type is chosen or the time field is tapped.
		monthPicker = new TimePickerView(this, TimePickerView.TimeType.YEAR_MONTH);
		monthPicker.setTime(new Date(System.currentTimeMillis()));
		monthPicker.setTime(new Date());
		monthPicker.setCyclic(false);
		monthPicker.setCancelable(true);
		
		dayPicker = new TimePickerView(this, TimePickerView.TimeType.YEAR_MONTH_DAY);
		dayPicker.setTime(new Date(System.currentTimeMillis()));
		dayPicker.setTime(new Date());
		dayPicker.setCyclic(false);
		dayPicker.setCancelable(true);
		//站点类型弹窗
		stationTypeMenu = new ICSPopMenu(this);
		stationTypeMenu.setOnItemClickListener(this);
		// The order of these items fixes the positions that onItemClick maps to station type codes
		// 0, 1 and 2.
		String[] items = {"全部","智能柜站点","人工站点"};
		stationTypeMenu.setItems(items);
	}
	
	/**
	 * 时间类型选择
	 */
	private void showTimeTypePicker() {
		// A new list and a new picker are built on each call; the list is final so the select
		// listener below can read names by index.
		final ArrayList<String> timeTypeNames = new ArrayList<String>();
		timeTypeNames.add("日数据");
		timeTypeNames.add("周数据");
		timeTypeNames.add("月数据");
		timeTypePicker = new OptionsPickerView(this);
		timeTypePicker.setTitle("选择日期类型");
		timeTypePicker.setPicker(timeTypeNames, null, null, true);
		timeTypePicker.setCyclic(false, false, false);
		timeTypePicker.setSelectOptions(0, 0, 0);
		timeTypePicker.show();
		timeTypePicker.setPickerStateListener(new PickerStateListener() {
			
			@Override
			public void onDismiss(Object obj) {
				// The date picker for the chosen type opens on dismiss only if onStateChanged
				// reported true. Cancelling leaves the type unchanged.
				if (timeSelectEnabled) {
					if (0 == timeTypeIndex) {
						if(dayPicker != null)dayPicker.show();
					} else if (1 == timeTypeIndex) {
						if(weekPicker != null)weekPicker.show();
					} else if (2 == timeTypeIndex) {
						if(monthPicker != null)monthPicker.show();
					}
				}
			}

			@Override
			public void onStateChanged(boolean enabled) {
				// 控制是否启用时间选择器的显示
				timeSelectEnabled = enabled;
			}
		});
		
		// 设置选择监听
		timeTypePicker.setOnOptionsSelectListener(new OptionsPickerView.OnOptionsSelectListener() {
			@Override
			public void onOptionsSelect(int options1, int option2, int options3) {
				// The type and its label change at once, but encodedTimeType is rewritten only
				// when a date is then picked. A request therefore never pairs the new type with a
				// date in the old type's format.
				timeTypeText.setText(timeTypeNames.get(options1));
				timeTypeIndex = options1;
				// Only the picker for the chosen type gets a new listener. That callback encodes
				// the type, stores the date, updates the label and reloads the ranking.
				if (1 == options1) {
					// 周数据尚未加载时不设置监听
					if (weekPicker != null) {
						weekPicker.setOnOptionsSelectListener(new OptionsPickerView.OnOptionsSelectListener() {
							@Override
							public void onOptionsSelect(int options1, int option2, int options3) {
								encodeTimeType();
								// The raw server date is assigned first and then replaced by its
								// Base64 form below.
								encodedDate = weekDates.get(options1).get(option2);
								// The label is the year, "年第", the week number and "周"; for
								// example, year entry "Y" and week "5" give "Y年第5周".
								String tx = weekYears.get(options1)+"年第" + weekNumbers.get(options1).get(option2) + "周";
								timeSelectText.setText(tx);
								try {
									encodedDate = Base64.encodeToString(encodedDate.getBytes("UTF-8"), Base64.DEFAULT).trim();
								} catch (UnsupportedEncodingException e) {
									e.printStackTrace();
								}
								requestRankData();
							}
						});
					}
				} else if (0 == options1) {
					dayPicker.setOnTimeSelectListener(new TimePickerView.OnTimeSelectListener() {
						@Override
						public void onTimeSelect(Date date) {
							encodeTimeType();
							// Uses the same day format as the initial label set in onCreate.
							encodedDate = DateFormatter.formatDate(date);
							timeSelectText.setText(encodedDate);
							try {
								encodedDate = Base64.encodeToString(encodedDate.getBytes("UTF-8"), Base64.DEFAULT).trim();
							} catch (UnsupportedEncodingException e) {
								e.printStackTrace();
							}
							requestRankData();
						}
					});
					
				} else if (2 == options1) {
					monthPicker.setOnTimeSelectListener(new TimePickerView.OnTimeSelectListener() {
						@Override
						public void onTimeSelect(Date date) {
							encodeTimeType();
							// Month requests send DateFormatter's year-month text instead of a
							// full date.
							encodedDate = DateFormatter.formatYearMonth(date);
							timeSelectText.setText(encodedDate);
							
							try {
								encodedDate = Base64.encodeToString(encodedDate.getBytes("UTF-8"), Base64.DEFAULT).trim();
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
	 * Turns the current timeTypeIndex into request text; for example, index 1 becomes the Base64
	 * form of "1". It is called only from date select callbacks, so the type is always sent
	 * together with a date of the matching kind.
	 */
	private void encodeTimeType() {
		encodedTimeType = FormatUtils.encodeBase64(String.valueOf(timeTypeIndex));
	}
	
	/**
	 * 从服务器请求排行
	 */
	private void requestRankData() {
		// Overlapping requests share one dialog, and handler messages close it.
		if (!loadingDialog.isShowing()) {
			loadingDialog.show();
		}
		
		// OpenId is sent as stored; the other five values are already Base64 text.
		Map<String, String> params = new HashMap<String, String>();
		params.put("OpenId", openId);
		params.put("ProvinceId", encodedProvinceId);
		params.put("CityId", encodedCityId);
		params.put("TimeType", encodedTimeType);
		params.put("Date", encodedDate);
		params.put("StationTpye",encodedStationType);
		
		String url = ApiUrls.areaZongHeUrl;// Api接口地址 综合
		VolleyRequestManager.postString(url, requestTag, true, params,
			new StringRequestListener() {
				@Override
				public void requestSuccess(String response) {
					// 解析返回值
					ParsedResponse parsed = ResponseParser.parseMessage(response);
					String statueCode = parsed.getCode();
					String message = parsed.getData();
					if ("OK".equals(statueCode)) {
						// Uses the same empty rule as loadStations. The previous ranking is
						// cleared so the list never shows results for an earlier filter.
						if (message.equals("") || message.length() <= 2) {
							rankItems.clear();
							rankAdapter.notifyDataSetChanged();
							messageHandler.sendEmptyMessageDelayed(1, 500);
						} else {
							parseRankJson(message);
						}
						return;
					} 
					// 登录失效
					if("A00003".equals(statueCode)){
						messageHandler.sendEmptyMessageDelayed(6, 500);
					} else {
						messageHandler.sendEmptyMessageDelayed(5, 500);
					}
				}
				
				@Override
				public void requestError(VolleyError error) {
					messageHandler.sendEmptyMessageDelayed(3, 500);
				}
			}
		);
	}
	
	/**
	 * 省市选择
	 */
	private void showAreaPicker() {
		// The area lists are cleared before rebuilding so repeated opens do not accumulate
		// entries; names and ids are cleared in pairs to stay parallel.
		if(areaProvinceNames.size()>0){areaProvinceNames.clear();areaProvinceIds.clear();}
		if(areaCityNames.size()>0){areaCityNames.clear();areaCityIds.clear();}
		if(areaStationNames.size()>0){areaStationNames.clear();areaStationAccounts.clear();}
		
		for(int j=0;j<this.stations.size();++j){
			// 站点所在省的位置
			int provinceIndex = provinceIds.indexOf(stations.get(j).getProvince());
			// Stations whose province id is missing from area.xml, or whose city id is not under
			// that province, are left out of the picker.
			if (provinceIndex < 0 || cityIds.get(provinceIndex).indexOf(stations.get(j).getCity()) < 0) {
				continue;
			}
			// Provinces are deduplicated by name. A new province starts its city list with this
			// station's city and a one-station list for that city.
			if (!areaProvinceNames.contains(provinceNames.get(provinceIndex))) {
				areaProvinceNames.add(provinceNames.get(provinceIndex));
				areaProvinceIds.add(provinceIds.get(provinceIndex));
				
				ArrayList<String> tempCityNames = new ArrayList<String>();// 存放这个省下有哪些市
				ArrayList<String> tempCityIds = new ArrayList<String>();// 存放这个省下有哪些市
				ArrayList<ArrayList<String>> tempStationNames = new ArrayList<ArrayList<String>>();// 存放这个省市下有哪些站点
				ArrayList<ArrayList<String>> tempStationIds = new ArrayList<ArrayList<String>>();// 存放这个省市下有哪些站点
				
				int cityIndex = cityIds.get(provinceIndex).indexOf(stations.get(j).getCity());
				tempCityNames.add(cityNames.get(provinceIndex).get(cityIndex));
				tempCityIds.add(cityIds.get(provinceIndex).get(cityIndex));
				areaCityNames.add(tempCityNames);
				areaCityIds.add(tempCityIds);
				
				ArrayList<String> StationName = new ArrayList<String>();
				ArrayList<String> StationId = new ArrayList<String>();
				
				StationName.add(stations.get(j).getName());
				StationId.add(stations.get(j).getAccount());
				tempStationNames.add(StationName);
				tempStationIds.add(StationId);
				
				areaStationNames.add(tempStationNames);
				areaStationAccounts.add(tempStationIds);
				
			} else {
				// For a province seen before, its area index is found by name. The city is then
				// either added with a new station list, or the station is appended to that city's
				// existing list.
				int areaProvinceIndex = areaProvinceNames.indexOf(provinceNames.get(provinceIndex));// 这个省在area中所在的位置
				
				int cityIndex = cityIds.get(provinceIndex).indexOf(stations.get(j).getCity());
				if (!areaCityNames.get(areaProvinceIndex).contains( cityNames.get(provinceIndex).get(cityIndex))) {
					areaCityNames.get(areaProvinceIndex).add(cityNames.get(provinceIndex).get(cityIndex));
					areaCityIds.get(areaProvinceIndex).add(cityIds.get(provinceIndex).get(cityIndex));
					
					ArrayList<String> StationName = new ArrayList<String>();
					ArrayList<String> StationId = new ArrayList<String>();
					StationName.add(stations.get(j).getName());
					StationId.add(stations.get(j).getAccount());
					areaStationNames.get(areaProvinceIndex).add(StationName);
					areaStationAccounts.get(areaProvinceIndex).add(StationId);
					
				} else {
					int stationCityIndex = cityIds.get(provinceIndex).indexOf(stations.get(j).getCity());
					int areaCityIndex = areaCityNames.get(areaProvinceIndex).indexOf(cityNames.get(provinceIndex).get(stationCityIndex));
					
					areaStationNames.get(areaProvinceIndex).get(areaCityIndex).add(stations.get(j).getName());
					areaStationAccounts.get(areaProvinceIndex).get(areaCityIndex).add(stations.get(j).getAccount());
				}
			}
		}
		
		// Inserting "全部"/"All" at index 0 shifts every real province to index 1 or higher, which
		// is why the loops below start at 1.
		areaProvinceNames.add(0,"全部");
		areaProvinceIds.add(0, "All");
		
		ArrayList<String> tempCityNames_quanbu = new ArrayList<String>();// 存放这个省下有哪些市
		ArrayList<String> tempCityIds_quanbu = new ArrayList<String>();// 存放这个省下有哪些市
		tempCityNames_quanbu.add("全部");
		tempCityIds_quanbu.add("All");
		areaCityIds.add(0, tempCityIds_quanbu);
		areaCityNames.add(0,tempCityNames_quanbu);
		
		ArrayList<ArrayList<String>> all_tempstation = new ArrayList<ArrayList<String>>();
		ArrayList<ArrayList<String>> all_tempaccount = new ArrayList<ArrayList<String>>();
		ArrayList<String> all_tempstation_inner = new ArrayList<String>();
		ArrayList<String> all_tempaccount_inner = new ArrayList<String>();
		all_tempstation_inner.add("全部");
		all_tempaccount_inner.add("All");
		all_tempstation.add(all_tempstation_inner);
		all_tempaccount.add(all_tempaccount_inner);
		areaStationNames.add(0, all_tempstation);
		areaStationAccounts.add(0, all_tempaccount);
		// Each real province gets a "全部" city first, with its own station list ["全部"].
		for(int i=1;i<areaProvinceNames.size();++i){
			areaCityNames.get(i).add(0,"全部");
			areaCityIds.get(i).add(0,"All");
			
			ArrayList<String> tempstation_inner = new ArrayList<String>();
			ArrayList<String> tempaccount_inner = new ArrayList<String>();
			tempstation_inner.add("全部");
			tempaccount_inner.add("All");
			
			areaStationNames.get(i).add(0, tempstation_inner);
			areaStationAccounts.get(i).add(0, tempaccount_inner);
		}
		
		// j starts at 1 because list 0 under each province is the fresh ["全部"] list from the loop
		// above. For example, stations A and C in city C1 and B in city C2 of one province yield
		// cities [全部, C1, C2] and stations [[全部], [全部, A, C], [全部, B]].
		for(int i=1;i<areaCityNames.size();++i){
			for(int j=1;j<areaCityNames.get(i).size();++j){
				areaStationNames.get(i).get(j).add(0, "全部");
				areaStationAccounts.get(i).get(j).add(0, "All");
			}
		}
		
		// Only the province and city columns are filled; the third column is passed as null.
		areaPicker = new OptionsPickerView(ManageZongHePiecesIndexActivity.this);
		areaPicker.setTitle("选择城市");
		areaPicker.setPicker(areaProvinceNames, areaCityNames, null, true);
		areaPicker.setCyclic(false, false, false);
		areaPicker.setSelectOptions(0, 0, 0);
		areaPicker.show();
		
		// 设置选择监听
		areaPicker.setOnOptionsSelectListener(new OptionsPickerView.OnOptionsSelectListener() {
			@Override
			public void onOptionsSelect(int options1, int option2, int options3) {
				// 显示当前选项
				if("全部".equals(areaProvinceNames.get(options1))){
					areaText.setText(areaProvinceNames.get(options1));
					encodedProvinceId = "All";
					encodedCityId = "All";
				} else if ("全部".equals(areaCityNames.get(options1).get(option2))) {
					areaText.setText(areaProvinceNames.get(options1));
					encodedProvinceId = areaProvinceIds.get(options1);
					encodedCityId = "All";
				} else {
					areaText.setText(areaCityNames.get(options1).get(option2));
					encodedCityId = areaCityIds.get(options1).get(option2);
					encodedProvinceId = areaProvinceIds.get(options1);
				}
				
				// Each branch above sets only the raw ids; encoding them here leaves both fields
				// as Base64 text before the reload.
				try {
					encodedProvinceId = Base64.encodeToString(encodedProvinceId.getBytes("UTF-8"), Base64.DEFAULT).trim();
					encodedCityId = Base64.encodeToString(encodedCityId.getBytes("UTF-8"), Base64.DEFAULT).trim();
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
				requestRankData();
			}
		});
	}
	
	/**
	 * 解析省市数据
	 */
	protected void loadAreaXml() {
		// Builds provinceNames/provinceIds and cityNames/cityIds so that index i in each refers to
		// the same province, with cityNames.get(i) and cityIds.get(i) listing that province's
		// cities in XML order.
		AssetManager am = this.getAssets();
		try {
			InputStream input = am.open("area.xml");
			SAXParserFactory spf = SAXParserFactory.newInstance();
			SAXParser parser = spf.newSAXParser();
			RegionXmlHandler handler = new RegionXmlHandler();
			parser.parse(input, handler);
			input.close();
			// 获取解析出来的数据
			List<ProvinceModel> provinces = handler.getProvinces();
			if (provinces != null && !provinces.isEmpty()) {
				defaultProvinceName = provinces.get(0).getName();
				defaultProvinceId = provinces.get(0).getId();
				List<CityModel> cities = provinces.get(0).getCityList();
				if (cities != null && !cities.isEmpty()) {
					defaultCityName = cities.get(0).getName();
					defaultCityId = cities.get(0).getId();
				}
			}
			
			// The static lists are replaced with fresh ones on each call, dropping contents left
			// by another instance.
			provinceNames = new ArrayList<String>();
			provinceIds = new ArrayList<String>();
			cityNames = new ArrayList<ArrayList<String>>();// 存放各省的市
			cityIds = new ArrayList<ArrayList<String>>();
			
			for (int i = 0; i < provinces.size(); i++) {
				provinceNames.add(provinces.get(i).getName());// 添加省名称到一级
				provinceIds.add(provinces.get(i).getId());
			}
			
			for (int i = 0; i < provinces.size(); i++) {
				List<CityModel> cities = provinces.get(i).getCityList();
				
				ArrayList<String> city_name = new ArrayList<String>();
				ArrayList<String> city_id = new ArrayList<String>();
				
				for (int j = 0; j < cities.size(); j++) {
					city_name.add(cities.get(j).getName());// 添加市名称到二级
					city_id.add(cities.get(j).getId());// 添加市id到二级
				}
				
				ManageZongHePiecesIndexActivity.cityNames.add(city_name);// 按省的顺序，在cityNames中存放它下级的市的名字
				cityIds.add(city_id);// 按省的顺序，在cityIds中存放它下级的市的id
			}
			
		} catch (Throwable e) {
			e.printStackTrace();
		}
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
			showTimeTypePicker();
			break;
		case R.id.ll_time_select:

			// Tapping the time field shows the picker for the current type and attaches its select
			// listener again; the week picker is skipped until loadWeeks has built it.
			if (1 == timeTypeIndex) {
				if(weekPicker != null){
					weekPicker.show();
					weekPicker.setOnOptionsSelectListener(new OptionsPickerView.OnOptionsSelectListener() {
							@Override
							public void onOptionsSelect(int options1, int option2, int options3) {
								encodeTimeType();
								encodedDate = weekDates.get(options1).get(option2);
								String tx = weekYears.get(options1)+"年第" + weekNumbers.get(options1).get(option2) + "周";
								timeSelectText.setText(tx);
								try {
									encodedDate = Base64.encodeToString(encodedDate.getBytes("UTF-8"), Base64.DEFAULT).trim();
								} catch (UnsupportedEncodingException e) {
									e.printStackTrace();
								}
								requestRankData();
							}
						}
					);
				}
			} else if (0 == timeTypeIndex) {
				if(dayPicker != null){
					dayPicker.show();
					dayPicker.setOnTimeSelectListener(new TimePickerView.OnTimeSelectListener() {
						@Override
						public void onTimeSelect(Date date) {
							encodeTimeType();
							encodedDate = DateFormatter.formatDate(date);
							timeSelectText.setText(encodedDate);
							try {
								encodedDate = Base64.encodeToString(encodedDate.getBytes("UTF-8"), Base64.DEFAULT).trim();
							} catch (UnsupportedEncodingException e) {
								e.printStackTrace();
							}
							requestRankData();
						}
					});
				}
			} else if (2 == timeTypeIndex) {
				if(monthPicker != null){
					monthPicker.show();
					monthPicker.setOnTimeSelectListener(new TimePickerView.OnTimeSelectListener() {
						@Override
						public void onTimeSelect(Date date) {
							encodeTimeType();
							encodedDate = DateFormatter.formatYearMonth(date);
							timeSelectText.setText(encodedDate);
							try {
								encodedDate = Base64.encodeToString(encodedDate.getBytes("UTF-8"), Base64.DEFAULT).trim();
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
			// The menu is anchored to the type label, and its item taps arrive in onItemClick
			// below.
			stationTypeMenu.show(stationTypeText);
			break;
		case R.id.ll_rank:
			// Reverses the displayed order in place. Each item keeps the rank number set in
			// parseRankJson, and a second tap restores the previous order.
			Collections.reverse(rankItems);
			rankAdapter.notifyDataSetChanged();
			break;
		default:
			break;
		}
	}

	/**
	 * The menu position becomes the station type code sent to the server: 0 all, 1 smart-locker
	 * stations, 2 staffed stations. A reload follows every tap, even when the type is unchanged.
	 */
	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int position,
			long arg3) {
			if(position==0){
				stationTypeText.setText("全部");
				try {
					encodedStationType = Base64.encodeToString("0".getBytes("UTF-8"), Base64.DEFAULT).trim();
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
			}else if(position==1){
				stationTypeText.setText("智能柜站点");
				try {
					encodedStationType = Base64.encodeToString("1".getBytes("UTF-8"), Base64.DEFAULT).trim();
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
			}else if(position==2){
				stationTypeText.setText("人工站点");
				try {
					encodedStationType = Base64.encodeToString("2".getBytes("UTF-8"), Base64.DEFAULT).trim();
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
			}
			requestRankData();
	}
}
