/*
 * Stand-in do SSO, não o SSO real: um servidor HTTP pequeno (com.sun.net.httpserver) com o
 * servidor OAuth2 e a API da Central de Acessos, só com as chamadas que DorrorioAuthService e
 * CentralAcessosService fazem. Guarda em memória o que recebe; o sistema, os perfis, as árvores de
 * recursos e os usuários iniciais vêm de stubs/sso-dados.json. Uso: SsoStub <porta>, em 127.0.0.1.
 */
package br.dorrorio.stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Scanner;
import java.util.Set;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONObject;

public class SsoStub {

	private final HttpServer server;
	private final JSONObject sistema;
	private final JSONArray perfis;
	private final Map<Long, JSONObject> usuarios = new LinkedHashMap<Long, JSONObject>();
	private final Map<Long, Set<Long>> perfisDoUsuario = new HashMap<Long, Set<Long>>();
	/** token -> id do usuário; 0 para um token de client credentials */
	private final Map<String, Long> tokens = new HashMap<String, Long>();
	/** código de autorização -> { id do usuário, redirect_uri } */
	private final Map<String, Object[]> codigos = new HashMap<String, Object[]>();
	private long proximoId = 1;

	public SsoStub(int porta) throws IOException {
		JSONObject dados = new JSONObject(new String(Files.readAllBytes(Paths.get("stubs/sso-dados.json")), StandardCharsets.UTF_8));
		sistema = dados.getJSONObject("sistema");
		perfis = dados.getJSONArray("perfis");
		JSONArray iniciais = dados.getJSONArray("usuarios");
		for (int i = 0; i < iniciais.length(); i++) {
			JSONObject usuario = iniciais.getJSONObject(i);
			long id = inserir(usuario);
			for (Object idPerfil : (JSONArray) usuario.remove("perfis"))
				perfisDoUsuario.get(id).add(((Number) idPerfil).longValue());
		}
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", porta), 0);
		server.createContext("/", this::atender);
		server.start();
	}

	public static void main(String[] args) throws IOException {
		new SsoStub(Integer.parseInt(args[0]));
		System.out.println("SSO stand-in em http://127.0.0.1:" + args[0]);
	}

	public void stop() {
		server.stop(0);
	}

	private long inserir(JSONObject usuario) {
		long id = proximoId++;
		usuario.put("idUsuario", id).put("ativo", true);
		if (!usuario.has("identificacao"))
			usuario.put("identificacao", usuario.getString("email"));
		usuario.remove("notificarPorEmail");
		usuarios.put(id, usuario);
		perfisDoUsuario.put(id, new LinkedHashSet<Long>());
		return id;
	}

	private static Map<String, String> parametros(String texto) throws IOException {
		Map<String, String> mapa = new HashMap<String, String>();
		if (texto != null && !texto.isEmpty())
			for (String par : texto.split("&")) {
				String[] kv = par.split("=", 2);
				mapa.put(URLDecoder.decode(kv[0], "UTF-8"), kv.length > 1 ? URLDecoder.decode(kv[1], "UTF-8") : "");
			}
		return mapa;
	}

	private static String corpo(HttpExchange ex) {
		InputStream in = ex.getRequestBody();
		Scanner s = new Scanner(in, "UTF-8").useDelimiter("\\A");
		return s.hasNext() ? s.next() : "";
	}

	private static void responder(HttpExchange ex, int status, Object json) throws IOException {
		byte[] bytes = json.toString().getBytes(StandardCharsets.UTF_8);
		ex.getResponseHeaders().set("Content-Type", "application/json;charset=UTF-8");
		ex.sendResponseHeaders(status, bytes.length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(bytes);
		}
	}

	private static JSONObject erro(String mensagem) {
		return new JSONObject().put("error", mensagem);
	}

	private JSONObject perfil(long idPerfil) {
		for (int i = 0; i < perfis.length(); i++)
			if (perfis.getJSONObject(i).getLong("idPerfil") == idPerfil)
				return perfis.getJSONObject(i);
		return null;
	}

