package br.dorrorio.oauth;

import org.apache.http.client.HttpClient;
import org.apache.http.impl.client.HttpClients;

public class OauthUtils {

	/**
	 * Cliente HTTP usado pelo Unirest nas chamadas ao SSO.
	 */
	public static HttpClient makeClient() {
		return HttpClients.createDefault();
	}

}
