/*
 * Builds every server endpoint the app calls by appending a path to one base URL, and also holds a
 * local picture folder path. All fields are static and are computed once, in textual order, when
 * the class is first initialized, so baseUrl must stay declared above every field that reads it.
 * Each derived string is copied at that moment, so assigning a new value to baseUrl later leaves
 * every other field pointing at the old base. Fields whose path ends in a query key such as
 * "OpenId=" expect the caller to append the value directly.
 */
package com.example.diyiproject.util;

import android.os.Environment;

/**
 * Has no methods; every member is a static field, so nothing here needs an instance.
 */
public class ApiUrls {
     /**
      * Read from the JVM system property diyi.baseUrl at class initialization, falling back to the
      * built-in default when the property is absent. Every path below is appended with no
      * separator, so the value must end with "/": a base of "B/" makes loginUrl "B/Account/Login",
      * while "B" would give "BAccount/Login".
      */
     public static String baseUrl = System.getProperty("diyi.baseUrl", "http://203.0.113.10:86/209/API/");
	// 登录
	public static String loginUrl = baseUrl + "Account/Login";
	// 首页数据
	public static String mainDataUrl = baseUrl + "Main/Data";
	// 总部相关
	// 总部到件
	public static String companyReceivePiecesUrl = baseUrl
			+ "CompanyDataStatistic/ReceivePiecesDetail";
	// 总部派件
	public static String companySendingPiecesUrl = baseUrl
			+ "CompanyDataStatistic/SendingPiecesDetail";
	// 总部收入明细
	public static String companyIncomeUrl = baseUrl
			+ "CompanyDataStatistic/IncomeDetail";

	// 用户信息、修改密码
	public static String userInfoUrl = baseUrl + "Account/UserInfo";
	/**
	 * Shares the Account/ prefix with loginUrl, userInfoUrl and the recharge and fund endpoints
	 * further down.
	 */
	public static String changePasswordUrl = baseUrl + "Account/ChangePassWord";

	// 公司相关
	public static String receivePiecesUrl = baseUrl
			+ "WaybillTracking/ReceivePieces";// 到件查询
	public static String smsContentUrl = baseUrl + "SMS/GetContent";
	/**
	 * Like receivePiecesUrl, this is a plain path with no query key, so any parameters must be
	 * sent some other way than appending to it.
	 */
	public static String reportDataUrl = baseUrl
			+ "Station/GetReportData";// 网点报表数据

	// 获取网点
	public static String userStationUrl = baseUrl
			+ "Station/GetUserStation?OpenId=";
	/**
	 * Ends with the query key "OpenId=", so callers concatenate the id straight on:
	 * expressCompanyUrl + id. Adding a further parameter needs its own "&". The key is capitalised
	 * "OpenId" here and on userStationUrl, while the Main/, Station/GetInfo and WXPublic/Fans
	 * entries use "openId"; each must be kept exactly as it is.
	 */
	public static String expressCompanyUrl = baseUrl
			+ "ExpressCompany/Get?OpenId=";

	// 首页公告
	public static String announcementUrl = baseUrl + "Main/Announcement";
	//首页发件总量
	public static String allSendingPiecesQtyUrl = baseUrl + "Main/AllSendingPiecesQty?openId=";
	//首页电单量
	public static String dianDanQtyUrl = baseUrl + "Main/DianDanQty?openId=";
	//首页寄件量
	public static String jiJianQtyUrl = baseUrl + "Main/JiJianQty?openId=";
	//首页异常件数量
	public static String exceptionPiecesQtyUrl = baseUrl + "Main/ExceptionPiecesQty?openId=";
	
	
	
	
	/**
	 * These WaybillTracking paths carry no query key; parameters are not appended to them here.
	 */
	public static String sendingPiecesUrl = baseUrl
			+ "WaybillTracking/SendingPieces";// 派件统计
	public static String waybillMessageUrl = baseUrl
			+ "WaybillTracking/Message";// 运单消息
	/**
	 * The Update* Finance paths are counterparts of jiJianPayStatusUrl, paiJianMonthReportUrl and
	 * jiJianMonthReportUrl further down; each pair differs only by the "Update" prefix on the
	 * action name.
	 */
	public static String updateJiJianPayStatusUrl = baseUrl
			+ "Finance/UpdateJiJianHuiKuanStatus";
	public static String updatePaiJianMonthReportUrl = baseUrl
			+ "Finance/UpdatePaiJianMonthReportForm";
	public static String updateJiJianMonthReportUrl = baseUrl
			+ "Finance/UpdateJiJianMonthReportForm";
	
	//员工统计
	
