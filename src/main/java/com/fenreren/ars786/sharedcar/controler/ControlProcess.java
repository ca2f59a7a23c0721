package com.fenreren.ars786.sharedcar.controler;

/**
 * @ClassName: ControlProcess
 * @Description: 业务control流程接口
 */
public interface ControlProcess {

    /**
     *   启动业务流程intent data的key （值类型：int）
     * */
    String CONTROLER_INTENTDATA_KEY_START = "start";

    /**
     *  启动欢迎界面业务流程intent data的value之一 （类型：int）
     * */
    int CONTROLER_INTENTDATA_VALUE_START_WELCOM = 1;

    /**
     *  启动人脸识别业务流程intent data的value之一 （类型：int）
     * */
    int CONTROLER_INTENTDATA_VALUE_START_FACIAL_RECOGNITION = 2;

    /**
     *  启动取车检查车辆的业务流程intent data的value之一 （类型：int）
     * */
    int CONTROLER_INTENTDATA_VALUE_START_GETCAR_CHECK_CAR = 3;

    /**
     *  启动归还车辆检查的业务流程intent data的value之一 （类型：int）
     * */
    int CONTROLER_INTENTDATA_VALUE_START_GIVEBACK_CHECK_CAR = 4;

    /**
     *  启动归还车辆的业务流程intent data的value之一 （类型：int）
     * */
    int CONTROLER_INTENTDATA_VALUE_START_GIVEBACK_CAR = 5;

    /**
     *  启动开关道闸的业务流程intent data的value之一 （类型：int）
     * */
    int CONTROLER_INTENTDATA_VALUE_START_BARRIER_SWITCH = 6;

    /**
     *  业务流程结束的action （类型：String）
     * */
    String CONTROLER_ACTION_FINISH = "finish";

    /**
     *  欢迎业务流完成的action （类型：String）
     * */
    String CONTROLER_ACTION_FINISH_WELCOM = "finish_welcom";

    /**
     *  人脸识别业务流完成的action （类型：String）
     * */
    String CONTROLER_ACTION_FINISH_FACIAL = "finish_facial";

    /**
     *  取车检查车辆业务流完成的action （类型：String）
     * */
    String CONTROLER_ACTION_FINISH_GETCAR_CHECK_CAR = "finish_getcar_check_car";

    /**
     *  归还车辆检查业务流完成的action （类型：String）
     * */
    String CONTROLER_ACTION_FINISH_GIVEBACK_CHECK_CAR = "finish_giveback_check_car";

    /**
     *  归还车辆道闸业务流完成的action （类型：String）
     * */
    String CONTROLER_ACTION_FINISH_GIVEBACK_BARRIER = "finish_giveback_barrier";

    /**
     *  检查车辆道闸业务流完成的action （类型：String）
     * */
    String CONTROLER_ACTION_FINISH_CHECK_CAR_BARRIER = "finish_check_car_barrier";

}
