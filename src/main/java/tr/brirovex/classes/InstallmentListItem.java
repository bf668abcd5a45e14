/*
 * Stores five strings for one entry, unchanged after construction. total and amount stay as text,
 * so any arithmetic on them needs parsing by the caller.
 */
package tr.brirovex.classes;

import java.io.Serializable;

public class InstallmentListItem implements Serializable {
	private  String no, title,total,desc,amount;
	public InstallmentListItem(String no,String title,String total,String desc,String amount) {
		this.no = no;
		this.title = title;
		this.total = total;
		this.desc = desc;
		this.amount = amount;
	}
	public String getNo() {
		return no;
	}

	public String getTitle() {
		return title;
	}

	public String getTotal() {
		return total;
	}

	public String getDesc() {
		return desc;
	}
	public String getAmount() {
		return amount;
	}

}