	public static String editEmployeeUrl = baseUrl + "StationsEmployee/EditEmployee";
	/**
	 * All employee endpoints share the StationsEmployee/ prefix; editEmployeeUrl and
	 * getEmployeeUrl differ only by the action name.
	 */
	public static String getEmployeeUrl = baseUrl + "StationsEmployee/GetEmployee";
	//工时统计
	public static String workHoursUrl = baseUrl + "StationsEmployee/GetWorkHours";
	//员工离职
	public static String employeeLeaveUrl = baseUrl + "StationsEmployee/EmployeeLeave";
	//编辑兼职
	public static String editPartTimeUrl = baseUrl + "StationsEmployee/EditPartTime";
	
	
	
	
	// 网点快递公司
	// 获取网点快递公司
	public static String stationExpressCompanyGetUrl = baseUrl
			+ "StationExpressCompany/Get";
	// 快递公司启用
	public static String stationExpressCompanyEnabledUrl = baseUrl
			+ "StationExpressCompany/Enabled";
	// 快递公司禁用
	public static String stationExpressCompanyDisableUrl = baseUrl
			+ "StationExpressCompany/Disable";
	// 添加快递公司
	public static String stationExpressCompanyAddUrl = baseUrl
			+ "StationExpressCompany/Add";

	// 客户
	// 获取该网点自有客户
	public static String stationCustomerGetUrl = baseUrl
			+ "StationCustomer/Get";
	// 客户启用
	public static String stationCustomerEnabledUrl = baseUrl
			+ "StationCustomer/Enabled";
	// 客户禁用
	public static String stationCustomerDisableUrl = baseUrl
			+ "StationCustomer/Disable";
	// 添加客户
	public static String stationCustomerAddUrl = baseUrl
			+ "StationCustomer/Add";
	/**
	 * Unlike most paths above, this one is a single segment directly under the base, with no
	 * "Controller/Action" form.
	 */
	public static String dateUtilUrl = baseUrl + "DateUtil";

	
	
	//区域相关
	
	//区域数据派件排名
	public static String areaPaiJianUrl = baseUrl
			+ "AreaExponent/PaiJian";
	//区域数据揽件排名
 	public static String areaLanJianUrl = baseUrl
			+ "AreaExponent/LanJian";
 	//区域数据收入排名
 	public static String areaShouRuUrl = baseUrl
			+ "AreaExponent/ShouRu";
 	//区域数据综合指数排名
 	public static String areaZongHeUrl = baseUrl
			+ "AreaExponent/ZongHe";
 	//区域数据平均指数排名
 	public static String areaAverageUrl = baseUrl
			+ "AreaExponent/Average";
	
 	//网点相关
 	
 	//网点数据派件排名
 	public static String stationPaiJianUrl = baseUrl
			+ "StationExponent/PaiJian";
 	//网点数据揽件排名
 	public static String stationLanJianUrl = baseUrl
			+ "StationExponent/LanJian";
 	//网点数据收入排名
 	public static String stationShouRuUrl = baseUrl
			+ "StationExponent/ShouRu";
 	//网点数据综合指数排名
 	public static String stationZongHeUrl = baseUrl
			+ "StationExponent/ZongHe";
	
	
	// 网点基本信息
	public static String stationInfoUrl = baseUrl + "Station/GetInfo?openId=";

	// 获取黑白名单
	public static String blackWhiteListGetUrl = baseUrl
			+ "StationBlackWhiteList/Get";
	// 添加黑白名单
	public static String blackWhiteListAddUrl = baseUrl
			+ "StationBlackWhiteList/Add";
	// 删除黑白名单
	public static String blackWhiteListDeleteUrl = baseUrl
			+ "StationBlackWhiteList/Delete";

	// 充值相关
	// 支付宝充值
	public static String aliPayRechargeUrl = baseUrl + "Account/AliPayRecharge";
	// 微信充值
	public static String weiXinRechargeUrl = baseUrl + "Account/WeiXinRecharge";
	// 获取余额相关
	public static String fundUrl = baseUrl + "Account/Fund";
	// 充值记录
	public static String rechargeRecordUrl = baseUrl + "Account/RechargeRecord";
	// 消费记录
	public static String expensesRecordUrl = baseUrl
			+ "Account/ExpensesRecord";

	// 微信相关
	// 获取微信粉丝信息
	public static String wxFansUrl = baseUrl + "WXPublic/Fans?openId=";
	// 财务相关
	public static String dayReportFormUrl = baseUrl + "Finance/DayReportForm";// 财务管理日报管理
	/**
	 * Read side of the Finance report pairs; the matching Update* fields above point at the same
	 * controller with "Update" prefixed to the action.
	 */
	public static String jiJianPayStatusUrl = baseUrl
			+ "Finance/JiJianHuiKuanStatus";
	public static String paiJianMonthReportUrl = baseUrl
			+ "Finance/PaiJianMonthReportForm";
	public static String jiJianMonthReportUrl = baseUrl
			+ "Finance/JiJianMonthReportForm";

