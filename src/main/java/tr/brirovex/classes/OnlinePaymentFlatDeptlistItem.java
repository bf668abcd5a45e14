/*
 * Holds five strings for one project entry. Unlike the other records here, project_balance can be
 * replaced after construction through its setter. One shared instance therefore shows the updated
 * balance wherever it is referenced, while the other four fields stay as constructed.
 */
package tr.brirovex.classes;

import java.io.Serializable;

public class OnlinePaymentFlatDeptlistItem implements Serializable {
	private String procject_id,project_name,project_balance,dept_status,flat_id ;
	public String getProcject_id() {
		return procject_id;
	}
	public OnlinePaymentFlatDeptlistItem(String procject_id, String project_name, String project_balance, String dept_status,String flat_id) {
		this.procject_id = procject_id;
		this.project_name = project_name;
		this.project_balance = project_balance;
		this.dept_status = dept_status;
		this.flat_id = flat_id;
	}
	public String getProject_name() {
		return project_name;
	}
	public String getProject_balance() {
		return project_balance;
	}
	public String getDept_status() {
		return dept_status;
	}
	/**
	 * There is no parsing or check, so any string, null included, replaces the balance.
	 */
	public void setProject_balance(String project_balance) {
		this.project_balance = project_balance;
	}
	public String getFlat_id() {
		return flat_id;
	}
	
}
