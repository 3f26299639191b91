/* Stand-in for the bhtsdk's SystemUpdateResult: the outcome of the last system update. */
package com.mellerix.bhtsdk.systemupdate;

public class SystemUpdateResult {
    private boolean success;
    private String finishTime;
    private String errorCode;

    public void setSuccess(boolean success) {
        this.success = success;
    }

    public void setFinishTime(String finishTime) {
        this.finishTime = finishTime;
    }

    public void setErrorCode(String errorCode) {
        this.errorCode = errorCode;
    }
}