	// 区域
	// 数据统计
	public static String dataStatisticUrl = baseUrl + "DataStatistic";
	// 获取区域统计数据
	public static String areaStatisticDetailUrl = baseUrl
			+ "GetAreaStatisticDetail";
	// 获取区域
	public static String areaUrl = baseUrl + "GetArea";
	//获取区域
	public static String areaListUrl=baseUrl+"GetArea";
	//获取所有网点
	public static String allStationsUrl=baseUrl+"AllStations";

	/**
	 * serverRootUrl and serverBaseUrl are final copies of baseUrl. Being final they cannot be
	 * reassigned, but, like every other field, they keep the base as it was at class
	 * initialization.
	 */
	public static final String serverRootUrl = baseUrl;
	public static final String serverBaseUrl = baseUrl;

	//区域
	public static final String areaStatisticUrl= baseUrl+"GetAreaStatisticDetail";
	/**
	 * These entries are single-segment paths directly under the base with no controller prefix,
	 * unlike the RealTimeData/ and Station/ paths that follow.
	 */
	public static String stationDataStatusDetailUrl = baseUrl+"StationDataStatusDetatil";
	/**
	 * Single-segment path under the base, like the area entries above.
	 */
	public static String userStationListUrl = baseUrl+"UserStationList";
	
	//实时数据
	public static String stationDianDanDetailUrl = baseUrl+"RealTimeData/StationDianDanDetail";
	/**
	 * The RealTimeData/ entries form one per-metric family with stationDianDanDetailUrl; they
	 * differ only in the action name.
	 */
	public static String stationQianDanDetailUrl = baseUrl+"RealTimeData/StationQianDanDetail";
	public static String stationJiJianDetailUrl = baseUrl+"RealTimeData/StationJiJianDetail";
	public static String stationWentiDetailUrl = baseUrl+"RealTimeData/StationWentiDetail";
	public static String stationZhiLiuDetailUrl = baseUrl+"RealTimeData/StationZhiLiuDetail";
	/**
	 * Unlike its RealTimeData/ neighbours, this path has no controller prefix.
	 */
	public static String stationReceiveDetailUrl = baseUrl+"StationReceiveDetatil";
	/**
	 * Uses the Station/ controller, unlike dataReportUrl below, which is a bare "DataReport"
	 * segment.
	 */
	public static String stationDataReportUrl = baseUrl+"Station/DataReport";
	
	/**
	 * dataReportUrl and reportDetailUrl are bare single-segment paths under the base.
	 */
	public static String dataReportUrl = baseUrl+"DataReport";
	public static String reportDetailUrl = baseUrl+"ReportDetail";
	
	
	/**
	 * These root fields are reassignable aliases of baseUrl taken at class initialization. Callers
	 * that append their own paths to them get that base. Reassigning one of them changes neither
	 * baseUrl nor any other field.
	 */
	public static String stationRootUrl = baseUrl;
	public static String accountRootUrl = baseUrl;
	public static String financeRootUrl = baseUrl;
	public static String workOrderRootUrl = baseUrl;
	public static String stationDataStatictUrl = baseUrl + "StationDataStatict";
	public static String stationExpressDataStatictUrl = baseUrl + "StationExpressDataStatict";
	/**
	 * Holds the same string as stationExpressCompanyListUrl below, so either can be used for that
	 * endpoint.
	 */
	public static String getStationExpressCompanyUrl = baseUrl + "GetStationExpressCompany";
	public static String otherRootUrl = baseUrl;
	/**
	 * The station customer get/add/delete paths here are bare segments. The StationCustomer/ paths
	 * above use a "Controller/Action" form instead.
	 */
	public static String getStationCustomerUrl = baseUrl + "GetStationCustomer";
	public static String addStationCustomerUrl = baseUrl + "AddStationCustomer";
	public static String delStationCustomerUrl = baseUrl + "DelStationCustomer";
	/**
	 * The express company list, bind and delete paths are bare segments directly under the base.
	 */
	public static String allExpressCompanyUrl = baseUrl+ "AllExpressCompany";
	public static String stationExpressCompanyListUrl = baseUrl+ "GetStationExpressCompany";
	/**
	 * Pairs with delStationExpressCompanyUrl as the bind and unbind endpoints for a station's
	 * express companies.
	 */
	public static String bindStationExpressCompanyUrl = baseUrl+ "BindStationExpressCompany";
	public static String delStationExpressCompanyUrl = baseUrl+ "DelStationExpressCompany";
	/**
	 * Bare WaybillTracking segment. Callers that need an action append it themselves.
	 */
	public static String waybillTrackingUrl = baseUrl+"WaybillTracking";
	/**
	 * Holds the same string as workOrderByStateUrl declared below.
	 */
	public static String workOrderListUrl = baseUrl + "WorkOrder/GetWorkorderDtBystate";
	public static String processWorkOrderUrl = baseUrl + "WorkOrder/ProcessWorkOrder";
	/**
	 * Final, so unlike most neighbours it cannot be reassigned at run time.
	 */
	public static final String partsListUrl = baseUrl+ "WorkOrder/GetPartsList";
	public static final String resultWorkOrderUrl = baseUrl+ "/WorkOrder/ResultWorkOrder";

