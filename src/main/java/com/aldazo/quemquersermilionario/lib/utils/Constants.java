/*
 * Static final values shared across the game: database names, prize levels, durations, opacity
 * levels, resource names, JSON keys, short POST parameter names, broadcast strings and
 * cross-promotion keys. Each primitive or String here is a compile-time constant, which Java
 * copies into every class that reads it. After changing a value, those classes must be recompiled
 * too. Several JSON and POST constants share the same text, as noted below.
 */
package com.aldazo.quemquersermilionario.lib.utils;

public class Constants {

	public static final boolean CHEATER_MODE = false;

	public static final String DB_QUESTIONS_NAME = "QQM_Questions_Aldazo"; // Alterar para o nome do jogo

	public static final String DB_NAME = "QQM_Aldazo"; // Alterar para o nome do jogo

	public static final int DB_VERSION = 99;

	public static final int EARNINGS_FIRST_LEVEL = 0;

	public static final int EARNINGS_SECOND_LEVEL = 1000;

	public static final int EARNINGS_THIRD_LEVEL = 32000;

	/**
	 * These are plain names, not R ids, so renaming the resource is not caught at compile time;
	 * the same holds for the BG_ names below.
	 */
	public static final String DEFAULT_IMAGE_LOGO = "img_principal";

	public static final String DEFAULT_IMAGE_LOGO_XMAS = "img_principal_xmas";

	public static final String DEFAULT_IMAGE_USER = "img_default_user";

	public static final int EARNINGS_WINNER = 1000000;

	/**
	 * ALPHA_ values lie on the 0 to 1 scale, where 1 is fully opaque.
	 */
	public static final float ALPHA_PATAMAR = 0.5f;

	public static final int NUMBER_OF_TIMES_LIFELINE_CAN_BE_USED_COUNTDOWN = 1;

	public static final int NUMBER_OF_TIMES_LIFELINE_CAN_BE_USED = 2;

	public static final long DURATION_BLINK_EFFECT = 500;

	public static final long DURATION_VIBRATE = 500;

	public static final long DURATION_VIBRATE_DELAY = 500;

	public static final long DURATION_VIBRATE_WRONG = 1000;

	public static final long DURATION_LIFELINE_ANIMATION_DELAY = 10000;

	public static final long DURATION_LIFELINE_ANIMATION_DELAY_BETWEEN_EACH = 1200;

	public static final long DURATION_LIFELINE_ANIMATION_SWITCH_LIFELINE = 250;

	public static final long DURATION_SPLASH_IMAGE_ANIMATION = 2000;

	public static final long DURATION_SPLASH_BACKGROUND_ANIMATION = 1000;

	public static final long DURATION_PATAMAR_ANIMATION = 500;

	public static final long DURATION_PATAMAR_ANIMATION_DELAY = 500;

	public static final long DURATION_LIFELINE_ANIMATION = 1500;

	public static final long DURATION_LIFELINE_ANIMATION_5050_LIFELINE = 500;

	public static final long DURATION_LIFELINE_ANIMATION_5050_LIFELINE_DELAY = 100;

	public static final long DURATION_COUNTDOWN_UPDATE = 1000;

	/**
	 * The only int among the DURATION_ constants; the others are long.
	 */
	public static final int DURATION_COUNTDOWN_TIME = 15;

	public static final long DURATION_CHANGESCREEN_DELAY = 2000;

	public static final String BG_ANSWER_DEFAULT = "style_btn_resposta";

	public static final String BG_ANSWER_GREEN = "bg_resposta_verde";

	public static final String BG_ANSWER_RED = "bg_resposta_vermelho";

	public static final String BG_ANSWER_YELLOW = "bg_resposta_amarelo";

	public static final String BG_LIFELINE_HALF = "bg_ajuda_half";

	public static final String BG_LIFELINE_USED = "bg_ajuda_empty";

	public static final float ALPHA_LIFELINE_USED = 0.7f;

