/*
 * Carries six strings set once by the constructor and then only read. No value is parsed or
 * checked, so any numeric use of count, lat or lng needs parsing by the caller.
 */
package tr.brirovex.classes;

import java.io.Serializable;

public class AssistanceServiceSubItem implements Serializable {
	private String count, adress, phone,lat,lng,navigaiton;
	public AssistanceServiceSubItem(String count,String adress,String phone,String lat,String lng,String navigaiton) {
		this.count = count;
		this.adress = adress;
		this.phone = phone;
		this.lat = lat;
		this.lng = lng;
		this.navigaiton = navigaiton;
	}

	public String getCount() {
		return count;
	}

	public String getAdress() {
		return adress;
	}

	public String getPhone() {
		return phone;
	}
    public String getLat() {
		return lat;
	}
    public String getLng() {
			return lng;
	}
    public String getNavigaiton() {
	    	return navigaiton;
	}
}
