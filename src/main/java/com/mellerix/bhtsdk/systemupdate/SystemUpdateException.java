/*
 * Carries a system update failure together with one ErrorCode that callers can branch on through
 * getErrorCode. The constructors are package-private, so only code in this package creates it.
 */
package com.mellerix.bhtsdk.systemupdate;

public class SystemUpdateException extends Exception{
    /** エラーコード */
    private final ErrorCode mErrorCode;

    /**
     * Reads errorCode's message, so a null code fails here with NullPointerException; the
     * exception message is the code's fixed text.
     */
    SystemUpdateException(ErrorCode errorCode) {
        super(errorCode.getErrorMessage());
        mErrorCode = errorCode;
    }

    /**
     * The given message replaces the code's text, while getErrorCode still reports the code.
     */
    SystemUpdateException(String message, ErrorCode errorCode) {
        super(message);
        mErrorCode = errorCode;
    }

    SystemUpdateException(String message, Throwable cause, ErrorCode errorCode) {
        super(message, cause);
        mErrorCode = errorCode;
    }

    SystemUpdateException(Throwable cause, ErrorCode errorCode) {
        super(errorCode.getErrorMessage(), cause);
        mErrorCode = errorCode;
    }

    /**
     * Lets callers tell failures apart without parsing the message text.
     */
    public ErrorCode getErrorCode() {
        return mErrorCode;
    }

    public  enum ErrorCode {
        /** インストールされていない場合 */
        UPDATE_SERVICE_NOT_INSTALLED("The SystemUpdateService must be installed."),
        /** SystemUpdateServiceが応答しない場合 */
        UPDATE_SERVICE_NO_REPLY("The SystemUpdateService does not start or stops responding."),
        /** 前回の更新結果が存在しない場合 */
        RESULT_FILE_NOT_FOUND("The last update result does not exist."),
        /** すでにサービスが実行中 */
        SYSTEM_UPDATE_ALREADY_STARTED("The SystemUpdateService already running."),
        /** 不明 */
        UNKNOWN("UNKNOWN");

        /** エラーメッセージ */
        private final String message;

        ErrorCode(final String message) {
            this.message = message;
        }

        /**
         * @return エラーメッセージ
         */
         String getErrorMessage() {
            // Package-private, so outside callers read this text through getMessage on the
            // exception.
            return this.message;
        }
    }
}
