/*
 * Exercises the logged-in user support: UserManager's finder, which may be assigned once, the
 * permission checks and equality of UserLoginWrapper, the on-demand reload of its login object
 * from the database, and UserLoginMB reading the user from a JSF session map.
 * usuarioLogadoEPermissoes expects that no finder has been set before it runs. Once it sets one,
 * any later assignment is expected to fail.
 */
package br.dorrorio.core;

import static org.junit.Assert.*;

import br.dorrorio.core.jsf.UserLoginMB;
import br.dorrorio.core.wrappers.CategoriaWrapper;
import br.dorrorio.core.wrappers.RecursoWrapper;
import br.dorrorio.core.wrappers.UserLoginWrapper;
import br.dorrorio.services.GenericService;
import br.dorrorio.teste.beans.Pessoa;

import java.util.Collections;
import java.util.Map;

import javax.faces.context.ExternalContext;
import javax.faces.context.ExternalContextWrapper;
import javax.faces.context.FacesContext;
import javax.faces.context.FacesContextWrapper;

import org.junit.Test;

public class UsuarioTest {

	/**
	 * Constant names equal resource names, so permissions can be checked with an enum as well as
	 * with a string.
	 */
	enum Recurso {
		RELATORIOS, CADASTROS
	}

	@Test
	public void usuarioLogadoEPermissoes() {
		try {
			UserManager.getUserLogged();
			fail();
		} catch (RuntimeException e) {
			assertEquals("UserFinder não foi atribuido.", e.getMessage());
		}
		final UserLoginWrapper usuario = new UserLoginWrapper(7L, "ana", null, null, "Ana", null);
		UserManager.UserFinder finder = new UserManager.UserFinder() {
			public UserLoginWrapper getUserLogged() {
				return usuario;
			}
		};
		UserManager.setUserFinder(finder);
		assertSame(usuario, UserManager.getUserLogged());
		// Assigning a second time is expected to throw, even when it is the same finder.
		try {
			UserManager.setUserFinder(finder);
			fail();
		} catch (RuntimeException e) {
			assertEquals("UserFinder já está atribuido.", e.getMessage());
		}

		RecursoWrapper recurso = new RecursoWrapper();
		recurso.setNome("RELATORIOS");
		usuario.getRecursos().add(recurso);
		CategoriaWrapper categoria = new CategoriaWrapper();
		categoria.setRole("ROLE_TESTE_ADMIN");
		usuario.getCategoriasDisponiveis().add(categoria);
		assertTrue(usuario.temPermissao("RELATORIOS"));
		// The enum overload is expected to match by constant name: RELATORIOS was added as a
		// resource and CADASTROS was not.
		assertTrue(usuario.temPermissao(Recurso.RELATORIOS));
		assertFalse(usuario.temPermissao(Recurso.CADASTROS));
		// Expected to be true only for ROLE_TESTE_ADMIN, the role of the category added to the
		// available categories.
		assertTrue(usuario.temPermissaoPorRoleOAuth("ROLE_TESTE_ADMIN"));
		assertFalse(usuario.temPermissaoPorRoleOAuth("ROLE_TESTE_USER"));

		// These are two distinct category objects with the same idPerfil. Wrappers with the same
		// id, login and name whose current categories share that idPerfil are expected to be equal
		// and to have equal hash codes.
		CategoriaWrapper mesmaCategoria = new CategoriaWrapper();
		categoria.setIdPerfil(10L);
		mesmaCategoria.setIdPerfil(10L);
		UserLoginWrapper deNovo = new UserLoginWrapper(7L, "ana", null, null, "Ana", mesmaCategoria);
		usuario.setCategoriaAtual(categoria);
		assertEquals(usuario, deNovo);
		assertEquals(usuario.hashCode(), deNovo.hashCode());
	}

	@Test
	public void objetoDeLoginCarregadoSobDemanda() throws Exception {
		// Starts from an empty database so the rows saved here are the only ones.
		Banco.limpar();
		Pessoa ana = new GenericService<Pessoa>(Pessoa.class).gravar(new Pessoa("Ana", null, null, null, null));
		UserLoginWrapper usuario = new UserLoginWrapper("ana");
		assertNull(usuario.getObjetoLoginCategoriaAtual());
		// Reading back a saved entity is expected to give a fresh instance loaded with the same
		// data, and later reads are expected to return that same cached instance.
		usuario.setObjetoLoginCategoriaAtual(ana);
		Pessoa carregada = (Pessoa) usuario.getObjetoLoginCategoriaAtual();
		assertNotSame(ana, carregada);
		assertEquals("Ana", carregada.getNome());
		assertSame(carregada, usuario.getObjetoLoginCategoriaAtual());
		// Setting another saved entity is expected to replace the cached one.
		usuario.setObjetoLoginCategoriaAtual(new GenericService<Pessoa>(Pessoa.class).gravar(new Pessoa("Bia", null, null, null, null)));
		assertEquals("Bia", ((Pessoa) usuario.getObjetoLoginCategoriaAtual()).getNome());
	}

	@Test
	public void beanDaSessaoJsfDaOUsuario() {
		UserLoginWrapper usuario = new UserLoginWrapper("ana");
		final Map<String, Object> sessao = Collections.<String, Object> singletonMap("user", usuario);
		// The initializer registers this object as the thread's current FacesContext. Its external
		// context only supplies a session map holding the user under "user". getWrapped returns
		// null, so any method not overridden here has nothing to delegate to.
		FacesContext contexto = new FacesContextWrapper() {
			{
				setCurrentInstance(this);
			}

			public FacesContext getWrapped() {
				return null;
			}

			public ExternalContext getExternalContext() {
				return new ExternalContextWrapper() {
					public ExternalContext getWrapped() {
						return null;
					}

					public Map<String, Object> getSessionMap() {
						return sessao;
					}
				};
			}

			public void release() {
				setCurrentInstance(null);
			}
		};
		// Releasing in finally clears the current instance, so the fake context does not stay on
		// the thread after the test.
		try {
			assertSame(usuario, new UserLoginMB().getUserLogin());
		} finally {
			contexto.release();
		}
	}
}
