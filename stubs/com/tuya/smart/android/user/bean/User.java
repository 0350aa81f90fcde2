/*
 * Stand-in for the Tuya SDK's user bean (com.tuya.smart.android.user.bean.User), handed to the
 * login and register callbacks. The app reads nothing from it.
 */
package com.tuya.smart.android.user.bean;

/**
 * This class has no fields, while the Tuya SDK's User holds the signed-in account's details.
 */
public class User {
}
