/*
 * Holds a simpler per-order view as a bean with private camelCase fields, reached only through
 * plain getters and setters that store and return values unchanged. No field has an initializer,
 * so every String reads as null and every int as 0 until set, unlike OrderInfo, where most Strings
 * start empty. Money amounts here are Strings rather than numbers, and the class neither formats
 * nor parses them, so whoever fills it decides their textual form.
 */
package com.fenreren.ars.sharedcar.entity;

/**
 * 订单的简单的信息
 */
public class OrderInfoVo {
    private int orderId;//订单id
    private int carInfoId;
    private int userId;//用户id
    private String userName;//用户名称
    private String phone;//联系电话
    private String carPlates;//车牌号
    private String carType;//车型
    /**
     * An int here, whereas OrderInfo keeps per_total as a nullable Double, so this field holds
     * whole numbers only: a value such as 1.5 must be rounded or truncated before it is set, and
     * "unset" can only show as 0.
     */
    private int perTotal;//租车日
    /**
     * A String, not a number or enum, so any text is accepted.
     */
    private String rentTime;//时间类型
    private int mileages;//按里程数量
    private int callTimes;//邀驾次数
    /**
     * Kept as a String with no link to the expense fields below; the class never adds them, so
     * this total and its parts agree only if the caller sets them consistently.
     */
    private String totalExpense;//总费用

    /**
     * Free-form String; the class accepts any value, including null.
     */
    private String status;//状态

    private String getCarPark;//取车站
    private String returnCarPark;//还车站

    /**
     * Kept separate from serviceExpense, so setting one does not update the other.
     */
    private String addService;//附加服务
    private String serviceExpense;//附加服务费用
    private String timeExpense;//时间费用
    private String mileagesExpense;//里程费用
    private String callExpense;//邀驾费用
    /**
     * Has no counterpart among OrderInfo's fields, and payTotal is likewise independent of
     * totalExpense and of this deduction; nothing here subtracts one from the other.
     */
    private String integralDe;//积分抵扣
    private String payTotal;//支付总额
    /**
     * All the time fields are plain Strings stored without parsing, so their format and ordering
     * are whatever the caller supplies.
     */
    private String creatTime;//创建时间
    private String preStartTime;//预约开始时间
    private String preEndTime;//预约结束时间
    private String startTime;//取车时间
    private String endTime;//还车时间
    /**
     * A String like OrderInfo's del_flag, but it defaults to null here instead of the empty
     * string.
     */
    private String delFlag;//删除标志

    public int getOrderId() {
        return orderId;
    }

    public void setOrderId(int orderId) {
        this.orderId = orderId;
    }

    public int getCarInfoId() {
        return carInfoId;
    }

    public void setCarInfoId(int carInfoId) {
        this.carInfoId = carInfoId;
    }

    public int getUserId() {
        return userId;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getCarPlates() {
        return carPlates;
    }

    public void setCarPlates(String carPlates) {
        this.carPlates = carPlates;
    }

    public String getCarType() {
        return carType;
    }

    public void setCarType(String carType) {
        this.carType = carType;
    }

    public int getPerTotal() {
        return perTotal;
    }

    public void setPerTotal(int perTotal) {
        this.perTotal = perTotal;
    }

    public String getRentTime() {
        return rentTime;
    }

    public void setRentTime(String rentTime) {
        this.rentTime = rentTime;
    }

    public int getMileages() {
        return mileages;
    }

    public void setMileages(int mileages) {
        this.mileages = mileages;
    }

    public int getCallTimes() {
        return callTimes;
    }

    public void setCallTimes(int callTimes) {
        this.callTimes = callTimes;
    }

    public String getDelFlag() {
        return delFlag;
    }

    public void setDelFlag(String delFlag) {
        this.delFlag = delFlag;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getGetCarPark() {
        return getCarPark;
    }

    public void setGetCarPark(String getCarPark) {
        this.getCarPark = getCarPark;
    }

    public String getAddService() {
        return addService;
    }

    public void setAddService(String addService) {
        this.addService = addService;
    }

    public String getServiceExpense() {
        return serviceExpense;
    }

    public void setServiceExpense(String serviceExpense) {
        this.serviceExpense = serviceExpense;
    }

    public String getTimeExpense() {
        return timeExpense;
    }

    public void setTimeExpense(String timeExpense) {
        this.timeExpense = timeExpense;
    }

    public String getTotalExpense() {
        return totalExpense;
    }

    public void setTotalExpense(String totalExpense) {
        this.totalExpense = totalExpense;
    }

    public String getReturnCarPark() {
        return returnCarPark;
    }

    public void setReturnCarPark(String returnCarPark) {
        this.returnCarPark = returnCarPark;
    }

    public String getMileagesExpense() {
        return mileagesExpense;
    }

    public void setMileagesExpense(String mileagesExpense) {
        this.mileagesExpense = mileagesExpense;
    }

    public String getCallExpense() {
        return callExpense;
    }

    public void setCallExpense(String callExpense) {
        this.callExpense = callExpense;
    }

    public String getIntegralDe() {
        return integralDe;
    }

    public void setIntegralDe(String integralDe) {
        this.integralDe = integralDe;
    }

    public String getPayTotal() {
        return payTotal;
    }

    public void setPayTotal(String payTotal) {
        this.payTotal = payTotal;
    }

    public String getCreatTime() {
        return creatTime;
    }

    public void setCreatTime(String creatTime) {
        this.creatTime = creatTime;
    }

    public String getPreStartTime() {
        return preStartTime;
    }

    public void setPreStartTime(String preStartTime) {
        this.preStartTime = preStartTime;
    }

    public String getPreEndTime() {
        return preEndTime;
    }

    public void setPreEndTime(String preEndTime) {
        this.preEndTime = preEndTime;
    }

    public String getStartTime() {
        return startTime;
    }

    public void setStartTime(String startTime) {
        this.startTime = startTime;
    }

    public String getEndTime() {
        return endTime;
    }

    public void setEndTime(String endTime) {
        this.endTime = endTime;
    }
}