	public static final float ALPHA_LIFELINE_NORMAL = 1;

	public static final float ALPHA_ACHIVEMENT_LOCKED = 0.5f;

	public static final float ALPHA_ACHIVEMENT_UNLOCKED = 1;

	public static final int NUMBER_QUESTIONS_BY_DIFICULTY = 3;

	public static final int NUMBER_OF_BLINKS = 4;

	/**
	 * Equals NUMBER_QUESTIONS_BY_DIFICULTY times NUMBER_OF_DIFFICULTIES, 3 × 5 = 15. It is not
	 * derived from them, so editing one leaves the others unchanged.
	 */
	public static final int NUMBER_QUESTIONS = 15;

	/**
	 * Matches the five entries of Ajuda.pCerta and Ajuda.pErrada, whose dificuldade index
	 * therefore runs 0 to 4.
	 */
	public static final int NUMBER_OF_DIFFICULTIES = 5;

	/**
	 * These flags are strings, so compare them with equals rather than ==.
	 */
	public static final String COMPARE_TRUE = "1";

	public static final String COMPARE_FALSE = "0";

	public static final String COMPARE_YES = "sim";

	public static final String COMPARE_NO = "no";

	public static final String JSON_KEY_USER = "Utilizador";

	public static final String JSON_KEY_ID = "ID";

	public static final String JSON_KEY_USERNAME = "Username";

	public static final String JSON_KEY_MONEY = "Dinheiro";

	public static final String JSON_KEY_ID_FACEBOOK = "idFacebook";

	public static final String JSON_KEY_PHOTO = "Foto";

	public static final String JSON_KEY_TOTAL_USERS = "TotalUsers";

	public static final String JSON_KEY_NAME = "Nome";

	public static final String JSON_KEY_CODIGO = "Codigo";

	public static final String JSON_KEY_POSITION = "Posicao";

	public static final String JSON_KEY_POSITION_FRIENDS = "PosicaoAmigos";

	public static final String JSON_KEY_POSITION_GLOBAL = "PosicaoGlobal";

	/**
	 * Same text as JSON_KEY_RANKING_TIME; JSON_KEY_MONEY and JSON_KEY_RANKING_MONEY likewise share
	 * "Dinheiro".
	 */
	public static final String JSON_KEY_TIME_RECORD = "Tempo";

	/**
	 * Same text as the database key "Conquistas" that Conquistas.verificaConquista reads and
	 * writes.
	 */
	public static final String JSON_KEY_CONQUISTAS = "Conquistas";

	public static final String JSON_KEY_QUESTION = "Pergunta";

	public static final String JSON_KEY_QUESTION_ID = "id";

	public static final String JSON_KEY_QUESTION_URL = "url";

	public static final String JSON_KEY_RANKING = "Ranking";

	public static final String JSON_KEY_RANKING_TOP = "Top";

	public static final String JSON_KEY_RANKING_REST = "Resto";

	public static final String JSON_KEY_RANKING_TIME = "Tempo";

	public static final String JSON_KEY_RANKING_MONEY = "Dinheiro";

	public static final String JSON_KEY_RANKING_FRIENDS = "Amigos";

	public static final String JSON_KEY_RANKING_FRIENDS_ARRAYS = "AmigosTopAndRest";

	public static final String JSON_KEY_RANKING_GLOBAL_ARRAYS = "Global";

	public static final String JSON_KEY_VERSION = "Versao";

	public static final String JSON_KEY_IS_NEW = "isNew";

	public static final String JSON_KEY_CODIGO_ERRO = "CodigoErro";

	public static final String JSON_KEY_IS_PREMIUM = "IsPremium";

	public static final String JSON_KEY_CAN_SEND_QUESTIONS = "Autorizacao";

	public static final String POST_KEY_ID = "idid";

	public static final String POST_KEY_USERNAME = "idu";

	public static final String POST_KEY_MONEY = "idd";

