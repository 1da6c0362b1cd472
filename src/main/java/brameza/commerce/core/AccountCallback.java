/*
 * Used by ActionDispatcher, SchoolManager and ConfigManager; data holds the result, a server
 * message or the error.
 */
package brameza.commerce.core;

/**
 * 异步请求结果回调：what 请求类型，status 0 成功，其它为失败
 */
public interface AccountCallback {
    void onEvent(int what, int status, Object data);
}
