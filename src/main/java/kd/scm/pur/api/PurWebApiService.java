/*
 * Template for web api plug-ins: execute wraps the request in an ApiArgs preset to success, and
 * subclasses override either hook to validate or do the work.
 */
package kd.scm.pur.api;

import java.util.Map;

import kd.bos.entity.api.ApiResult;
import kd.scm.pur.api.args.ApiArgs;

/**
 * 协同采购web api服务基类：
 * 先校验参数，校验未取消时再执行业务，返回调用结果
 */
public abstract class PurWebApiService {

    public ApiResult execute(Map<String, Object> param) {
        ApiArgs apiArgs = new ApiArgs(param, ApiResult.success());
        this.checkParam(apiArgs);
        // A checkParam that cancels without calling setResult still returns the preset success
        // result.
        if (!apiArgs.isCancel()) {
            this.doService(apiArgs);
        }
        return apiArgs.getResult();
    }

    protected void checkParam(ApiArgs apiArgs) {
    }

    protected void doService(ApiArgs apiArgs) {
    }
}
