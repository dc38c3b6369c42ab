/*
 * State that one execute call passes from checkParam to doService: the request map, the cancel
 * flag and the result the caller receives.
 */
package kd.scm.pur.api.args;

import java.util.Map;

import kd.bos.entity.api.ApiResult;

/**
 * 一次接口调用的参数、取消标识与返回结果
 */
public class ApiArgs {

    private final Map<String, Object> param;

    /**
     * Defaults to false, so doService runs unless a hook sets it.
     */
    private boolean cancel;

    /**
     * Not final, so a hook can replace the preset success with a failure such as ApiResult.fail.
     */
    private ApiResult result;

    public ApiArgs(Map<String, Object> param, ApiResult result) {
        this.param = param;
        this.result = result;
    }

    public Map<String, Object> getParam() {
        return param;
    }

    public boolean isCancel() {
        return cancel;
    }

    public void setCancel(boolean cancel) {
        this.cancel = cancel;
    }

    public ApiResult getResult() {
        return result;
    }

    public void setResult(ApiResult result) {
        this.result = result;
    }
}
