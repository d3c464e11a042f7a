/*
 * Stand-in for the game's server (the POST interface that AcessoExterno talks to: accounts, winnings,
 * rankings, question reports and statistics, question-file updates) and for the maker's cross-promotion
 * server (the feed that WMCPManager reads, with its images). Plain JDK, everything in memory, on 127.0.0.1.
 *
 * Start: java -cp <classes> com.aldazo.quemquersermilionario.server.StandInServer [port]  (default 8765, 0 = any)
 * It prints the two URLs for the app's system properties qqm.server.url and wmcp.feed.url.
 * Its own system properties (paths relative to the project root):
 *   standin.questions          question file served by getDB (default src/main/assets/qqm_questions.sqlite)
 *   standin.questions.version  version answered by getVersao (default 12, the version the app starts with)
 *   standin.crosspromotion     folder with feed.json and its images (default stubs/crosspromotion)
 */
package com.aldazo.quemquersermilionario.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Calendar;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.StringJoiner;
import java.util.TreeMap;
import java.util.TreeSet;

public class StandInServer {

	static final int POR_PAGINA = 10;	// global ranking rows per page; "..." asks for one page more
	static final int TOPO_AMIGOS = 3;	// friends shown before the friends' "..."

	public static class Conta {
		public int id;
		public String nome = "", codigo = "", idFacebook = "", foto = "", conquistas = "";
		public long dinheiro, dinheiroSemana, dinheiroMes;
		public long tempo = -1, tempoSemana = -1, tempoMes = -1;
		public int semana, mes;
	}

	public final List<Conta> contas = new ArrayList<>();
	public final Map<Integer, long[]> estatisticas = new TreeMap<>();	// question id -> {appeared, right}
	public final List<String[]> reports = new ArrayList<>();			// {idp, idc, idu, idem}

	private final HttpServer http;
	private final File perguntas = new File(System.getProperty("standin.questions", "src/main/assets/qqm_questions.sqlite"));
	private final int versao = Integer.parseInt(System.getProperty("standin.questions.version", "12"));
	private final File cp = new File(System.getProperty("standin.crosspromotion", "stubs/crosspromotion"));
	private final SecureRandom random = new SecureRandom();

	private StandInServer(int port) throws IOException {
		http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		http.createContext("/game", this::jogo);
		http.createContext("/cp/", this::crossPromotion);
		http.start();
	}

	public static StandInServer start(int port) throws IOException {
		return new StandInServer(port);
	}

	public int port() {
		return http.getAddress().getPort();
	}

	public String url() {
		return "http://127.0.0.1:" + port() + "/game";
	}

	public String feedUrl() {
		return "http://127.0.0.1:" + port() + "/cp/app";
	}

	public void stop() {
		http.stop(0);
	}

