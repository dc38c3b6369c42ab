/* Stand-in for the host platform that loads these plug-ins (not its code): the result a web api call answers with. */
package kd.bos.entity.api;

public class ApiResult {

    private final boolean success;

    private String message;

    private ApiResult(boolean success, String message) {
        this.success = success;
        this.message = message;
    }

    public static ApiResult success() {
        return new ApiResult(true, "");
    }

    public static ApiResult fail(String message) {
        return new ApiResult(false, message);
    }

    public boolean getSuccess() {
        return success;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }
}
