/*
 * Empty marker that LoginActivity posts on the EventBus after it saves a successful login.
 */
package com.brameza.xuepay.event;

public class LoginSuccessEvent {
}