	public static void main(String[] args) throws IOException {
		StandInServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 8765);
		System.out.println("Game server:     " + s.url() + "    app: -Dqqm.server.url=" + s.url());
		System.out.println("Cross-promotion: " + s.feedUrl() + "  app: -Dwmcp.feed.url=" + s.feedUrl());
	}

	// ---- game server ----

	private synchronized void jogo(HttpExchange ex) throws IOException {
		Map<String, String> p = new HashMap<>();
		for (String par : new String(ex.getRequestBody().readAllBytes(), StandardCharsets.ISO_8859_1).split("&")) {
			int i = par.indexOf('=');
			if (i > 0)
				p.put(URLDecoder.decode(par.substring(0, i), StandardCharsets.ISO_8859_1),
						valor(URLDecoder.decode(par.substring(i + 1), StandardCharsets.ISO_8859_1)));
		}
		String m = p.getOrDefault("m", "");
		String r;
		switch (m) {
			case "enviaUsername": r = enviaUsername(p).texto; break;
			case "enviaEstatisticas": r = enviaEstatisticas(p).texto; break;
			case "loginFacebook": r = loginFacebook(p).texto; break;
			case "redefine": r = redefine(p).texto; break;
			case "statsOnly": r = statsOnly(p).texto; break;
			case "enviaReport":
				reports.add(new String[] { p.get("idp"), p.get("idc"), p.get("idu"), p.get("idem") });
				r = obj("CodigoErro", 1).texto;
				break;
			case "getVersao": r = "[" + obj("Versao", versao) + "]"; break;
			case "getRanking": r = "[" + ranking(p, false) + "]"; break;
			case "getRankingTempo": r = "[" + ranking(p, true) + "]"; break;
			case "getDB":
				// Without the file the connection just closes, so the app keeps its questions.
				if (!perguntas.isFile()) {
					ex.close();
					return;
				}
				responde(ex, Files.readAllBytes(perguntas.toPath()), "application/octet-stream");
				return;
			default:
				ex.sendResponseHeaders(404, -1);
				ex.close();
				return;
		}
		responde(ex, Base64.getEncoder().encode(r.getBytes(StandardCharsets.UTF_8)), "text/plain");
	}

	/** base64 of (40 hex chars + value + 40 hex chars); enviaDados and downloadFile send spaces as %20. */
	static String valor(String base64) {
		String s = new String(Base64.getMimeDecoder().decode(base64), StandardCharsets.UTF_8);
		return s.length() < 80 ? s : s.substring(40, s.length() - 40).replace("%20", " ");
	}

	private Json enviaUsername(Map<String, String> p) {
		for (Conta c : contas)
			if (c.nome.equalsIgnoreCase(p.get("idu")))
				return obj("CodigoErro", 2);
		Conta c = novaConta(p.get("idu"), p.get("idp"));
		return obj("CodigoErro", 1, "ID", "" + c.id, "Codigo", c.codigo);
	}

	/** idid -1: the account of name idu and code idcds. idd, iddsm, iddms are added; idt, idtsm, idtms kept if lower. */
	private Json enviaEstatisticas(Map<String, String> p) {
		Conta c = null;
		if ("-1".equals(p.get("idid"))) {
			for (Conta x : contas)
				if (x.nome.equalsIgnoreCase(p.get("idu")) && x.codigo.equals(p.get("idcds")))
					c = x;
		} else {
			c = conta(p.get("idid"));
		}
		if (c == null)
			return obj("CodigoErro", 4);

		periodos(c);
		c.dinheiro += numero(p.get("idd"));
		c.dinheiroSemana += numero(p.get("iddsm"));
		c.dinheiroMes += numero(p.get("iddms"));
		c.tempo = melhor(c.tempo, numero(p.get("idt")));
		c.tempoSemana = melhor(c.tempoSemana, numero(p.get("idtsm")));
		c.tempoMes = melhor(c.tempoMes, numero(p.get("idtms")));

		TreeSet<Integer> ids = new TreeSet<>();
		for (String id : (c.conquistas + "," + p.get("idcq")).split(","))
			if (id.matches("\\d+"))
				ids.add(Integer.valueOf(id));
		StringJoiner conquistas = new StringJoiner(",");
		for (Integer id : ids)
			conquistas.add("" + id);
		c.conquistas = conquistas.toString();

		return obj("CodigoErro", 1, "ID", "" + c.id, "Username", c.nome, "Codigo", c.codigo,
				"Dinheiro", "" + c.dinheiro, "Tempo", "" + c.tempo, "Conquistas", c.conquistas,
				"Autorizacao", "0", "idFacebook", c.idFacebook, "IsPremium", "no");
	}

	/** The account of Facebook id idf; else links the account idid (if it has no Facebook id); else a new one. */
	private Json loginFacebook(Map<String, String> p) {
		String novo = "0";
		Conta c = null;
		for (Conta x : contas)
			if (x.idFacebook.equals(p.get("idf")))
				c = x;
		if (c == null) {
			c = conta(p.get("idid"));
			if (c == null || !c.idFacebook.isEmpty()) {
				c = novaConta(p.get("idn"), "" + (100000 + random.nextInt(900000)));
				novo = "1";
			}
			c.idFacebook = p.get("idf");
		}
		c.foto = p.get("idft");
		return obj("CodigoErro", 1, "ID", "" + c.id, "Username", c.nome, "idFacebook", c.idFacebook, "isNew", novo);
	}

	private Json redefine(Map<String, String> p) {
		Conta c = conta(p.get("idid"));
		if (c == null)
			return obj("CodigoErro", 4);
		c.codigo = p.get("idp");
		return obj("CodigoErro", 1, "Codigo", c.codigo);
	}

	/** ide: "id,appeared,right id,appeared,right ...". */
	private Json statsOnly(Map<String, String> p) {
		for (String e : p.get("ide").trim().split(" +")) {
			String[] v = e.split(",");
			if (v.length == 3) {
				long[] t = estatisticas.computeIfAbsent(Integer.valueOf(v[0]), k -> new long[2]);
				t[0] += Long.parseLong(v[1]);
				t[1] += Long.parseLong(v[2]);
			}
		}
		return obj("CodigoErro", 1);
	}

	/** idtp 1 all time / 2 week / 3 month; idaf "ownFbId,'friendId',..."; idpag global page. */
	private Json ranking(Map<String, String> p, boolean porTempo) {
		int periodo = Integer.parseInt(p.get("idtp"));
		int pagina = Integer.parseInt(p.get("idpag"));
		Conta eu = conta(p.get("idid"));
		if (eu == null)
			eu = new Conta();	// no row is the player's own: positions 0

		Set<String> idsAmigos = new HashSet<>();
		for (String f : p.get("idaf").split(","))
			if (!f.replace("'", "").trim().isEmpty())
				idsAmigos.add(f.replace("'", "").trim());
		List<Conta> global = ordena(porTempo, periodo, null);
		List<Conta> amigos = idsAmigos.isEmpty() ? new ArrayList<>() : ordena(porTempo, periodo, idsAmigos);
		List<Json> todosAmigos = new ArrayList<>();
		for (int i = 0; i < amigos.size(); i++)
			todosAmigos.add(entrada(amigos.get(i), i + 1, periodo));

		return obj("Utilizador", obj("ID", "" + eu.id, "Nome", eu.nome, "Foto", eu.foto,
						"Dinheiro", "" + dinheiro(eu, periodo), "Tempo", "" + tempo(eu, periodo),
						"PosicaoGlobal", global.indexOf(eu) + 1, "PosicaoAmigos", "" + (amigos.indexOf(eu) + 1)),
				"TotalUsers", global.size(),
				"Amigos", arr(todosAmigos),
				"AmigosTopAndRest", blocos(amigos, TOPO_AMIGOS, eu, periodo),
				"Global", blocos(global, (pagina + 1) * POR_PAGINA, eu, periodo));
	}

	/** Money highest first, or time lowest first leaving out "none" (-1); ties by account id. */
	private List<Conta> ordena(boolean porTempo, int periodo, Set<String> idsAmigos) {
		List<Conta> l = new ArrayList<>();
		for (Conta c : contas)
			if ((idsAmigos == null || idsAmigos.contains(c.idFacebook)) && (!porTempo || tempo(c, periodo) > 0))
				l.add(c);
		l.sort(porTempo
				? Comparator.comparingLong((Conta c) -> tempo(c, periodo)).thenComparingInt(c -> c.id)
				: Comparator.comparingLong((Conta c) -> -dinheiro(c, periodo)).thenComparingInt(c -> c.id));
		return l;
	}

	/** The first `topo` rows, and the player's row with its neighbours when it lies below them. */
	private Json blocos(List<Conta> lista, int topo, Conta eu, int periodo) {
		List<Json> top = new ArrayList<>();
		List<Json> resto = new ArrayList<>();
		for (int i = 0; i < lista.size() && i < topo; i++)
			top.add(entrada(lista.get(i), i + 1, periodo));
		int meu = lista.indexOf(eu);
		for (int i = meu - 1; meu >= topo && i <= meu + 1 && i < lista.size(); i++)
			if (i >= topo)
				resto.add(entrada(lista.get(i), i + 1, periodo));
		return obj("Top", arr(top), "Resto", arr(resto));
	}

	private Json entrada(Conta c, int posicao, int periodo) {
		return obj("ID", c.id, "Posicao", posicao, "Nome", c.nome, "Dinheiro", "" + dinheiro(c, periodo),
				"Tempo", "" + tempo(c, periodo), "Foto", c.foto);
	}

	private Conta novaConta(String nome, String codigo) {
		Conta c = new Conta();
		c.id = contas.size() + 1;
		c.nome = nome;
		c.codigo = codigo;
		periodos(c);
		contas.add(c);
		return c;
	}

	private Conta conta(String id) {
		for (Conta c : contas)
			if (("" + c.id).equals(id))
				return c;
		return null;
	}

	// ---- periods: the week and month totals belong to the current calendar week / month ----

	private static int semana() {
		Calendar k = Calendar.getInstance();
		return k.getWeekYear() * 100 + k.get(Calendar.WEEK_OF_YEAR);
	}

	private static int mes() {
		Calendar k = Calendar.getInstance();
		return k.get(Calendar.YEAR) * 100 + k.get(Calendar.MONTH);
	}

	private static void periodos(Conta c) {
		if (c.semana != semana()) {
			c.semana = semana();
			c.dinheiroSemana = 0;
			c.tempoSemana = -1;
		}
		if (c.mes != mes()) {
			c.mes = mes();
			c.dinheiroMes = 0;
			c.tempoMes = -1;
		}
	}

	private static long dinheiro(Conta c, int periodo) {
		if (periodo == 2)
			return c.semana == semana() ? c.dinheiroSemana : 0;
		if (periodo == 3)
			return c.mes == mes() ? c.dinheiroMes : 0;
		return c.dinheiro;
	}

	private static long tempo(Conta c, int periodo) {
		if (periodo == 2)
			return c.semana == semana() ? c.tempoSemana : -1;
		if (periodo == 3)
			return c.mes == mes() ? c.tempoMes : -1;
		return c.tempo;
	}

	/** Money arrives as the app stores it ("1000.0"); the app wants whole numbers back. */
	static long numero(String s) {
		try {
			return (long) Double.parseDouble(s);
		} catch (Exception e) {
			return 0;
		}
	}

	static long melhor(long atual, long novo) {
		return novo > 0 && (atual < 0 || novo < atual) ? novo : atual;
	}

	// ---- cross-promotion server: GET /cp/app/<appId>?language=xx -> feed.json; GET /cp/img/<name>.png ----

	private void crossPromotion(HttpExchange ex) throws IOException {
		String caminho = ex.getRequestURI().getPath();
		File f = new File(cp, caminho.substring(caminho.lastIndexOf('/') + 1));
		if (caminho.startsWith("/cp/app/")) {
			String feed = new String(Files.readAllBytes(new File(cp, "feed.json").toPath()), StandardCharsets.UTF_8)
					.replace("{base}", "http://127.0.0.1:" + port());
			responde(ex, feed.getBytes(StandardCharsets.UTF_8), "application/json; charset=utf-8");
		} else if (caminho.startsWith("/cp/img/") && f.getName().endsWith(".png") && f.isFile()) {
			responde(ex, Files.readAllBytes(f.toPath()), "image/png");
		} else {
			ex.sendResponseHeaders(404, -1);
			ex.close();
		}
	}

	private static void responde(HttpExchange ex, byte[] corpo, String tipo) throws IOException {
		ex.getResponseHeaders().set("Content-Type", tipo);
		ex.sendResponseHeaders(200, corpo.length);
		try (OutputStream o = ex.getResponseBody()) {
			o.write(corpo);
		}
	}

	// ---- minimal JSON writing: Strings are quoted, numbers and Json parts written as they are ----

	static final class Json {
		final String texto;

		Json(String texto) {
			this.texto = texto;
		}

		@Override
		public String toString() {
			return texto;
		}
	}

	static Json obj(Object... chavesEValores) {
		StringJoiner j = new StringJoiner(",", "{", "}");
		for (int i = 0; i < chavesEValores.length; i += 2)
			j.add(texto(chavesEValores[i]) + ":" + texto(chavesEValores[i + 1]));
		return new Json(j.toString());
	}

	static Json arr(List<Json> itens) {
		StringJoiner j = new StringJoiner(",", "[", "]");
		for (Json x : itens)
			j.add(x.texto);
		return new Json(j.toString());
	}

	static String texto(Object o) {
		if (!(o instanceof String))
			return String.valueOf(o);
		StringBuilder sb = new StringBuilder("\"");
		for (char ch : ((String) o).toCharArray()) {
			if (ch == '"' || ch == '\\')
				sb.append('\\').append(ch);
			else if (ch < 0x20)
				sb.append(String.format("\\u%04x", (int) ch));
			else
				sb.append(ch);
		}
		return sb.append('"').toString();
	}
}
