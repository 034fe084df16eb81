/*
 * Value object for the details of one parcel: carrier, tracking number, amounts, station, delivery
 * and signing data and order content. Every field is a String, so amounts and times are stored as
 * text and any parsing or formatting is left to callers. The three constructors differ only in how
 * many fields they fill, and the getters and setters pass values through unchanged.
 */
package com.example.diyiproject.bean;

/**
 * 快递详细信息
 */
public class ExpressInfoBean {
	private String expressname;		//快递公司名字
	private String expressno;	//单号
	private String daofuprice; 	//到付金额
	private String daifuprice; 	//代付金额
	private String stationname; //快递驿站
	private String distributeway; //配送方式
	private String phonenumber; //电话号码
	private String signingkind; //签收类型
	private String huohao;     //货号
	private String homeway;		//派送方式
	private String smstatus;   //短信发送状态
	private String signingtime; //签收时间
	private String signinguser; //签收人
	private String diandantime; //点单时间
	private String diandanuser; //点单人
	private String content; 	// 订单内容
	private String msgInfo;    //收件详情
	private String way;     //运货方式
	/**
	 * Has no description. It is set only by the nineteen-argument constructor or by setCode.
	 */
	private String code;
	
	/**
	 * Leaves every field null until the setters fill it.
	 */
	public ExpressInfoBean() {
		super();
	}

	/**
	 * Fills the first seventeen fields. way and code stay null, so callers using this form get
	 * null from getWay and getCode.
	 */
	public ExpressInfoBean(String expressname, String expressno,
			String daofuprice, String daifuprice, String stationname,
			String distributeway, String phonenumber, String signingkind,
			String huohao, String homeway, String smstatus, String signingtime,
			String signinguser, String diandantime, String diandanuser,
			String content, String msgInfo) {
		// Calls Object's constructor, which does nothing here.
		super();
		this.expressname = expressname;
		this.expressno = expressno;
		this.daofuprice = daofuprice;
		this.daifuprice = daifuprice;
		this.stationname = stationname;
		this.distributeway = distributeway;
		this.phonenumber = phonenumber;
		this.signingkind = signingkind;
		this.huohao = huohao;
		this.homeway = homeway;
		this.smstatus = smstatus;
		this.signingtime = signingtime;
		this.signinguser = signinguser;
		this.diandantime = diandantime;
		this.diandanuser = diandanuser;
		this.content = content;
		this.msgInfo = msgInfo;
	}

	/**
	 * Same as the seventeen-argument form plus way and code. All nineteen parameters are Strings,
	 * so the compiler cannot catch arguments passed in the wrong order.
	 */
	public ExpressInfoBean(String expressname, String expressno,
			String daofuprice, String daifuprice, String stationname,
			String distributeway, String phonenumber, String signingkind,
			String huohao, String homeway, String smstatus, String signingtime,
			String signinguser, String diandantime, String diandanuser,
			String content, String msgInfo, String way, String code) {
		super();
		this.expressname = expressname;
		this.expressno = expressno;
		this.daofuprice = daofuprice;
		this.daifuprice = daifuprice;
		this.stationname = stationname;
		this.distributeway = distributeway;
		this.phonenumber = phonenumber;
		this.signingkind = signingkind;
		this.huohao = huohao;
		this.homeway = homeway;
		this.smstatus = smstatus;
		this.signingtime = signingtime;
		this.signinguser = signinguser;
		this.diandantime = diandantime;
		this.diandanuser = diandanuser;
		this.content = content;
		this.msgInfo = msgInfo;
		this.way = way;
		this.code = code;
	}

	public String getCode() {
		return code;
	}

	public String getContent() {
		return content;
	}

	public String getDaifuprice() {
		return daifuprice;
	}

	/**
	 * Returns the text as stored, with no numeric check. It is null if never set.
	 */
	public String getDaofuprice() {
		return daofuprice;
	}

	public String getDiandantime() {
		return diandantime;
	}

	public String getDiandanuser() {
		return diandanuser;
	}

	public String getDistributeway() {
		return distributeway;
	}

	public String getExpressname() {
		return expressname;
	}

	/**
	 * The tracking number stays text, so leading zeros are kept.
	 */
	public String getExpressno() {
		return expressno;
	}

	public String getHomeway() {
		return homeway;
	}

	public String getHuohao() {
		return huohao;
	}

	/**
	 * @return the msgInfo
	 */
	public String getMsgInfo() {
		return msgInfo;
	}

	public String getPhonenumber() {
		return phonenumber;
	}

	public String getSigningkind() {
		return signingkind;
	}

	public String getSigningtime() {
		// Returns the signing time exactly as supplied. No date parsing happens here.
		return signingtime;
	}

	public String getSigninguser() {
		return signinguser;
	}

	public String getSmstatus() {
		return smstatus;
	}

	public String getStationname() {
		return stationname;
	}

	public String getWay() {
		return way;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public void setDaifuprice(String daifuprice) {
		this.daifuprice = daifuprice;
	}

	public void setDaofuprice(String daofuprice) {
		this.daofuprice = daofuprice;
	}

	public void setDiandantime(String diandantime) {
		this.diandantime = diandantime;
	}

	public void setDiandanuser(String diandanuser) {
		this.diandanuser = diandanuser;
	}

	/**
	 * Only this setter names its parameter value; it behaves like the others.
	 */
	public void setDistributeway(String value) {
		this.distributeway = value;
	}

	public void setExpressname(String expressname) {
		this.expressname = expressname;
	}

	public void setExpressno(String expressno) {
		this.expressno = expressno;
	}

	public void setHomeway(String homeway) {
		this.homeway = homeway;
	}

	public void setHuohao(String huohao) {
		this.huohao = huohao;
	}

	/**
	 * @param msgInfo the msgInfo to set
	 */
	public void setMsgInfo(String msgInfo) {
		this.msgInfo = msgInfo;
	}

	public void setPhonenumber(String phonenumber) {
		this.phonenumber = phonenumber;
	}

	public void setSigningkind(String signingkind) {
		this.signingkind = signingkind;
	}

	public void setSigningtime(String signingtime) {
		this.signingtime = signingtime;
	}

	public void setSigninguser(String signinguser) {
		this.signinguser = signinguser;
	}

	public void setSmstatus(String smstatus) {
		this.smstatus = smstatus;
	}

	public void setStationname(String stationname) {
		this.stationname = stationname;
	}

	/**
	 * No setter validates its input. Null and empty strings are stored as given.
	 */
	public void setWay(String way) {
		this.way = way;
	}

}
