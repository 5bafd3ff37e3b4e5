/*
 * Maps numeric result codes to Korean user messages. The codes are public constants, the static
 * block fills a private map once when the class loads, and getErrorMsg reads from that map.
 * SUCCESS and ERROR_INVALID have no entry, so looking them up gives null.
 */
package com.quarevio.http.resource;

import java.util.HashMap;

public class ResourceError {

	// 성공
	public static final int SUCCESS = 200;
	// 에러
	public static final int ERROR_INVALID = 400;

	// 네트워크가 연결 되지 않음
	public static final int ERR_NOT_CONNECTED = 111400;

	/**
	 * Codes 1001 to 1018 run consecutively, and each one has a message registered in the static
	 * block. A new code needs its own put there, or getErrorMsg returns null for it.
	 */
	public static final int ERROR_NOT_FOUND = 1001;

	// input_id
	public static final int ERROR_INPUT_ID = 1002;
	// input_pw
	public static final int ERROR_INPUT_PW = 1003;
	// check_id_pw
	public static final int ERROR_CHECK_ID_PW = 1004;
	// already_reg_id
	public static final int ERROR_ALREADY_REG_ID = 1005;
	// not_equal_pw
	public static final int ERROR_NOT_EQUAL_PW = 1006;
	// too_short_length
	public static final int ERROR_TOO_SHORT_LENGTH = 1007;
	// invalid_email
	public static final int ERROR_INVALID_EMAIL = 1008;
	// check-sex
	public static final int ERROR_CHECK_SEX = 1009;
	// fail_save
	public static final int ERROR_FAIL_SAVE = 1010;
	// input_korean_6
	public static final int ERROR_INPUT_KOREAN_6 = 1011;
	// duplicate_nick
	public static final int ERROR_DUPLICATE_NICK = 1012;
	// select_part
	public static final int ERROR_SELECT_PART = 1013;
	// select_guild
	public static final int ERROR_SELECT_GUILD = 1014;
	// input_title
	public static final int ERROR_INPUT_TITLE = 1015;
	// input_contents
	public static final int ERROR_INPUT_CONTENTS = 1016;
	// fail_save_rp
	public static final int ERROR_FAIL_SAVE_RP = 1017;
	// not_found_list
	public static final int ERROR_NOT_FOUND_LIST = 1018;

	/**
	 * Only the static block below writes to this map, so its contents are fixed once class loading
	 * ends.
	 */
	private static final HashMap<Integer, String> ERROR_MAP = new HashMap<Integer, String>();
	static {
		ERROR_MAP.put(ERR_NOT_CONNECTED, "통신이 연결되지 않음.");
		ERROR_MAP.put(ERROR_NOT_FOUND, "조회된 값이 없습니다.");
		ERROR_MAP.put(ERROR_INPUT_ID, "아이디를 입력해 주세요.");
		ERROR_MAP.put(ERROR_INPUT_PW, "패스워드를 입력해 주세요.");
		ERROR_MAP.put(ERROR_CHECK_ID_PW,
				"아이디 또는 비밀번호를 다시 확인하세요.");
		ERROR_MAP.put(ERROR_ALREADY_REG_ID, "이미 등록된 아이디 입니다.");
		ERROR_MAP.put(ERROR_NOT_EQUAL_PW, "비밀 번호가 일치하지 않습니다.");
		ERROR_MAP.put(ERROR_TOO_SHORT_LENGTH,
				"숫자와 영문을 포함한 8자리 이상으로 만들어 주세요.");
		ERROR_MAP.put(ERROR_INVALID_EMAIL, "적합 하지 않은 이메일 입니다.");
		ERROR_MAP.put(ERROR_CHECK_SEX, "성별을 선택해 주세요.");
		ERROR_MAP.put(ERROR_FAIL_SAVE, "저장에 실패 하였습니다.");
		ERROR_MAP.put(ERROR_INPUT_KOREAN_6,
				"한글 6자리 까지만 사용 가능 합니다.");
		ERROR_MAP.put(ERROR_DUPLICATE_NICK, "이미 등록된 닉네임 입니다.");
		ERROR_MAP.put(ERROR_SELECT_PART, "분야를 선택해 주세요.");
		ERROR_MAP.put(ERROR_SELECT_GUILD, "해시 길드를 선택해 주세요.");
		ERROR_MAP.put(ERROR_INPUT_TITLE, "제목을 입력해 주세요.");
		ERROR_MAP.put(ERROR_INPUT_CONTENTS, "내용을 입력해 주세요.");
		ERROR_MAP.put(ERROR_FAIL_SAVE_RP, "RP 포인트 적립에 실패 하였습니다.");
		ERROR_MAP.put(ERROR_NOT_FOUND_LIST, "조회된 리스트가 없습니다.");
	}

	/**
	 * Returns null for any code without an entry. For example, getErrorMsg(1004) gives the
	 * ID/password check message, while getErrorMsg(200) or getErrorMsg(400) gives null, so callers
	 * must handle null.
	 */
	public static String getErrorMsg(int errorCode) {
		return ERROR_MAP.get(errorCode);
	}

}
