package com.ixtavik.cbox.module;

/**
 * Stand-in for the maker's licence server, which can't be reached here. It refuses every request,
 * with a reason and a code; nothing makes it pass.
 */
public class LicenseServer {
    public static final int CODE_NO_KEY = 1001;
    public static final int CODE_REFUSED = 1002;

    public static class Result {
        public final boolean passed;
        public final int code;
        public final String reason;

        Result(boolean passed, int code, String reason) {
            this.passed = passed;
            this.code = code;
            this.reason = reason;
        }
    }

    public static Result verify(int type, String key, String userCode, String deviceId) {
        if (key == null || key.isEmpty()) {
            return new Result(false, CODE_NO_KEY, "no licence key for module " + type);
        }
        return new Result(false, CODE_REFUSED, "licence refused for device " + deviceId);
    }
}
