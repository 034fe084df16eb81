/*
 * Turns a region XML document into a list of provinces with their cities, driven by SAX start and
 * end events. Starting a Province or City element creates a fresh model from its first two
 * attributes. Ending a City appends it to the current province, and ending a Province appends that
 * province to the result. getProvinces is meant to be read once parsing has finished.
 */
package com.example.diyiproject.region;

import com.example.diyiproject.bean.CityModel;
import com.example.diyiproject.bean.DistrictModel;
import com.example.diyiproject.bean.ProvinceModel;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

public class RegionXmlHandler extends DefaultHandler {

	
	/**
	 * Filled one province at a time as each Province element ends, in document order.
	 */
	private List<ProvinceModel> provinces = new ArrayList<ProvinceModel>();

	public List<ProvinceModel> getProvinces() {
		return provinces;
	}

	@Override
	public void characters(char[] arg0, int arg1, int arg2) {
		
	}

	@Override
	public void endElement(String arg0, String localName, String qName) {
		
		// A City is appended to whichever province was started most recently, so City elements
		// need to sit inside their Province.
		if(qName.equals("City")){
			currentProvince.getCityList().add(currentCity);
		}else if(qName.equals("Province")){
			provinces.add(currentProvince);
		}


	}
	/**
	 * Hold the element being built; each is replaced when a new start tag of its kind arrives.
	 */
	ProvinceModel currentProvince = new ProvinceModel();
	CityModel currentCity = new CityModel();
	DistrictModel currentDistrict = new DistrictModel();
	@Override
	public void startDocument() {

		
	}

	@Override
	public void startElement(String uri, String localName, String qName,
			Attributes atts) {
		
		if(qName.equals("Province")){
			currentProvince = new ProvinceModel();
			// Attributes are read by position, not by name: the first is taken as the id and the
			// second as the name, so the attribute order in the XML matters.
			currentProvince.setId(atts.getValue(0));
			currentProvince.setName(atts.getValue(1));
			currentProvince.setCityList(new ArrayList<CityModel>());
		}else if(qName.equals("City")){
			currentCity = new CityModel();
			currentCity.setId(atts.getValue(0));
			currentCity.setName(atts.getValue(1));
		}

	}

}
