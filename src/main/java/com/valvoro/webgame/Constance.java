package com.valvoro.webgame;

public class Constance {

	/** The update server's version list: "N,listURL;..." newest first. */
	public static final String PATH_SERVER_VER = "http://update.game.example/ver.dat";
	/** The name under which a copy of the server's version list is kept; never copied into the build folder. */
	public static final String PATH_LOCAL_SERVER_VER = "server_ver.dat";
	/** The game's home page. */
	public static final String HOME_PAGE = "http://www.game.example/";
	public static final String PRODUCT = "chs";
	/** The page's language: GameActivity.init() sets it from R.string.lng. */
	public static String LANGUAGE = "";
}
