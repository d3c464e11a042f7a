/*
 * Holds, as static constants with no instance state, the SQL text and key names for the app's
 * local database. CREATE_DB builds the statistics, saved-values, app and language tables.
 * INSERT_DEFAULT and INSERT_DEFAULT_CROSS_PROMOTION then seed rows into those tables, so they must
 * run after CREATE_DB. Many of the remaining strings name rows of the SavedValues key/value table
 * through its Name and Value columns. The one computed piece, the default online version, is fixed
 * when the class initialises.
 */
package com.aldazo.quemquersermilionario.lib.db;

import com.aldazo.quemquersermilionario.lib.BuildConfig;

public class DB {


    /**
     * Six table names. CREATE_DB has statements for only five of them: pergunta is not built by
     * this class's SQL.
     */
    public final static String[] DB_TABLES = {"pergunta", "estatisticas", "estatisticas_temp", "SavedValues", "app", "app_langs"};
    /***** TABELA CUSTOM VALUES *****/
    public final static String SAVED_VALUES_TABLE = "SavedValues";
    /**
     * Name is the primary key of SavedValues, so each key holds one row, and a plain INSERT of an
     * existing Name breaks that key.
     */
    public final static String DB_SV_COLUMN_NAME = "Name";
    public final static String DB_SV_COLUMN_VALUE = "Value";
    /***** TABELAS DE ESTATISTICAS DURANTE O JOGO *****/
    public final static String ESTATISTICA_TABLE = "estatisticas";
    /**
     * Same schema as estatisticas. Because idPergunta is the primary key, each table keeps at most
     * one row per question id, and the column name matches DB_QUESTION_COLUMN_ID.
     */
    public final static String ESTATISTICA_TEMP_TABLE = "estatisticas_temp";
    /***** CREATE CADA UMA DAS TABELAS *****/
    private final static String ESTATISTICA_CREATE = "CREATE TABLE 'estatisticas' ( 'idPergunta' integer primary key, 'numeroApareceu' integer, 'numeroAcertou' integer);";
    private final static String ESTATISTICA_TEMP_CREATE = "CREATE TABLE 'estatisticas_temp' ( 'idPergunta' integer primary key, 'numeroApareceu' integer, 'numeroAcertou' integer);";
    /**
     * Value is text, so flags and numbers such as '1' or '-1' are stored as strings.
     */
    private final static String SAVED_VALUES_CREATE = "CREATE TABLE 'SavedValues' ( 'Name' text primary key, 'Value' text);";
    private final static String APP_CREATE = "CREATE TABLE 'app' ( 'id' integer primary key, 'img' text, 'name' text, 'url' text);";
    /***** TABELA APP  e IDIOMAS LANGUAGES *****/
    public final static String APP_TABLE = "app";
    public final static String APP_LANGS_TABLE = "app_langs";
    private final static String APP_LANGS_CREATE = "CREATE TABLE 'app_langs' ( 'name' text primary key, 'url' text);";
    /***** TABELA PERGUNTAS ******/
    public static final String PERGUNTA_TABLE = "pergunta";
    public static final String DB_QUESTION_COLUMN_ID = "idPergunta";
    public static final String DB_QUESTION_COLUMN_CATEGORY = "idCategoria";
    public static final String DB_QUESTION_COLUMN_DIFFICULTY = "idDificuldade";
    public static final String DB_QUESTION_COLUMN_QUESTION = "Pergunta";
    public static final String DB_QUESTION_COLUMN_ANSWER_CORRECT = "Resposta_correta";
    public static final String DB_QUESTION_COLUMN_ANSWER_WRONG_1 = "Resposta_errada_1";
    public static final String DB_QUESTION_COLUMN_ANSWER_WRONG_2 = "Resposta_errada_2";
    public static final String DB_QUESTION_COLUMN_ANSWER_WRONG_3 = "Resposta_errada_3";
    /**
     * Each entry is one complete statement ending in ';'. No statement refers to another table, so
     * the order carries no dependency.
     */
    public final static String[] CREATE_DB = {ESTATISTICA_CREATE, ESTATISTICA_TEMP_CREATE, SAVED_VALUES_CREATE, APP_CREATE, APP_LANGS_CREATE};
    /**
     * Seeds one SavedValues row under key_cross_promotion_num_downloads and twelve app_langs rows,
     * one store URL per language code. Every row is a plain INSERT, so running the array a second
     * time fails on the primary keys.
     */
    public final static String[] INSERT_DEFAULT_CROSS_PROMOTION = {
            "INSERT INTO " + SAVED_VALUES_TABLE + "(" + DB_SV_COLUMN_NAME + ", " + DB_SV_COLUMN_VALUE + ") VALUES ('key_cross_promotion_num_downloads', '11.000.000+');",
            "INSERT INTO " + APP_LANGS_TABLE + "(name, url) VALUES ('br', 'market://details?id=com.aldazo.quemquersermilionario.milionario.lite');",
            "INSERT INTO " + APP_LANGS_TABLE + "(name, url) VALUES ('de', 'market://details?id=com.aldazo.quemquersermilionario.de');",
            "INSERT INTO " + APP_LANGS_TABLE + "(name, url) VALUES ('en', 'market://details?id=com.aldazo.qqm.en');",
            "INSERT INTO " + APP_LANGS_TABLE + "(name, url) VALUES ('es', 'market://details?id=com.aldazo.quemquersermilionario.millonario.lite');",
            "INSERT INTO " + APP_LANGS_TABLE + "(name, url) VALUES ('fr', 'market://details?id=com.aldazo.quemquersermilionario.fr.lite');",
            "INSERT INTO " + APP_LANGS_TABLE + "(name, url) VALUES ('gr', 'market://details?id=com.aldazo.qqm.gr');",
            "INSERT INTO " + APP_LANGS_TABLE + "(name, url) VALUES ('it', 'market://details?id=com.aldazo.quemquersermilionario.it');",
            "INSERT INTO " + APP_LANGS_TABLE + "(name, url) VALUES ('pl', 'market://details?id=com.aldazo.qqm.pl');",
            "INSERT INTO " + APP_LANGS_TABLE + "(name, url) VALUES ('nl', 'market://details?id=com.aldazo.qqm.nl');",
            "INSERT INTO " + APP_LANGS_TABLE + "(name, url) VALUES ('pt', 'market://details?id=com.aldazo.quemquersermilionario.lite');",
            "INSERT INTO " + APP_LANGS_TABLE + "(name, url) VALUES ('ro', 'market://details?id=com.aldazo.qqm.ro');",
            "INSERT INTO " + APP_LANGS_TABLE + "(name, url) VALUES ('ru', 'market://details?id=com.aldazo.qqm.ru');"};