	/** O perfil como a Central o devolve, sem a árvore de recursos. */
	private JSONObject saida(JSONObject perfil) {
		return new JSONObject(perfil, new String[] { "idPerfil", "nome", "descricao", "authority" }).put("idSistema", sistema.getLong("idSistema"))
				.put("nomeSistema", sistema.getString("nome"));
	}

	private JSONArray recursos(Set<Long> idsPerfis) {
		Map<Long, Object> raizes = new LinkedHashMap<Long, Object>();
		for (Long idPerfil : idsPerfis) {
			JSONArray arvore = perfil(idPerfil).getJSONArray("recursos");
			for (int i = 0; i < arvore.length(); i++)
				raizes.put(arvore.getJSONObject(i).getLong("idRecurso"), arvore.get(i));
		}
		return new JSONArray(raizes.values());
	}

	private synchronized void atender(HttpExchange ex) throws IOException {
		try {
			String metodo = ex.getRequestMethod();
			String[] p = ex.getRequestURI().getPath().substring(1).split("/");
			Map<String, String> query = parametros(ex.getRequestURI().getRawQuery());
			if (p[0].equals("oauth") && p[1].equals("token")) {
				token(ex, parametros(corpo(ex)));
				return;
			}
			if (p[0].equals("oauth") && p[1].equals("authorize")) {
				autorizar(ex, query);
				return;
			}
			String autorizacao = ex.getRequestHeaders().getFirst("Authorization");
			Long dono = autorizacao != null && autorizacao.startsWith("Bearer ") ? tokens.get(autorizacao.substring(7)) : null;
			if (dono == null || p[0].equals("user") && !usuarios.containsKey(dono)) {
				responder(ex, 401, erro("invalid_token"));
			} else if (p[0].equals("user")) {
				responder(ex, 200, usuarios.get(dono));
			} else if (p[0].equals("usuarios")) {
				central(ex, metodo, p, query);
			} else if (p[0].equals("sistemas")) {
				sistemas(ex, p);
			} else {
				responder(ex, 404, erro("not_found"));
			}
		} catch (RuntimeException e) {
			responder(ex, 400, erro(String.valueOf(e.getMessage())));
		}
	}

	private void token(HttpExchange ex, Map<String, String> form) throws IOException {
		String credenciais = sistema.getString("clientId") + ":" + sistema.getString("clientSecret");
		String esperado = "Basic " + Base64.getEncoder().encodeToString(credenciais.getBytes(StandardCharsets.UTF_8));
		if (!esperado.equals(ex.getRequestHeaders().getFirst("Authorization"))) {
			// OAuth2 names a failed client authentication invalid_client, but this stub answers
			// with the error unauthorized.
			responder(ex, 401, erro("unauthorized"));
			return;
		}
		Long idUsuario = null;
		if ("client_credentials".equals(form.get("grant_type"))) {
			idUsuario = 0L;
		} else if ("authorization_code".equals(form.get("grant_type"))) {
			Object[] codigo = codigos.remove(form.get("code"));
			if (codigo != null && codigo[1].equals(form.get("redirect_uri")))
				idUsuario = (Long) codigo[0];
		}
		if (idUsuario == null) {
			responder(ex, 400, erro("invalid_grant"));
			return;
		}
		String token = UUID.randomUUID().toString();
		tokens.put(token, idUsuario);
		// OAuth2 requires token responses to carry Cache-Control: no-store, but this stub sets
		// only Content-Type.
		responder(ex, 200, new JSONObject().put("access_token", token).put("token_type", "bearer"));
	}

