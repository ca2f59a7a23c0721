/*
 * Carries one order's data as a bean whose fields are public, so callers may assign them directly
 * or through the matching getters and setters. Each getter or setter adds no validation and
 * touches only its own field. Most String fields start as the empty string, while invoice_title
 * and area start as null, the boxed Double fields start as null, and the primitive numeric fields
 * start at zero. No amount is computed here, so the expense fields and total_expense agree only if
 * the caller keeps them so.
 */
package com.fenreren.ars.sharedcar.entity;

public class OrderInfo {
	/**
	 * Primitive int ids default to 0, which callers cannot tell apart from an id explicitly set to
	 * 0.
	 */
	public int order_id;
	public int car_info_id;
	public String status = "";
	public int user_id;
	public String user_name = "";
	public String phone = "";
	/**
	 * Times are kept as plain Strings, so nothing here parses them, checks their format or
	 * compares one with another.
	 */
	public String creat_time = "";
	public String car_plates = "";
	public String car_type = "";
	public String pre_start_time = "";
	public String pre_end_time = "";
	/**
	 * Boxed Double, so it is null until set, and unboxing getPer_total() into a double while it is
	 * unset throws NullPointerException.
	 */
	public Double per_total;
	public String start_time = "";
	public String end_time = "";
	public String rent_time = "";
	/**
	 * Also a boxed Double with the same null default, unlike the primitive call_expense,
	 * service_expense and time_expense, which read as 0.0 when unset.
	 */
	public Double mileages_expense;
	public int mileages;
	public int call_times;
	public double call_expense;
	/**
	 * A String, not a boolean; the class attaches no meaning to any value and defaults it to the
	 * empty string.
	 */
	public String del_flag = "";
	public String get_car_park = "";
	public String return_car_park = ""; 
	public String add_service = "";
	public double service_expense;
	public double time_expense;
	/**
	 * Stored as given and never summed from the separate expense fields above.
	 */
	public double total_expense;
	/**
	 * Has no initializer, so unlike most String fields above it reads as null until set.
	 */
	public String invoice_title;
	public String area;
		
	public int getOrder_id() {
		return order_id;
	}

	public void setOrder_id(int order_id) {
		this.order_id = order_id;
	}

	public int getCar_info_id() {
		return car_info_id;
	}

	public void setCar_info_id(int car_info_id) {
		this.car_info_id = car_info_id;
	}
	
	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public int getUser_id() {
		return user_id;
	}

	public void setUser_id(int user_id) {
		this.user_id = user_id;
	}

	public String getUser_name() {
		return user_name;
	}

	public void setUser_name(String user_name) {
		this.user_name = user_name;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public String getCreat_time() {
		return creat_time;
	}

	public void setCreat_time(String creat_time) {
		this.creat_time = creat_time;
	}

	public String getCar_plates() {
		return car_plates;
	}

	public void setCar_plates(String car_plates) {
		this.car_plates = car_plates;
	}

	public String getCar_type() {
		return car_type;
	}

	public void setCar_type(String car_type) {
		this.car_type = car_type;
	}

	public String getPre_start_time() {
		return pre_start_time;
	}

	public void setPre_start_time(String pre_start_time) {
		this.pre_start_time = pre_start_time;
	}

	public String getPre_end_time() {
		return pre_end_time;
	}

	public void setPre_end_time(String pre_end_time) {
		this.pre_end_time = pre_end_time;
	}

	public Double getPer_total() {
		return per_total;
	}

	public void setPer_total(Double per_total) {
		this.per_total = per_total;
	}

	public String getStart_time() {
		return start_time;
	}

	public void setStart_time(String start_time) {
		this.start_time = start_time;
	}

	public String getEnd_time() {
		return end_time;
	}

	public void setEnd_time(String end_time) {
		this.end_time = end_time;
	}

	public String getRent_time() {
		return rent_time;
	}

	public void setRent_time(String rent_time) {
		this.rent_time = rent_time;
	}

	public Double getMileages_expense() {
		return mileages_expense;
	}

	public void setMileages_expense(Double mileages_expense) {
		this.mileages_expense = mileages_expense;
	}

	public int getMileages() {
		return mileages;
	}

	public void setMileages(int mileages) {
		this.mileages = mileages;
	}

	public int getCall_times() {
		return call_times;
	}

	public void setCall_times(int call_times) {
		this.call_times = call_times;
	}

	public double getCall_expense() {
		return call_expense;
	}

	public void setCall_expense(double call_expense) {
		this.call_expense = call_expense;
	}

	public String getDel_flag() {
		return del_flag;
	}

	public void setDel_flag(String del_flag) {
		this.del_flag = del_flag;
	}

	public String getGet_car_park() {
		return get_car_park;
	}

	public void setGet_car_park(String get_car_park) {
		this.get_car_park = get_car_park;
	}

	public String getReturn_car_park() {
		return return_car_park;
	}

	public void setReturn_car_park(String return_car_park) {
		this.return_car_park = return_car_park;
	}

	public String getAdd_service() {
		return add_service;
	}

	public void setAdd_service(String add_service) {
		this.add_service = add_service;
	}

	public double getService_expense() {
		return service_expense;
	}

	public void setService_expense(double service_expense) {
		this.service_expense = service_expense;
	}

	public double getTime_expense() {
		return time_expense;
	}

	public void setTime_expense(double time_expense) {
		this.time_expense = time_expense;
	}

	public double getTotal_expense() {
		return total_expense;
	}

	public void setTotal_expense(double total_expense) {
		this.total_expense = total_expense;
	}

	public String getInvoice_title() {
		return invoice_title;
	}

	public void setInvoice_title(String invoice_title) {
		this.invoice_title = invoice_title;
	}

	public String getArea() {
		return area;
	}

	public void setArea(String area) {
		this.area = area;
	}
}