    // Default question database version for this build's language
    private static String getDefaultOnlineVersion() {
        // The switch subject is BuildConfig.FLAVOR, "pl" in this build, so this method always
        // returns "12" here. Codes not listed fall to "0".
        switch (BuildConfig.FLAVOR) {
            // The switch matches the string by equals against the same twelve codes seeded in
            // app_langs. The result is text because INSERT_DEFAULT splices it between quotes: for
            // "de" the row becomes VALUES ('VersaoOnline', '66').
            case "br":
                return "63";
            case "de":
                return "66";
            case "en":
                return "67";
            case "es":
                return "99";
            case "fr":
                return "65";
            case "gr":
                return "4";
            case "it":
                return "62";
            case "nl":
                return "13";
            case "pl":
                return "12";
            case "pt":
                return "128";
            case "ro":
                return "5";
            case "ru":
                return "1";
            default:
                return "0";
        }
    }

    /**
     * Built during class initialisation, so getDefaultOnlineVersion runs once and its result is
     * baked into this string from then on. The keys here must stay equal to the constants below:
     * recordTempo is DB_FIELD_USER_TIME_RECORD, and isConfirmacaoOn, isMusicaOn, isSonsJogoOn and
     * VersaoOnline are the check-answer, music, sound and online-version keys. Renaming only one
     * side would split a setting across two rows.
     */
    public static String[] INSERT_DEFAULT = {
            "INSERT INTO " + SAVED_VALUES_TABLE + "(" + DB_SV_COLUMN_NAME + ", " + DB_SV_COLUMN_VALUE + ") VALUES ('recordTempo', '-1');",
            "INSERT INTO " + SAVED_VALUES_TABLE + "(" + DB_SV_COLUMN_NAME + ", " + DB_SV_COLUMN_VALUE + ") VALUES ('isConfirmacaoOn', '0');",
            "INSERT INTO " + SAVED_VALUES_TABLE + "(" + DB_SV_COLUMN_NAME + ", " + DB_SV_COLUMN_VALUE + ") VALUES ('isMusicaOn', '1');",
            "INSERT INTO " + SAVED_VALUES_TABLE + "(" + DB_SV_COLUMN_NAME + ", " + DB_SV_COLUMN_VALUE + ") VALUES ('isSonsJogoOn', '1');",
            "INSERT INTO " + SAVED_VALUES_TABLE + "(" + DB_SV_COLUMN_NAME + ", " + DB_SV_COLUMN_VALUE + ") VALUES ('VersaoOnline', '" + getDefaultOnlineVersion() + "');"
    };
    /**
     * Of the keys from here to the end, only the five also spelled out in INSERT_DEFAULT get a
     * seeded row. The rest, such as NumAjudasExtra, get none from this class's SQL.
     */
    public final static String DB_FIELD_CURRENT_EXTRA_LIFELINES = "NumAjudasExtra";
    public final static String DB_FIELD_SETTINGS_CHECK_ANSWER = "isConfirmacaoOn";
    public final static String DB_FIELD_SETTINGS_MUSIC = "isMusicaOn";
    public final static String DB_FIELD_SETTINGS_SOUND_EFFECTS = "isSonsJogoOn";
    public final static String DB_FIELD_SETTINGS_FACEBOOK_FRIENDS = "isCheckAmigosOn";
    public final static String DB_FIELD_SETTINGS_ONLINE_VERSION = "VersaoOnline";
    public final static String DB_FIELD_SETTINGS_RANKING_TIME_PERIOD_SELECTED = "RankingPeriodoSelecionado";
    public final static String DB_FIELD_SETTINGS_RANKING_TYPE_SELECTED = "RankingTipoSelecionado";
    public final static String DB_FIELD_SETTINGS_RANKING_TYPE_MONEY = "Ganhos";
    public final static String DB_FIELD_SETTINGS_RANKING_TYPE_TIME = "Tempo";
    /**
     * user data
     **/
    public final static String DB_FIELD_USER_CAN_SEND_QUESTIONS = "AutorizacaoEnviarPergunta";
    public final static String DB_FIELD_USER_CODIGO_SYNC = "CodigoSync";
    public final static String DB_FIELD_USER_CONQUISTAS = "Conquistas";
    public final static String DB_FIELD_USER_EMAIL = "UserEmail";
    public final static String DB_FIELD_USER_ID = "idUtilizador";
    public final static String DB_FIELD_USER_USERNAME = "Username";
    public final static String DB_FIELD_USER_ID_FACEBOOK = "idFacebook";
    public final static String DB_FIELD_USER_PHOTO = "FotoUtilizador";
    public final static String DB_FIELD_USER_MONEY = "Dinheiro";
    //WEEK
    public final static String DB_FIELD_USER_MONEY_TEMP_WEEK = "DinheiroTemp-Semana";
    public final static String DB_FIELD_USER_TIME_RECORD_WEEK = "TempoTemp-Semana";
    //MONTH
    public final static String DB_FIELD_USER_MONEY_TEMP_MONTH = "DinheiroTemp-Mes";
    public final static String DB_FIELD_USER_TIME_RECORD_MONTH = "TempoTemp-Mes";
    //ALL TIME
    public final static String DB_FIELD_USER_MONEY_TEMP = "DinheiroTemp";
    public final static String DB_FIELD_USER_TIME_RECORD = "recordTempo";
    /**
     * INAPPUtils
     **/
    public final static String DB_FIELD_INAPP_IS_PREMIUM = "IsPremium";
    /**
     * This key is a template. Replacing DB_FIELD_STRING_FORMAT inside it with a count gives the
     * real key, so 5 yields InApp5AjudasPreco and each count gets its own key.
     */
    public final static String DB_FIELD_INAPP_PRICE = "InApp#&NUM&#AjudasPreco";
    /**
     * Must match the marker inside DB_FIELD_INAPP_PRICE character for character, or a replace on
     * it leaves the key unchanged.
     */
    public final static String DB_FIELD_STRING_FORMAT = "#&NUM&#";
    public final static String DB_FIELD_NEXT_UPDATE = "proximo_update";
    public final static String DB_FIELD_GAME_TIME = "tempoJogo";
    public final static String DB_FIELD_USER_CHANGED_PASSWORD = "alterouPassword";

}
