/*
 * Client for a central access-management REST API: it reads the API base URL and client
 * credentials from configuration when constructed, then each public method builds a path under
 * that base URL, sends a Unirest request carrying the caller's bearer token, and maps the JSON
 * reply into wrapper or VO objects. Only status 200 counts as success; other statuses and
 * transport failures surface as ServiceValidationException, while bad arguments raise
 * IllegalArgumentException. inserirPerfil and removerPerfil first resolve a role name to a profile
 * id through getCategoriaByRole, and resource lookups share criaRecursos to rebuild the nested
 * resource tree.
 */
package br.dorrorio.oauth;

import br.dorrorio.core.ConfigHelper;
import br.dorrorio.core.wrappers.CategoriaWrapper;
import br.dorrorio.core.wrappers.RecursoWrapper;
import br.dorrorio.core.wrappers.SistemaWrapper;
import br.dorrorio.core.wrappers.UsuarioWrapper;
import br.dorrorio.exception.ServiceValidationException;
import br.dorrorio.oauth.vo.PerfilCentralVO;
import br.dorrorio.oauth.vo.UsuarioCentralVO;

import com.mashape.unirest.http.HttpResponse;
import com.mashape.unirest.http.JsonNode;
import com.mashape.unirest.http.Unirest;
import com.mashape.unirest.http.exceptions.UnirestException;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class CentralAcessosService {

	/**
	 * Field initializers run before the constructor body, so the null checks there see these
	 * values; a null for any key aborts construction with a RuntimeException.
	 */
	private String urlDorrorioAuth = ConfigHelper.get().getString("sso.unespauth");
	private String urlCentralApi = ConfigHelper.get().getString("sso.centralapi");
	private String clientId = ConfigHelper.get().getString("oauth.clientId");
	private String clientSecret = ConfigHelper.get().getString("oauth.clientSecret");
	/**
	 * Formats birth dates as dd/MM/yyyy for outgoing requests; buscarUsuario parses incoming dates
	 * with its own instance of the same pattern.
	 */
	private SimpleDateFormat dateFormatter;

	public CentralAcessosService() {

		if (urlDorrorioAuth == null) {
			throw new RuntimeException("A propriedade 'sso.unespauth' não foi encontrada no arquivo config.properties.");
		}

		if (urlCentralApi == null) {
			throw new RuntimeException("A propriedade 'sso.centralapi' não foi encontrada no arquivo config.properties.");
		}

		if (clientId == null) {
			throw new RuntimeException("A propriedade 'oauth.clientId' não foi encontrada no arquivo config.properties.");
		}

		if (clientSecret == null) {
			throw new RuntimeException("A propriedade 'oauth.clientSecret' não foi encontrada no arquivo config.properties.");
		}

		this.dateFormatter = new SimpleDateFormat("dd/MM/yyyy");

	}

	/**
	 * Sends POST /usuarios with a JSON body and returns the new idUsuario from the reply; a birth
	 * date of 5 March 1990 goes out as "05/03/1990", and a null date leaves the key out of the
	 * body entirely.
	 */
	public Long inserirUsuario(String nome, String email, String cpf, Date dataNascimento, boolean notificarPorEmail, String accessToken)
			throws ServiceValidationException {

		String url = urlCentralApi.concat("/usuarios");

		try {

			JSONObject body = new JSONObject();
			body.put("nome", nome);
			body.put("email", email);
			body.put("cpf", cpf);
			if (dataNascimento != null) {
				body.put("dataNascimento", dateFormatter.format(dataNascimento));
			}
			body.put("notificarPorEmail", notificarPorEmail);

			HttpResponse<JsonNode> jsonUsuario = Unirest.post(url).header("Authorization", "Bearer " + accessToken).header("Content-Type", "application/json")
					.body(body).asJson();

			// Any status other than 200, including other 2xx codes, is treated as a failure.
			if (jsonUsuario.getStatus() == 200) {
				JSONObject usuario = jsonUsuario.getBody().getObject();
				// A reply without idUsuario makes getLong throw JSONException, which is not caught
				// here.
				return usuario.getLong("idUsuario");
			} else {
				throw new ServiceValidationException(String.format("Ocorreu um erro ao  inserir o usuário para para %s (%s)", nome, email));
			}

		} catch (UnirestException e) {
			throw new ServiceValidationException(String.format("Ocorreu um erro ao  inserir o usuário para %s (%s)", nome, email), e);
		}

	}

	/**
	 * Resolves the role to its profile and then sends POST /usuarios/{idUsuario}/perfis/{idPerfil}
	 * with no body; for user 7 and profile 3 the path is /usuarios/7/perfis/3.
	 */
	public void inserirPerfil(long idUsuario, String role, String accessToken) throws ServiceValidationException {

		CategoriaWrapper perfil = getCategoriaByRole(role, accessToken);

		// getCategoriaByRole returns null on a 404, so an unknown role becomes an
		// IllegalArgumentException instead of a service error.
		if (perfil == null) {
			throw new IllegalArgumentException(String.format("Role '%s' não encontrada", role));
		}

		String url = urlCentralApi.concat(String.format("/usuarios/%d/perfis/%d", idUsuario, perfil.getIdPerfil()));

		try {

			HttpResponse<JsonNode> json = Unirest.post(url).header("Authorization", "Bearer " + accessToken).asJson();

			if (json.getStatus() != 200) {
				throw new ServiceValidationException(String.format("Ocorreu um erro ao  inserir o perfil '%s' para o Usuario[id=%d]", role, idUsuario));
			}

		} catch (UnirestException e) {
			throw new ServiceValidationException(String.format("Ocorreu um erro ao  inserir o perfil '%s' para o Usuario[id=%d]", role, idUsuario), e);
		}

	}

	/**
	 * Mirror of inserirPerfil: same role lookup and same path, but sent as DELETE to detach the
	 * profile from the user.
	 */
	public void removerPerfil(long idUsuario, String role, String accessToken) throws ServiceValidationException {

		CategoriaWrapper perfil = getCategoriaByRole(role, accessToken);

		if (perfil == null) {
			throw new IllegalArgumentException(String.format("Role '%s' não encontrada", role));
		}

		String url = urlCentralApi.concat(String.format("/usuarios/%d/perfis/%d", idUsuario, perfil.getIdPerfil()));

		try {

			HttpResponse<JsonNode> json = Unirest.delete(url).header("Authorization", "Bearer " + accessToken).asJson();

			if (json.getStatus() != 200) {
				throw new ServiceValidationException(String.format("Ocorreu um erro ao  remover o perfil '%s' para o Usuario[id=%d]", role, idUsuario));
			}

		} catch (UnirestException e) {
			throw new ServiceValidationException(String.format("Ocorreu um erro ao  remover o perfil '%s' para o Usuario[id=%d]", role, idUsuario), e);
		}
	}

	/**
	 * Lists users holding a profile within a system via GET
	 * /sistemas/{idSistema}/perfis/{idPerfil}; an empty JSON array yields an empty list.
	 */
	public List<UsuarioWrapper> buscarUsuariosPorPerfil(long idSistema, long idPerfil, String accessToken) throws ServiceValidationException {

		List<UsuarioWrapper> usuarios = new ArrayList<UsuarioWrapper>();

		String url = urlCentralApi.concat(String.format("/sistemas/%d/perfis/%d", idSistema, idPerfil));

		try {

			HttpResponse<JsonNode> jsonUsuario = Unirest.get(url).header("Authorization", "Bearer " + accessToken).asJson();

			if (jsonUsuario.getStatus() == 200) {

				JSONArray array = jsonUsuario.getBody().getArray();

				for (int i = 0; i < array.length(); i++) {

					JSONObject pjson = array.getJSONObject(i);

					UsuarioWrapper usuario = new UsuarioWrapper();
					// org.json's isNull is true for both absent keys and JSON null, so either case
					// leaves the field null; the service's identificacao maps to
					// identificacaoUsuario, and nome is not read.
					usuario.setIdentificacaoUsuario(!pjson.isNull("identificacao") ? pjson.getString("identificacao") : null);
					usuario.setIdUsuario(!pjson.isNull("idUsuario") ? pjson.getLong("idUsuario") : null);
					usuario.setCpf(!pjson.isNull("cpf") ? pjson.getString("cpf") : null);
					usuario.setEmail(!pjson.isNull("email") ? pjson.getString("email") : null);
					usuarios.add(usuario);

				}

				return usuarios;

			} else {
				throw new ServiceValidationException(String.format("Ocorreu um erro ao  buscar usuários por Perfil[id=%d]", idPerfil));
			}

		} catch (UnirestException e) {
			throw new ServiceValidationException(String.format("Ocorreu um erro ao  buscar usuários por Perfil[id=%d]", idPerfil));
		}

	}

	/**
	 * Finds a single user by exactly one criterion sent as a query parameter on GET /usuarios,
	 * returning null when the reply array is empty.
	 */
	public UsuarioCentralVO buscarUsuario(String email, String identificacao, String cpf, String accessToken) throws ServiceValidationException {

		if (email == null && identificacao == null && cpf == null) {
			throw new IllegalArgumentException();
		}

		String url = urlCentralApi.concat("/usuarios");

		String paramName = null;
		String paramValue = null;

		// Criteria are tried in the order email, identificacao, cpf, and only the first non-null
		// one is sent; if email is null but both identificacao and cpf are set, only identificacao
		// is queried.
		if (email != null) {
			paramName = "email";
			paramValue = email;
		} else if (identificacao != null) {
			paramName = "identificacao";
			paramValue = identificacao;
		} else if (cpf != null) {
			paramName = "cpf";
			paramValue = cpf;
		}

		try {

			HttpResponse<JsonNode> jsonUsuario = Unirest.get(url).header("Authorization", "Bearer " + accessToken).queryString(paramName, paramValue).asJson();

			if (jsonUsuario.getStatus() == 200) {

				JSONArray usuario = jsonUsuario.getBody().getArray();

				// Only the first element is mapped, so when several users match, the rest are
				// ignored.
				if (usuario.length() > 0) {

					JSONObject json = usuario.getJSONObject(0);
					UsuarioCentralVO u = new UsuarioCentralVO();
					u.setIdUsuario(!json.isNull("idUsuario") ? json.getLong("idUsuario") : null);
					u.setIdentificacao(!json.isNull("identificacao") ? json.getString("identificacao") : null);
					u.setNome(!json.isNull("nome") ? json.getString("nome") : null);
					u.setEmail(!json.isNull("email") ? json.getString("email") : null);
					u.setCpf(!json.isNull("cpf") ? json.getString("cpf") : null);
					// Birth dates must come back as dd/MM/yyyy; a different format raises
					// ParseException, caught below.
					u.setDataNascimento(!json.isNull("dataNascimento") ? new SimpleDateFormat("dd/MM/yyyy").parse(json.getString("dataNascimento")) : null);
					u.setAtivo(!json.isNull("ativo") ? json.getBoolean("ativo") : null);
					return u;
				} else {
					return null;
				}

			} else {
				throw new ServiceValidationException(String.format("Ocorreu um erro ao buscar o usuário [%s = %s]", paramName, paramValue));
			}

		} catch (Exception e) {
			throw new ServiceValidationException(String.format("Ocorreu um erro ao buscar o usuário [%s = %s]", paramName, paramValue), e);
		}

	}

	/**
	 * Loads the profiles of a user via GET /usuarios/{id}/perfis, turning a 404 into a "user not
	 * found" message and other non-200 statuses into a generic error.
	 */
	public List<PerfilCentralVO> buscarPerfis(Long idUsuario, String accessToken) throws ServiceValidationException {

		if (idUsuario == null) {
			throw new IllegalArgumentException();
		}

		String url = urlCentralApi.concat("/usuarios/").concat(idUsuario.toString()).concat("/perfis");

		try {

			HttpResponse<JsonNode> json = Unirest.get(url).header("Authorization", "Bearer " + accessToken).asJson();

			if (json.getStatus() == 200) {

				JSONArray array = json.getBody().getArray();

				List<PerfilCentralVO> perfis = new ArrayList<PerfilCentralVO>();

				for (int i = 0; i < array.length(); i++) {

					JSONObject pjson = array.getJSONObject(i);

					PerfilCentralVO p = new PerfilCentralVO();

					p.setIdPerfil(!pjson.isNull("idPerfil") ? pjson.getLong("idPerfil") : null);
					p.setNome(!pjson.isNull("nome") ? pjson.getString("nome") : null);
					p.setDescricao(!pjson.isNull("descricao") ? pjson.getString("descricao") : null);
					// The service's authority field becomes the role; each profile also carries
					// the id and name of its system.
					p.setRole(!pjson.isNull("authority") ? pjson.getString("authority") : null);

					p.setIdSistema(!pjson.isNull("idSistema") ? pjson.getLong("idSistema") : null);
					p.setNomeSistema(!pjson.isNull("nomeSistema") ? pjson.getString("nomeSistema") : null);

					perfis.add(p);

				}

				return perfis;

			} else if (json.getStatus() == 404) {
				throw new ServiceValidationException(String.format("Usuário [id = %d] não encontrado", idUsuario));
			} else {
				throw new ServiceValidationException(String.format("Ocorreu um erro ao buscar perfis do usuário [id = %d]", idUsuario));
			}

		} catch (UnirestException e) {
			throw new ServiceValidationException(String.format("Ocorreu um erro ao buscar perfis do usuário [id = %d]", idUsuario));
		}

	}

	/**
	 * Same mapping as buscarPerfis, but lists every profile of one system via GET
	 * /sistemas/{id}/perfis, with a 404 meaning the system was not found.
	 */
	public List<PerfilCentralVO> buscarPerfisPorSistema(Long idSistema, String accessToken) throws ServiceValidationException {

		if (idSistema == null) {
			throw new IllegalArgumentException();
		}

		String url = urlCentralApi.concat("/sistemas/").concat(idSistema.toString()).concat("/perfis");

		try {

			HttpResponse<JsonNode> json = Unirest.get(url).header("Authorization", "Bearer " + accessToken).asJson();

			if (json.getStatus() == 200) {

				JSONArray array = json.getBody().getArray();

				List<PerfilCentralVO> perfis = new ArrayList<PerfilCentralVO>();

				for (int i = 0; i < array.length(); i++) {

					JSONObject pjson = array.getJSONObject(i);

					PerfilCentralVO p = new PerfilCentralVO();

					p.setIdPerfil(!pjson.isNull("idPerfil") ? pjson.getLong("idPerfil") : null);
					p.setNome(!pjson.isNull("nome") ? pjson.getString("nome") : null);
					p.setDescricao(!pjson.isNull("descricao") ? pjson.getString("descricao") : null);
					p.setRole(!pjson.isNull("authority") ? pjson.getString("authority") : null);

					p.setIdSistema(!pjson.isNull("idSistema") ? pjson.getLong("idSistema") : null);
					p.setNomeSistema(!pjson.isNull("nomeSistema") ? pjson.getString("nomeSistema") : null);

					perfis.add(p);

				}

				return perfis;

			} else if (json.getStatus() == 404) {
				throw new ServiceValidationException(String.format("Sistema [id = %d] não encontrado", idSistema));
			} else {
				throw new ServiceValidationException(String.format("Ocorreu um erro ao buscar perfis do sistema [id = %d]", idSistema));
			}

		} catch (UnirestException e) {
			throw new ServiceValidationException(String.format("Ocorreu um erro ao buscar perfis do sistema [id = %d]", idSistema));
		}

	}

	private RecursoWrapper criaRecurso(Long idRecurso, String nome, String descricao, String urlRecurso, Long idSistema) {

		RecursoWrapper recurso = new RecursoWrapper();

		recurso.setIdRecurso(idRecurso);
		recurso.setNome(nome);
		recurso.setDescricao(descricao);
		recurso.setUrl(urlRecurso);
		recurso.setIdSistema(idSistema);

		return recurso;
	}

	/**
	 * Converts a JSON array of resources into wrappers, recursing into each node's filhos array so
	 * the returned list keeps the same nesting as the reply; it relies on getFilhos returning a
	 * list it can add to.
	 */
	private List<RecursoWrapper> criaRecursos(JSONArray array) {

		List<RecursoWrapper> recursos = new ArrayList<RecursoWrapper>();

		for (int i = 0; i < array.length(); i++) {

			JSONObject pjson = array.getJSONObject(i);

			Long idRecurso = !pjson.isNull("idRecurso") ? pjson.getLong("idRecurso") : null;
			String nome = !pjson.isNull("nome") ? pjson.getString("nome") : null;
			String descricao = !pjson.isNull("descricao") ? pjson.getString("descricao") : null;
			String urlRecurso = !pjson.isNull("url") ? pjson.getString("url") : null;
			Long idSistema = !pjson.isNull("idSistema") ? pjson.getLong("idSistema") : null;

			RecursoWrapper recurso = criaRecurso(idRecurso, nome, descricao, urlRecurso, idSistema);

			// A leaf may omit filhos or send it as null.
			if (pjson.optJSONArray("filhos") != null) {
				recurso.getFilhos().addAll(criaRecursos(pjson.getJSONArray("filhos")));
			}

			recursos.add(recurso);
		}

		return recursos;

	}

	/**
	 * Fetches the resource tree available to a user via GET /usuarios/{id}/recursos and builds it
	 * with criaRecursos.
	 */
	public List<RecursoWrapper> buscarRecursosPorUsuario(Long idUsuario, String accessToken) throws ServiceValidationException {

		if (idUsuario == null) {
			throw new IllegalArgumentException();
		}

		String url = urlCentralApi.concat("/usuarios/").concat(idUsuario.toString()).concat("/recursos");

		try {

			HttpResponse<JsonNode> json = Unirest.get(url).header("Authorization", "Bearer " + accessToken).asJson();

			if (json.getStatus() == 200) {

				JSONArray array = json.getBody().getArray();

				return criaRecursos(array);

			} else if (json.getStatus() == 404) {
				throw new ServiceValidationException(String.format("Usuário [id = %d] não encontrado", idUsuario));
			} else {
				throw new ServiceValidationException(String.format("Ocorreu um erro ao buscar perfis do usuário [id = %d]", idUsuario));
			}

		} catch (UnirestException e) {
			throw new ServiceValidationException(String.format("Ocorreu um erro ao buscar perfis do usuário [id = %d]", idUsuario));
		}

	}

	/**
	 * Fetches the resource tree of one profile within a system via GET
	 * /sistemas/{idSistema}/perfis/{idPerfil}/recursos; both ids are required.
	 */
	public List<RecursoWrapper> buscarRecursosPorPerfil(Long idSistema, Long idPerfil, String accessToken) throws ServiceValidationException {

		if (idSistema == null || idPerfil == null) {
			throw new IllegalArgumentException();
		}

		String url = urlCentralApi.concat("/sistemas/").concat(idSistema.toString()).concat("/perfis/").concat(idPerfil.toString()).concat("/recursos");

		try {

			HttpResponse<JsonNode> json = Unirest.get(url).header("Authorization", "Bearer " + accessToken).asJson();

			if (json.getStatus() == 200) {

				JSONArray array = json.getBody().getArray();

				return criaRecursos(array);

			} else if (json.getStatus() == 404) {
				throw new ServiceValidationException(String.format("Sistema/Perfil [idSistema = %d, idPerfil = %d] não encontrado", idSistema, idPerfil));
			} else {
				throw new ServiceValidationException(String.format("Ocorreu um erro ao buscar recursos do usuário por sistema/perfil [idSistema = %d, idPerfil = %d]",
						idSistema, idPerfil));
			}

		} catch (UnirestException e) {
			throw new ServiceValidationException(String.format("Ocorreu um erro ao buscar recursos do usuário por sistema/perfil [idSistema = %d, idPerfil = %d]",
					idSistema, idPerfil));
		}

	}

	/**
	 * Builds a role name from the configured client id and the given role, both upper-cased;
	 * client id "app" and role "admin" give "ROLE_APP_ADMIN".
	 */
	public String formatarRoleName(String role) {

		if (role == null) {
			throw new IllegalArgumentException();
		}

		return "ROLE_".concat(clientId.toUpperCase()).concat("_").concat(role.toUpperCase());
	}

	/**
	 * Looks up a profile by role name via GET /sistemas/perfis/{role}, with the role appended to
	 * the path as passed, and returns null on a 404 so callers can tell an unknown role apart from
	 * a service failure.
	 */
	public CategoriaWrapper getCategoriaByRole(String role, String accessToken) throws ServiceValidationException {

		if (role == null || accessToken == null) {
			throw new IllegalArgumentException();
		}

		String url = urlCentralApi.concat("/sistemas/perfis/").concat(role);

		try {

			HttpResponse<JsonNode> jsonPerfil = Unirest.get(url).header("Authorization", "Bearer " + accessToken).asJson();

			if (jsonPerfil.getStatus() == 200) {

				JSONObject perfil = jsonPerfil.getBody().getObject();

				CategoriaWrapper categoria = new CategoriaWrapper();
				// Unlike the list mappers, these reads have no null checks, so a reply missing
				// idPerfil, nome, descricao, idSistema or nomeSistema throws JSONException.
				categoria.setIdPerfil(perfil.getLong("idPerfil"));
				categoria.setNome(perfil.getString("nome"));
				categoria.setDescricao(perfil.getString("descricao"));
				categoria.setRole(role);

				// The system wrapper receives nomeSistema in both of its name slots and this
				// service's configured client id.
				SistemaWrapper sistema = new SistemaWrapper(perfil.getLong("idSistema"), perfil.getString("nomeSistema"), perfil.getString("nomeSistema"), clientId);
				categoria.setSistema(sistema);

				return categoria;
			} else if (jsonPerfil.getStatus() == 404) {
				return null;
			} else {
				throw new ServiceValidationException("Ocorreu um erro ao obter detalhes da role");
			}
		} catch (UnirestException e) {
			throw new ServiceValidationException("Ocorreu um erro ao obter detalhes da role", e);
		}

	}

}
