package br.dorrorio.api.utils;

import static org.junit.Assert.*;

import br.dorrorio.core.ConfigHelper;

import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.URL;
import java.util.EnumSet;
import java.util.Scanner;

import javax.servlet.DispatcherType;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.servlet.ServletContextHandler;
import org.eclipse.jetty.servlet.ServletHolder;
import org.junit.After;
import org.junit.Test;

public class WebTest {

	private Server servidor;

	/** Registra o filtro e o servlet como o web.xml de uma aplicação faria e pede a página da documentação. */
	private HttpURLConnection pedirDocumentacao(String hostsPermitidos) throws Exception {
		ConfigHelper.get().setProperty("api.hosts.allow", hostsPermitidos);
		ServletContextHandler contexto = new ServletContextHandler();
		contexto.setContextPath("/app");
		contexto.addFilter(ApiAccessFilter.class, "/api/*", EnumSet.of(DispatcherType.REQUEST));
		ServletHolder docs = contexto.addServlet(ApiDocViewer.class, "/api/docs");
		docs.setInitParameter("packages", "br.dorrorio.teste.api");
		docs.setInitParameter("versions", "v1");
		// Port 0 lets the system pick a free port, which is read back from the connector below to
		// build the URL.
		servidor = new Server(new InetSocketAddress("127.0.0.1", 0));
		servidor.setHandler(contexto);
		servidor.start();
		int porta = ((ServerConnector) servidor.getConnectors()[0]).getLocalPort();
		return (HttpURLConnection) new URL("http://127.0.0.1:" + porta + "/app/api/docs").openConnection();
	}

	@After
	public void parar() throws Exception {
		servidor.stop();
		// Resets the shared setting even when an assertion failed, since @After always runs.
		ConfigHelper.get().setProperty("api.hosts.allow", "127.0.0.1");
	}

	@Test
	public void listaDeIpsEDocumentacaoDaApi() throws Exception {
		assertEquals(403, pedirDocumentacao("127.0.0.2").getResponseCode());
		// The first server is stopped here because pedirDocumentacao replaces servidor, and parar
		// stops only the last one.
		servidor.stop();

		HttpURLConnection conexao = pedirDocumentacao("127.0.0.1");
		assertEquals(200, conexao.getResponseCode());
		// The \A delimiter makes next() return the whole response body as a single token.
		String html = new Scanner(conexao.getInputStream(), "ISO-8859-1").useDelimiter("\\A").next();
		assertTrue(html, html.contains("<a href='#v1'>v1</a>"));
		assertTrue(html, html.contains(" v1 - /app/api/v1</h1><h3/>/pedidos</h3><br/>GET /pedidos/{id}<br/>POST /pedidos/busca?query_string*"));
		assertTrue(html, html.contains("cliente: String<br/>pagina: int<br/></div>"));
	}
}
