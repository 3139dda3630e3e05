package br.dorrorio.oauth;

import br.dorrorio.core.ConfigHelper;
import br.dorrorio.exception.ServiceValidationException;

import com.mashape.unirest.http.HttpResponse;
import com.mashape.unirest.http.JsonNode;
import com.mashape.unirest.http.Unirest;
import com.mashape.unirest.http.exceptions.UnirestException;

import org.json.JSONObject;

/**
 * Classe que representa o serviço do Dorrorio Auth.
 * 
 */
public class DorrorioAuthService {

	/**
	 * Each setting is read once per instance, and the constructor rejects any that come back null.
	 */
	private String urlDorrorioAuth = ConfigHelper.get().getString("sso.unespauth");
	private String urlCentralApi = ConfigHelper.get().getString("sso.centralapi");
	private String clientId = ConfigHelper.get().getString("oauth.clientId");
	private String clientSecret = ConfigHelper.get().getString("oauth.clientSecret");

	/**
	 * Construtor da classe.
	 */
	public DorrorioAuthService() {

		// A missing property aborts construction, so a built instance always holds all four
		// values.
		if (this.urlDorrorioAuth == null) {
			throw new RuntimeException("A propriedade 'sso.unespauth' não foi encontrada no arquivo config.properties.");
		}

		if (this.urlCentralApi == null) {
			throw new RuntimeException("A propriedade 'sso.centralapi' não foi encontrada no arquivo config.properties.");
		}

		if (this.clientId == null) {
			throw new RuntimeException("A propriedade 'oauth.clientId' não foi encontrada no arquivo config.properties.");
		}

		if (this.clientSecret == null) {
			throw new RuntimeException("A propriedade 'oauth.clientSecret' não foi encontrada no arquivo config.properties.");
		}

		// Unirest keeps one static HTTP client, so every new instance replaces the client used by
		// all Unirest calls in the process.
		Unirest.setHttpClient(OauthUtils.makeClient());
	}

	/**
	 * Obtém um access token (acesso ao serviço) através do 'authorization
	 * code'.
	 * 
	 * @param code
	 *            O 'authorization code'.
	 * @param redirect
	 *            A URI de redirecionamento.
	 * @return O access token.
	 * @throws ServiceValidationException
	 *             Em caso de erro.
	 */
	public String getAccessTokenByCode(String code, String redirect) throws ServiceValidationException {

		if ((code == null) || (redirect == null)) {
			throw new IllegalArgumentException();
		}

		String urlToken = this.urlDorrorioAuth.concat("/oauth/token");
		try {
			// Client id and secret go both as Basic auth and as form fields; scope is sent empty.
			HttpResponse<JsonNode> jsonResponse = Unirest.post(urlToken).basicAuth(this.clientId, this.clientSecret).field("code", code).field("client_id", this.clientId)
					.field("client_secret", this.clientSecret).field("redirect_uri", redirect).field("grant_type", "authorization_code").field("scope", "").asJson();
			// Only status 200 yields a token; any other status falls through to the exception
			// without a cause. A 200 body without access_token throws JSONException, which the
			// catch below does not handle.
			if (jsonResponse.getStatus() == 200) {
				return jsonResponse.getBody().getObject().getString("access_token");
			}
		} catch (UnirestException e) {
			throw new ServiceValidationException("Ocorreu um erro ao obter o access token", e);
		}

		throw new ServiceValidationException("Ocorreu um erro ao obter o access token");
	}

	/**
	 * Obtém as informações do usuário.
	 * 
	 * @param accessToken
	 *            O access token.
	 * @return As informações do usuário.
	 * @throws ServiceValidationException
	 *             Em caso de erro.
	 */
	public JSONObject getUser(String accessToken) throws ServiceValidationException {
		return getUser(accessToken, false);
	}

	/**
	 * Obtém as informações do usuário.
	 * 
	 * @param accessToken
	 *            O access token.
	 * @param refresh
	 *            Se irá obter somente do cache (`false`) ou se irá forçar a
	 *            busca (`true`).
	 * @return As informações do usuário.
	 * @throws ServiceValidationException
	 *             Em caso de erro.
	 */
	public JSONObject getUser(String accessToken, boolean refresh) throws ServiceValidationException {

		if (accessToken == null) {
			throw new IllegalArgumentException();
		}

		try {
			String urlUserEndpoint = this.urlDorrorioAuth.concat("/user");
			HttpResponse<JsonNode> jsonUser = null;

			// With refresh false no query parameter is sent; true adds refresh=true to force a
			// fresh lookup.
			if (refresh == false) {
				// Define o header Authorization (Bearer)
				jsonUser = Unirest.get(urlUserEndpoint).header("Authorization", "Bearer " + accessToken).asJson();
			} else {
				jsonUser = Unirest.get(urlUserEndpoint).header("Authorization", "Bearer " + accessToken).queryString("refresh", "true").asJson();
			}

			// Any non-200 status ends in the exception after the try block.
			if (jsonUser.getStatus() == 200) {
				return jsonUser.getBody().getObject();
			}

		} catch (UnirestException e) {
			throw new ServiceValidationException("Ocorreu um erro ao obter os dados do usuário", e);
		}

		throw new ServiceValidationException("Ocorreu um erro ao obter os dados do usuário");
	}

	/**
	 * Retorna a URL de Login do Dorrorio Auth, com a URI de redirecionamento
	 * concatenada.
	 * 
	 * @param redirect
	 *            A URI de redirecionamento.
	 * @return A URL de login.
	 */
	public String getRedirectLoginUrl(String redirect) {

		if (redirect == null) {
			throw new IllegalArgumentException();
		}

		// redirect is appended without URL encoding, so the caller must pass it already encoded.
		return this.urlDorrorioAuth.concat("/oauth/authorize?client_id=").concat(this.clientId).concat("&redirect_uri=").concat(redirect).concat("&response_type=code");
	}

	/**
	 * Obtém o client id do aplicativo.
	 * 
	 * @return O client id do aplicativo.
	 */
	public String getClientId() {
		return this.clientId;
	}

	/**
	 * Obtém um access token via client credentials.
	 * 
	 * @return O access token.
	 * @throws ServiceValidationException
	 *             Em caso de erro.
	 */
	public String getAccessTokenByClientCredentials() throws ServiceValidationException {
		try {
			HttpResponse<JsonNode> jsonResponse = Unirest.post(this.urlDorrorioAuth.concat("/oauth/token")).basicAuth(this.clientId, this.clientSecret)
					.field("grant_type", "client_credentials").asJson();

			// A 401 gets its own message; it is not a UnirestException, so it leaves the method
			// unchanged.
			if (jsonResponse.getStatus() == 401) {
				throw new ServiceValidationException("Erro ao autenticar no DorrorioAuth: Client Id ou Client Secret inválido(a)");
			}
			if (jsonResponse.getStatus() == 200) {
				// The body is parsed again from its string form into a new JSONObject.
				JSONObject json = new JSONObject(jsonResponse.getBody().toString());
				String accessToken = json.getString("access_token");
				// An empty token counts as a failure, not as a valid result.
				if (accessToken.equals("")) {
					throw new ServiceValidationException("Erro ao autenticar no DorrorioAuth: Ocorreu um erro ao  obter o Access Token via Client Credentials ");
				}
				return accessToken;
			}

		} catch (UnirestException e) {
			throw new ServiceValidationException("Erro insperado ao autenticar no DorrorioAuth", e);
		}
		throw new ServiceValidationException("Erro insperado ao autenticar no DorrorioAuth");
	}
}
