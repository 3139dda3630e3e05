/*
 * Runs DorrorioAuthService and CentralAcessosService against an SsoStub that listens on port 18089
 * for the whole class. loginPeloSso walks the authorization-code flow: it builds the login URL,
 * requests it the way a browser would with the stub's login parameter, reads the code from the
 * redirect and trades it for a token. centralDeAcessos creates a user, then grants and revokes a
 * profile. errosDoSso changes oauth.clientSecret in the shared configuration and restores it to
 * "segredo" in finally. The configured address, client id and secret must match the stub's data.
 */
package br.dorrorio.oauth;

import static org.junit.Assert.*;

import br.dorrorio.core.ConfigHelper;
import br.dorrorio.core.wrappers.RecursoWrapper;
import br.dorrorio.exception.ServiceValidationException;
import br.dorrorio.oauth.vo.PerfilCentralVO;
import br.dorrorio.oauth.vo.UsuarioCentralVO;
import br.dorrorio.stubs.SsoStub;

import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.GregorianCalendar;
import java.util.List;

import org.apache.commons.configuration.PropertiesConfiguration;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

public class SsoTest {

	private static final String RETORNO = "http://127.0.0.1/app/retorno";
	private static SsoStub sso;

	@BeforeClass
	public static void iniciar() throws Exception {
		// The port must be the one in the configuration, as the URL asserted in loginPeloSso
		// shows.
		sso = new SsoStub(18089);
	}

	@AfterClass
	public static void parar() {
		sso.stop();
	}

	@Test
	public void loginPeloSso() throws Exception {
		DorrorioAuthService auth = new DorrorioAuthService();
		String url = auth.getRedirectLoginUrl(RETORNO);
		assertEquals("http://127.0.0.1:18089/oauth/authorize?client_id=teste&redirect_uri=" + RETORNO + "&response_type=code", url);
		HttpURLConnection navegador = (HttpURLConnection) new URL(url + "&login=ana").openConnection();
		// With redirects off, the Location header of the 302 can be read without contacting the
		// return address, where no server listens.
		navegador.setInstanceFollowRedirects(false);
		String destino = navegador.getHeaderField("Location");
		assertTrue(destino, destino.startsWith(RETORNO + "?code="));
		// Takes everything after "code=", which only works while the code is the last parameter.
		String codigo = destino.substring(destino.indexOf("code=") + 5);

		String token = auth.getAccessTokenByCode(codigo, RETORNO);
		assertEquals("ana", auth.getUser(token).getString("identificacao"));
		assertEquals("Ana", auth.getUser(token, true).getString("nome"));
		String comVolta = RETORNO + "?volta=/pedidos&aba=2";
		// The return address already has a query, so the code is expected after "&". The token
		// request passes the unencoded address, which must equal the one the code was issued for.
		navegador = (HttpURLConnection) new URL(auth.getRedirectLoginUrl(URLEncoder.encode(comVolta, "UTF-8")) + "&login=ana").openConnection();
		navegador.setInstanceFollowRedirects(false);
		destino = navegador.getHeaderField("Location");
		assertTrue(destino, destino.startsWith(comVolta + "&code="));
		assertNotNull(auth.getAccessTokenByCode(destino.substring(destino.indexOf("code=") + 5), comVolta));
		try {
			// Reusing the first code is expected to fail, because each code can be exchanged only
			// once.
			auth.getAccessTokenByCode(codigo, RETORNO);
			fail();
		} catch (ServiceValidationException e) {
			assertEquals("Ocorreu um erro ao obter o access token", e.getMessage());
		}
		try {
			// A client-credentials token belongs to no user, so the user lookup is expected to
			// fail.
			auth.getUser(auth.getAccessTokenByClientCredentials());
			fail();
		} catch (ServiceValidationException e) {
			assertEquals("Ocorreu um erro ao obter os dados do usuário", e.getMessage());
		}
	}