	/** O parâmetro login faz as vezes do formulário de login. */
	private void autorizar(HttpExchange ex, Map<String, String> query) throws IOException {
		for (JSONObject usuario : usuarios.values()) {
			if (usuario.getString("identificacao").equals(query.get("login")) && sistema.getString("clientId").equals(query.get("client_id"))
					&& "code".equals(query.get("response_type")) && query.get("redirect_uri") != null) {
				String codigo = UUID.randomUUID().toString();
				codigos.put(codigo, new Object[] { usuario.getLong("idUsuario"), query.get("redirect_uri") });
				// The redirect carries only the code and drops any state parameter, while OAuth2
				// requires the authorization server to return state unchanged whenever the client
				// sent it.
				ex.getResponseHeaders().set("Location", query.get("redirect_uri") + (query.get("redirect_uri").contains("?") ? "&" : "?") + "code=" + codigo);
				ex.sendResponseHeaders(302, -1);
				ex.close();
				return;
			}
		}
		// Any failed request gets a 400 with JSON, even when redirect_uri is present, while OAuth2
		// sends errors for a request with a valid redirect URI back to the client in that URI's
		// query.
		responder(ex, 400, erro("invalid_request"));
	}

	private void central(HttpExchange ex, String metodo, String[] p, Map<String, String> query) throws IOException {
		if (p.length == 1 && metodo.equals("POST")) {
			responder(ex, 200, new JSONObject().put("idUsuario", inserir(new JSONObject(corpo(ex)))));
			return;
		}
		if (p.length == 1) {
			List<JSONObject> encontrados = new ArrayList<JSONObject>();
			for (JSONObject usuario : usuarios.values())
				for (Map.Entry<String, String> filtro : query.entrySet())
					if (filtro.getValue().equals(usuario.optString(filtro.getKey(), null)))
						encontrados.add(usuario);
			responder(ex, 200, new JSONArray(encontrados));
			return;
		}
		Set<Long> doUsuario = perfisDoUsuario.get(Long.valueOf(p[1]));
		JSONObject perfil = p.length == 4 ? perfil(Long.parseLong(p[3])) : null;
		if (doUsuario == null || p.length == 4 && perfil == null) {
			responder(ex, 404, erro("not_found"));
		} else if (p[2].equals("recursos")) {
			responder(ex, 200, recursos(doUsuario));
		} else if (p.length == 3) {
			JSONArray lista = new JSONArray();
			for (Long idPerfil : doUsuario)
				lista.put(saida(perfil(idPerfil)));
			responder(ex, 200, lista);
		} else {
			if (metodo.equals("DELETE"))
				doUsuario.remove(perfil.getLong("idPerfil"));
			else
				doUsuario.add(perfil.getLong("idPerfil"));
			responder(ex, 200, new JSONObject());
		}
	}

	private void sistemas(HttpExchange ex, String[] p) throws IOException {
		if (p[1].equals("perfis")) {
			for (int i = 0; i < perfis.length(); i++)
				if (perfis.getJSONObject(i).getString("authority").equals(p[2])) {
					responder(ex, 200, saida(perfis.getJSONObject(i)));
					return;
				}
			responder(ex, 404, erro("not_found"));
			return;
		}
		JSONObject perfil = p.length > 3 ? perfil(Long.parseLong(p[3])) : null;
		if (Long.parseLong(p[1]) != sistema.getLong("idSistema") || p.length > 3 && perfil == null) {
			responder(ex, 404, erro("not_found"));
		} else if (p.length == 3) {
			JSONArray lista = new JSONArray();
			for (int i = 0; i < perfis.length(); i++)
				lista.put(saida(perfis.getJSONObject(i)));
			responder(ex, 200, lista);
		} else if (p.length == 5) {
			Set<Long> id = new LinkedHashSet<Long>();
			id.add(perfil.getLong("idPerfil"));
			responder(ex, 200, recursos(id));
		} else {
			JSONArray lista = new JSONArray();
			for (Map.Entry<Long, Set<Long>> e : perfisDoUsuario.entrySet())
				if (e.getValue().contains(perfil.getLong("idPerfil")))
					lista.put(new JSONObject(usuarios.get(e.getKey()), new String[] { "idUsuario", "identificacao", "cpf", "email" }));
			responder(ex, 200, lista);
		}
	}
}
