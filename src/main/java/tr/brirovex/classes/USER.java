package tr.brirovex.classes;

import java.io.Serializable;

/**
 * The signed-in user, stored as JSON under "USER" in myPrefs. The five customer fields come from
 * the server; user_name and pass are what the user logged in with.
 */
public class USER implements Serializable {
	public String id, name, surname, email, phone, address, user_name, pass, site_id;

	public USER(String id, String name, String surname, String email, String phone, String address, String user_name, String pass, String site_id) {
		this.id = id;
		this.name = name;
		this.surname = surname;
		this.email = email;
		this.phone = phone;
		this.address = address;
		this.user_name = user_name;
		this.pass = pass;
		this.site_id = site_id;
	}

	public String getSite_id() {
		return site_id != null ? site_id : "";
	}

	public void setSite_id(String site_id) {
		this.site_id = site_id;
	}
}