	//工单相关
	public static String workOrderByStateUrl = baseUrl + "WorkOrder/GetWorkorderDtBystate";
	/**
	 * The work order actions below all share the WorkOrder/ prefix and differ only in the action
	 * name.
	 */
	public static String workOrderQuestionTypesUrl = baseUrl + "WorkOrder/GetWorkorderQuestionsType";
	public static String addWorkOrderUrl = baseUrl + "WorkOrder/AddWorkorder";
	/**
	 * Same string as workOrderCommentDtUrl further down.
	 */
	public static String commentDtUrl = baseUrl + "WorkOrder/GetCommentDt";
	public static String cancelWorkOrderUrl = baseUrl + "WorkOrder/CancelWorkOrder";
	public static String addUserCommentUrl = baseUrl + "WorkOrder/AddUserComment";
	public static String addRepairCommentUrl = baseUrl + "WorkOrder/AddRepairComment";
	public static String confirmWorkOrderUrl = baseUrl + "WorkOrder/ConfirmWorkOrder";
	public static String againWorkOrderUrl = baseUrl + "WorkOrder/AgainWorkOrder";
	public static String workOrderQuestionsByTypeUrl = baseUrl + "WorkOrder/GetWorkorderQuestionsByTypeId";
	/**
	 * Looks up a single question's detail, while the entry above lists questions for a type.
	 */
	public static String questionDetailUrl = baseUrl + "WorkOrder/GetQuestionsDetailByQuestionId";
	// 支持的设备列表
	public static final String SUPPORT_DEVICE_LIST = baseUrl + "WorkOrder/GetSupportDevice";
	/**
	 * Built once at class initialization by calling Environment.getExternalStorageDirectory(), so
	 * first touching any field of this class also makes that call. The path ends with "/" so a
	 * file name can be appended directly.
	 */
	public static final String picDirectory = Environment.getExternalStorageDirectory()+"/diyi/pic/";

	/**
	 * addTaskUrl, taskStatisticsUrl and taskUserListUrl are reassignable, while the Task/ entries
	 * from taskListUrl onward are final.
	 */
	public static String addTaskUrl = baseUrl + "Task/AddTask";
	public static String taskStatisticsUrl = baseUrl + "Task/TaskStatistics";
	/**
	 * Same string as commentDtUrl above.
	 */
	public static String workOrderCommentDtUrl = baseUrl + "WorkOrder/GetCommentDt";
	public static String taskUserListUrl = baseUrl + "Task/GetUserList";
	/**
	 * The final Task/ action endpoints share one prefix and differ only in the action name.
	 */
	public static final String taskListUrl = baseUrl + "Task/GetTaskList";
	public static final String taskDetailUrl = baseUrl + "Task/GetTaskDetail";
	public static final String acceptTaskUrl = baseUrl + "Task/AcceptTask";
	public static final String refuseTaskUrl = baseUrl + "Task/RefuseTask";
	public static final String withdrawTaskUrl = baseUrl + "Task/WithdrawTask";
	public static final String completeTaskUrl = baseUrl + "Task/CompleteTask";
	public static final String confirmTaskUrl = baseUrl + "Task/ConfirmTask";
	public static final String againTaskUrl = baseUrl + "Task/AgainTask";
	public static final String unableTaskUrl = baseUrl + "Task/UnableTask";
	public static final String addTaskCommentUrl = baseUrl + "Task/AddComment";
	public static final String transferTaskUrl = baseUrl + "Task/TransferTask";


	//公司综合统计
	public static String dataReceivePiecesUrl = baseUrl+"DataStatistic/ReceivePiecesDetail";
	/**
	 * These DataStatistic/ paths reuse the action names of the CompanyDataStatistic/ fields at the
	 * top, under a different controller.
	 */
	public static String dataSendingPiecesUrl = baseUrl+"DataStatistic/SendingPiecesDetail";
	public static String dataIncomeUrl = baseUrl+"DataStatistic/IncomeDetail";

}