	@Test
	public void centralDeAcessos() throws Exception {
		String token = new DorrorioAuthService().getAccessTokenByClientCredentials();
		CentralAcessosService central = new CentralAcessosService();
		Long id = central.inserirUsuario("Bruno", "bruno@exemplo.br", "22222222222", new GregorianCalendar(1991, 6, 2).getTime(), false, token);
		UsuarioCentralVO usuario = central.buscarUsuario("bruno@exemplo.br", null, null, token);
		assertEquals(id, usuario.getIdUsuario());
		assertEquals(new GregorianCalendar(1991, 6, 2).getTime(), usuario.getDataNascimento());
		// A login with no match is expected to give null, not an error.
		assertNull(central.buscarUsuario(null, "ninguem", null, token));

		// For example, "admin" is expected to become "ROLE_TESTE_ADMIN".
		String role = central.formatarRoleName("admin");
		assertEquals("ROLE_TESTE_ADMIN", role);
		central.inserirPerfil(id, role, token);
		List<PerfilCentralVO> perfis = central.buscarPerfis(id, token);
		assertEquals(1, perfis.size());
		assertEquals(role, perfis.get(0).getRole());
		// These counts and the ids 1 and 11 come from the data the stub loads at start.
		assertEquals(2, central.buscarPerfisPorSistema(1L, token).size());
		assertEquals(id, central.buscarUsuariosPorPerfil(1, perfis.get(0).getIdPerfil(), token).get(0).getIdUsuario());
		List<RecursoWrapper> recursos = central.buscarRecursosPorUsuario(id, token);
		assertEquals(2, recursos.size());
		// Resources come back as trees, and CLIENTES is the first child of the first root.
		RecursoWrapper clientes = recursos.get(0).getFilhos().get(0);
		assertEquals("CLIENTES", clientes.getNome());
		assertEquals("/cadastros/clientes", clientes.getUrl());
		assertEquals(Long.valueOf(1), clientes.getIdSistema());
		assertEquals("RELATORIOS", central.buscarRecursosPorPerfil(1L, 11L, token).get(0).getNome());

		central.removerPerfil(id, role, token);
		assertTrue(central.buscarPerfis(id, token).isEmpty());
	}

	@Test
	public void errosDoSso() throws Exception {
		String token = new DorrorioAuthService().getAccessTokenByClientCredentials();
		CentralAcessosService central = new CentralAcessosService();
		try {
			// An unknown role is expected to fail with IllegalArgumentException before any request
			// reaches the stub's profile list.
			central.inserirPerfil(1, "ROLE_TESTE_NENHUM", token);
			fail();
		} catch (IllegalArgumentException e) {
			assertEquals("Role 'ROLE_TESTE_NENHUM' não encontrada", e.getMessage());
		}
		try {
			central.buscarPerfis(999L, token);
			fail();
		} catch (ServiceValidationException e) {
			assertEquals("Usuário [id = 999] não encontrado", e.getMessage());
		}
		PropertiesConfiguration config = ConfigHelper.get();
		try {
			// A wrong secret breaks the Basic authentication of the token request.
			config.setProperty("oauth.clientSecret", "errado");
			new DorrorioAuthService().getAccessTokenByClientCredentials();
			fail();
		} catch (ServiceValidationException e) {
			assertEquals("Erro ao autenticar no DorrorioAuth: Client Id ou Client Secret inválido(a)", e.getMessage());
		}
		try {
			// The constructor is expected to fail when the property is missing, so the secret is
			// read when the service is built.
			config.clearProperty("oauth.clientSecret");
			new CentralAcessosService();
			fail();
		} catch (RuntimeException e) {
			assertEquals("A propriedade 'oauth.clientSecret' não foi encontrada no arquivo config.properties.", e.getMessage());
		} finally {
			config.setProperty("oauth.clientSecret", "segredo");
		}
	}
}
