/*
 * Names two register states; nothing here defines their order or transitions.
 */
package cn.selretra.soundshowbar.support.custom_enum;

public enum RegisterState {
	REGISTER_CHECK_VERICODE_STATE,
	REGISTER_SET_PASSWORD_STATE,
}
