/*
 * Holds one record of six strings that are fixed at construction and exposed only through getters,
 * so an instance stays unchanged and can pass intact through Java serialization.
 */
package tr.brirovex.classes;

import java.io.Serializable;

public class AssistanceServiceItem implements Serializable {
	private String id, title, image, back_color,title_color,detail;

	/**
	 * Every argument is a String, so two swapped arguments still compile without error; the order
	 * is id, title, image, back_color, title_color, detail.
	 */
	public AssistanceServiceItem(String id,String title,String image,String back_color,String title_color,String detail) {
		this.id = id;
		this.title = title;
		this.image = image;
		this.back_color = back_color;
		this.title_color = title_color;
		this.detail = detail;
	}

	public String getId() {
		return id;
	}

	public String getTitle() {
		return title;
	}

	public String getImage() {
		return image;
	}

	public String getBack_color() {
		return back_color;
	}

	public String getTitle_color() {
		return title_color;
	}
	public String getDetail() {
		return detail;
	}

}
