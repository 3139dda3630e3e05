/*
 * JAX-RS resource under /pedidos with a GET by path id and a POST taking query parameters. Both
 * return null, and the GET returns a model class from a subpackage.
 */
package br.dorrorio.teste.api;

import br.dorrorio.teste.api.modelo.Pedido;

import javax.ws.rs.GET;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.QueryParam;

@Path("/pedidos")
public class PedidosResource {

	@GET
	@Path("/{id}")
	public Pedido buscar(@PathParam("id") long id) {
		return null;
	}

	@POST
	@Path("/busca")
	public String buscar(@QueryParam("cliente") String cliente, @QueryParam("pagina") int pagina) {
		return null;
	}
}