	public static final String POST_KEY_MONEY_WEEK = "iddsm";

	public static final String POST_KEY_MONEY_MONTH = "iddms";

	public static final String POST_KEY_ID_FACEBOOK = "idf";

	public static final String POST_KEY_PHOTO = "idft";

	public static final String POST_KEY_NAME = "idn";

	/**
	 * Same string as POST_KEY_PASSWORD.
	 */
	public static final String POST_KEY_ID_QUESTION = "idp";

	public static final String POST_KEY_TIME_RECORD = "idt";

	public static final String POST_KEY_TIME_RECORD_WEEK = "idtsm";

	public static final String POST_KEY_TIME_RECORD_MONTH = "idtms";

	public static final String POST_KEY_RANKING_TYPE = "idtp";

	public static final String POST_KEY_ACHIVEMENTS = "idcq";

	public static final String POST_KEY_FACEBOOK_FRIENDS = "idaf";

	public static final String POST_KEY_STATS = "ide";

	public static final String POST_KEY_APP_ID = "idap";

	public static final String POST_KEY_LANGUAGE = "idl";

	public static final String POST_KEY_APP_VERSION = "idver";

	public static final String POST_KEY_DEVICE_ID = "iddp";

	public static final String POST_KEY_REPORT_REASON = "idc";

	public static final String POST_KEY_IS_PREMIUM = "idisp";

	public static final String POST_KEY_CURRENT_POINTS = "idpa";

	public static final String POST_KEY_PASSWORD = "idp";

	public static final String POST_KEY_EMAIL = "idem";

	public static final String POST_KEY_SYNC_CODE = "idcds";

	public static final String POST_KEY_PAGE = "idpag";

	public static final String POST_KEY_PLATFORM = "idplat";

	public static final String POST_VALUE_PLATFORM = "Android";

	public static final String DEFAULT_USER_ID = "-1000";

	/**
	 * Broadcast strings are matched by exact text, so senders and receivers must share these
	 * constants.
	 */
	public static final String BROADCAST_NO_UPDATE = "nao_existeUpdate";

	public static final String BROADCAST_NEW_UPDATE = "existeUpdate";

	public static final String BROADCAST_KILL = "killGlobal";

	public static final String BROADCAST_UPDATE_END = "fimUpdate";

	public static final String BROADCAST_UPDATE_ERROR = "erroUpdate";

	/**
	 * Token embedded in FACEBOOK_USER_PHOTO_URL. Changing it changes that template, and code that
	 * replaces it must look for this exact text.
	 */
	public static final String STRING_REPLACE_FORMAT = "&#NUM#&";

	/**
	 * Built only from literals and a constant, so it is itself a compile-time constant.
	 */
	public static final String FACEBOOK_USER_PHOTO_URL = "http://graph.facebook.com/" + STRING_REPLACE_FORMAT + "/picture?type=large";

	public static final int MAX_USERNAME_LENGTH = 20;

	public static final int WM_CP_APP_ID = 1;

	public static final float GAP_BETWEEN_TEXTVIEW_AND_IMAGE = 4f;

	public static final String CROSS_PROMOTION_NUM_DOWNLOADS = "key_cross_promotion_num_downloads";

	public static final String CROSS_PROMOTION_IS_LOADING = "key_cross_promotion_is_loading";

	public static final String CROSS_PROMOTION_UPDATE_DATE = "key_cross_promotion_last_update";

	/**
	 * Computed in int and then widened to long: 24*60*60*1000 = 86,400,000 ms, one day. The int
	 * product stays valid only below 2^31, so 25 days or more would overflow before the widening.
	 */
	public static final long CROSS_PROMOTION_DELAY_BETWEEN_UPDATES = 24/*h*/ * 60 /*m*/* 60 /*s*/* 1000 /*ms*/;

	public static final String CHRISTMAS_PRESENT_DATE = "key_christmas_present_date_";
}
