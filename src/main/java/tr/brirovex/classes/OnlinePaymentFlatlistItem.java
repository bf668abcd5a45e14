/*
 * A serializable value of three strings, id, flat and site, fixed at construction and only read
 * afterward.
 */
package tr.brirovex.classes;

import java.io.Serializable;

public class OnlinePaymentFlatlistItem implements Serializable {
	private String id, flat, site;

	public OnlinePaymentFlatlistItem(String id, String flat, String site) {
		this.id = id;
		this.flat = flat;
		this.site = site;
	}

	public String getId() {
		return id;
	}

	public String getFlat() {
		return flat;
	}
	public String getSite() {
		return site;
	}
}
