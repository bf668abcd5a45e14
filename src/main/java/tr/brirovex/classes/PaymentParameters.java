/*
 * Gathers the strings of one payment request through paired getters and setters and has no
 * constructor arguments, so one caller fills it step by step and another reads it back, possibly
 * after Java serialization. Every field starts as an empty string, so a getter returns null only
 * if a setter was passed null. Nothing is parsed, checked or linked between fields. Amounts, rate
 * and installment stay as text, and keeping the project fields consistent rests on the caller.
 */
package tr.brirovex.classes;

import java.io.Serializable;

public class PaymentParameters implements Serializable {
	
	
	/**
	 * Starting at "" lets readers concatenate or compare any field not yet set without a null
	 * check.
	 */
	private String request_id 				= "";
	private String request_payment_amount 	= "";
	/**
	 * Project ids, names, amounts and status are four separate strings, and nothing in this class
	 * keeps them in step with each other.
	 */
	private  String request_project_ids 	= "";
	private String request_project_names 	= "";
	private String request_project_amounts	= "";
	private String request_project_status	= "";
	
	/**
	 * Stored and returned exactly as set, with no splitting or formatting.
	 */
	private String cc_information_string	= "";
	private String request_installment 		= "";
	private String request_interest_rate	= "";
	/**
	 * The commission amount and its title are set independently, so one can be filled while the
	 * other is still "".
	 */
	private String payment_commission_amount = "";
	private String request_payment_type		= "";
	private String payment_commission_title = "";
	
	

	public String getPayment_commission_title() {
		return payment_commission_title;
	}
	public void setPayment_commission_title(String payment_commission_title) {
		this.payment_commission_title = payment_commission_title;
	}
	public String getRequest_project_status() {
		return request_project_status;
	}
	public void setRequest_project_status(String request_project_status) {
		this.request_project_status = request_project_status;
	}
	public String getRequest_id() {
		return request_id;
	}
	public void setRequest_id(String request_id) {
		this.request_id = request_id;
	}
	public String getRequest_payment_amount() {
		return request_payment_amount;
	}
	public void setRequest_payment_amount(String request_payment_amount) {
		this.request_payment_amount = request_payment_amount;
	}
	public String getRequest_project_ids() {
		return request_project_ids;
	}
	public void setRequest_project_ids(String request_project_ids) {
		this.request_project_ids = request_project_ids;
	}
	public String getRequest_project_names() {
		return request_project_names;
	}
	public void setRequest_project_names(String request_project_names) {
		this.request_project_names = request_project_names;
	}
	public String getRequest_project_amounts() {
		return request_project_amounts;
	}
	public void setRequest_project_amounts(String request_project_amounts) {
		this.request_project_amounts = request_project_amounts;
	}
	public String getCc_information_string() {
		return cc_information_string;
	}
	public void setCc_information_string(String cc_information_string) {
		this.cc_information_string = cc_information_string;
	}
	public String getRequest_installment() {
		return request_installment;
	}
	public void setRequest_installment(String request_installment) {
		this.request_installment = request_installment;
	}
	public String getRequest_interest_rate() {
		return request_interest_rate;
	}
	public void setRequest_interest_rate(String request_interest_rate) {
		this.request_interest_rate = request_interest_rate;
	}
	public String getPayment_commission_amount() {
		return payment_commission_amount;
	}
	public void setPayment_commission_amount(String payment_commission_amount) {
		this.payment_commission_amount = payment_commission_amount;
	}
	public String getRequest_payment_type() {
		return request_payment_type;
	}
	public void setRequest_payment_type(String request_payment_type) {
		this.request_payment_type = request_payment_type;
	}

	
}
